/*
 * Wraps android.util.Log behind a master switch and per-level switches, all on by default. Debug
 * and info go straight to Log, errors go through logLong so long text is split, and exceptions are
 * written with their stack trace. Messages are prefixed with the thread id and a method name taken
 * from the current stack.
 */
package app.util;

import android.util.Log;

import java.util.Locale;

public class Logger {
    public static boolean enabled = true;
    public static boolean debugEnabled = true;
    public static boolean infoEnabled = true;
    public static boolean errorEnabled = true;

    /**
     * Logcat cuts long entries short, so text over 4000 characters is written in 4000-character
     * pieces: 9000 characters give three entries of 4000, 4000 and 1000. The level switches don't
     * apply here, and every piece is written at error level.
     */
    public static void logLong(String tag, String mess) {
        if (!enabled) {
            return;
        }
        if (mess.length() > 4000) {
            //既然超过限制就分段打印
            for (int i = 0; i < mess.length(); i += 4000) {//从0开始，每次截取4000个大小
                if (i + 4000 < mess.length()) Log.e(tag, mess.substring(i, i + 4000));//最后一段如果长度不够4000，会抛出异常
                else Log.e(tag, mess.substring(i, mess.length()));
            }
        } else Log.e(tag, mess);
    }

    public static void logDebug(String message) {
        if (!enabled) {
            return;
        }

        if (debugEnabled) {
            Log.d(getLogTag(), formatMessage(message));
        }
    }

    public static void logError(String message) {
        if (!enabled) {
            return;
        }

        if (errorEnabled) {
            logLong(getLogTag(), formatMessage(message));
        }
    }

    public static void logInfo(String message) {
        if (!enabled) {
            return;
        }
        if (infoEnabled) {
            Log.i(getLogTag(), formatMessage(message));
        }
    }

    /**
     * Only the master switch applies here; errorEnabled is not checked.
     */
    public static void logException(String message, Throwable exception) {
        if (!enabled) {
            return;
        }

        Log.e(getLogTag(), message, exception);
    }

    /**
     * Index 0 is this method and index 1 the log method that called it, so the search starts at
     * the caller's frame; logDebug("x") from onCreate on thread 12 gives "[12] onCreate: x".
     */
    public static String formatMessage(String message) {
        String methodName = "";
        Throwable exception = new Throwable();
        StackTraceElement[] stackTraceElements = exception.fillInStackTrace().getStackTrace();

        for (int i = 2; i < stackTraceElements.length; i++) {
            // Filter Logger's method stack
            if (!stackTraceElements[i].getClass().equals(Logger.class)) {
                methodName = stackTraceElements[i].getMethodName();
                break;
            }
        }

        long threadId = Thread.currentThread().getId();

        return String.format(Locale.US, "[%d] %s: %s", threadId, methodName, message);
    }

    public static String getLogTag() {
        return "JavaLog";
    }
}
