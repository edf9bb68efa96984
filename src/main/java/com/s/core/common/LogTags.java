package com.s.core.common;

/** The SDK's log tag and version. */
public final class LogTags {

    private static final String TAG = "SSDK";
    private static final String VERSION = "1.0.0";

    public static String getTag() {
        return TAG;
    }

    public static String getVersion() {
        return VERSION;
    }
}
