/*
 * Fills the shared persisted session with app id, base URL and channel id from manifest helpers,
 * fixes the platform to "android", and records a device id when one can be obtained.
 */
package com.velsator.gamesdk.internal;

import android.content.Context;
import android.text.TextUtils;

import com.velsator.gamesdk.util.YMDeviceIdUtil;
import com.velsator.gamesdk.util.YMMetaDataUtil;
import com.velsator.gamesdk.util.YMSdkLogger;
import com.cydator.text.TextBuilder;

/**
 * 根据 Manifest 元数据初始化 SDK 会话。
 */
public final class YMSdkInitializer {

    private YMSdkInitializer() {
    }

    /**
     * An empty appId argument falls back to the manifest. A null result leaves the app id, and
     * likewise the base URL, stored by an earlier run in place.
     */
    public static void initFromManifest(Context context, String appId, String appKey) {
        YMSdkSession session = YMSdkSession.getInstance(context);
        if (TextUtils.isEmpty(appId)) {
            appId = YMMetaDataUtil.readAppId(context);
        }
        if (appId != null) {
            session.setAppId(appId);
        }
        String baseUrl = YMMetaDataUtil.readBaseUrl(context);
        if (baseUrl != null) {
            session.setBaseUrl(baseUrl);
        }
        // Written even when null; the session then stores "" rather than keeping its "0" default.
        session.setChannelId(YMMetaDataUtil.readChannelId(context));
        session.setPlatform("android");
        initDeviceIdIfPrivacyAgreed(context);
        // appKey is not stored anywhere; its presence is only logged.
        if (!TextUtils.isEmpty(appKey)) {
            YMSdkLogger.d("已配置 appKey");
        }
        YMSdkLogger.d(TextBuilder.of("SDK 初始化配置：appId=").append(session.getAppId()).append(", baseUrl=").append(session.getBaseUrl()).append(", channelId=").append(session.getChannelId()).toString());
    }

    /**
     * An empty device id from the util leaves any previously stored id unchanged.
     */
    public static void initDeviceIdIfPrivacyAgreed(Context context) {
        String deviceId = YMDeviceIdUtil.getDeviceId(context);
        if (!TextUtils.isEmpty(deviceId)) {
            YMSdkSession.getInstance(context).setDeviceId(deviceId);
        }
    }
}
