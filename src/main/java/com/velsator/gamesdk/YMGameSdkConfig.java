/*
 * Immutable holder for the app ID, app key, vendor type and debug flag handed to a vendor
 * adapter's init, where the debug flag switches YMSdkLogger's debug mode.
 */
package com.velsator.gamesdk;

import com.velsator.gamesdk.adapter.YMVendorType;

/**
 * 游戏 SDK 初始化配置
 */
public class YMGameSdkConfig {
    /** 游戏 ID */
    private final String appId;
    /** 游戏密钥 */
    private final String appKey;
    /** 渠道类型 */
    private final YMVendorType vendorType;
    /** 是否开启调试模式 */
    private final boolean debug;

    public YMGameSdkConfig(String appId, String appKey, YMVendorType vendorType) {
        // The three-argument form leaves debug mode off.
        this(appId, appKey, vendorType, false);
    }

    /**
     * Values are stored exactly as given, with no null or empty checks.
     */
    public YMGameSdkConfig(String appId, String appKey, YMVendorType vendorType, boolean debug) {
        this.appId = appId;
        this.appKey = appKey;
        this.vendorType = vendorType;
        this.debug = debug;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public YMVendorType getVendorType() {
        return vendorType;
    }

    public boolean isDebug() {
        return debug;
    }
}
