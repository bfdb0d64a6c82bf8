/*
 * Upgrade information held as strings, including needUpdate, the apk URL and its apkMD5 value.
 */
package com.melvira.paper.model;

import java.io.Serializable;

/**
 * 升级
 */
public class UpgradeModel implements Serializable {

    public String needUpdate;
    public String newVersion;
    public String apkUrl;
    public String updateDesc;
    public String updateTitle;
    public String apkMD5;

}
