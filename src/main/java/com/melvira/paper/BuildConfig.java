package com.melvira.paper;

/**
 * Build values read by the code (the Android build writes this class; here by hand, as in the manifest).
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "1.0.0";
}
