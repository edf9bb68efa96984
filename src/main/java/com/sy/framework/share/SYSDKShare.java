/*
 * Holds one eagerly built instance and hands it out; the class carries no state and no operations
 * beyond getInstance.
 */
package com.sy.framework.share;

/** The SDK's sharing entry; this build has no share channel. */
public final class SYSDKShare {

    private static final SYSDKShare sInstance = new SYSDKShare();

    public static SYSDKShare getInstance() {
        return sInstance;
    }
}
