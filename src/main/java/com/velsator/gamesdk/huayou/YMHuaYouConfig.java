/*
 * Collects the game, channel and joint-payment settings from explicit setters and from the
 * application's manifest meta-data into trimmed, never-null strings. Setters may be called before
 * or after loadFromManifest. For most fields an already non-blank value beats the manifest, while
 * agent, debug and platform let the manifest override. The two is…Configured checks then tell
 * callers whether the basic id or the full joint credential set is present.
 */
package com.velsator.gamesdk.huayou;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class YMHuaYouConfig {

    /**
     * Meta-data key names that loadFromManifest looks up. Some fields also accept an unlisted
     * literal key as a further fallback.
     */
    public static final String META_GAME_ID = "WANCMS_GAMEID";
    public static final String META_APP_ID = "WANCMS_APPID";
    public static final String META_AGENT = "WANCMS_AGENT";
    public static final String META_APP_KEY = "WANCMS_APPKEY";
    public static final String META_HUME_ID = "Hum_Id";
    public static final String META_DEBUG = "WANCMS_DEBUG";
    public static final String META_WAN_DEBUG = "WAN_DEBUG";
    public static final String META_JOINT_BASE_URL = "joint_base_url";
    public static final String META_MERCHANT_CODE = "merchant_code";
    public static final String META_JOINT_APP_ID = "joint_app_id";
    public static final String META_JOINT_APP_SECRET = "joint_app_secret";
    public static final String META_PUBLISH_FID = "publish_fid";
    public static final String META_JOINT_PLATFORM = "joint_platform";
    public static final String META_WMLY_GAME_ID = "Wmlysdk_GameId";
    public static final String META_WSDK_GAME_ID = "Wsdk_GameId";
    public static final String META_WMLY_CHANNEL_NAME = "Wmlysdk_ChannelName";
    public static final String META_WSDK_KEY = "Wsdk_Key";

    /**
     * Defaults act as the lowest-priority candidate wherever the current value appears in a
     * firstNonEmpty call. They are never null, because every setter and read passes through safe.
     */
    private String gameId = "";
    private String appId = "";
    private String agent = "cps001";
    private String appKey = "";
    private String humeId = "1";
    private String debug = "0";
    private String jointBaseUrl = "";
    private String merchantCode = "";
    private String jointAppId = "";
    private String appSecret = "";
    private String publishFid = "";
    private String platform = "0";

    /**
     * A null context, missing package info or absent meta-data leaves the object unchanged. It
     * still returns this, so a chain like new YMHuaYouConfig().loadFromManifest(ctx).getGameId()
     * always works.
     */
    public YMHuaYouConfig loadFromManifest(Context context) {
        if (context == null) {
            return this;
        }
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle extras = applicationInfo.metaData;
            if (extras == null) {
                return this;
            }
            // The current gameId is listed first, so a non-blank value from setGameId wins.
            // Otherwise the Wsdk key is tried, then Wmlysdk, WANCMS, and finally the literal
            // fallback key.
            gameId = firstNonEmpty(gameId,
                    read(extras, META_WSDK_GAME_ID),
                    read(extras, META_WMLY_GAME_ID),
                    read(extras, META_GAME_ID),
                    read(extras, "huayou_game_id"));
            // gameId is resolved just above, so it can serve as the last fallback. With only
            // Wsdk_GameId=100 in the manifest and no app id set, appId becomes "100".
            appId = firstNonEmpty(appId, read(extras, META_APP_ID), read(extras, "huayou_app_id"), gameId);
            // Unlike most fields, manifest keys come before the current value here. The channel
            // name overrides an explicit setAgent, and "cps001" is the floor if everything is
            // blank.
            agent = firstNonEmpty(
                    read(extras, META_WMLY_CHANNEL_NAME),
                    read(extras, META_AGENT),
                    read(extras, "huayou_agent"),
                    agent,
                    "cps001");
            appKey = firstNonEmpty(appKey, read(extras, META_WSDK_KEY), read(extras, META_APP_KEY), read(extras, "huayou_app_key"));
            humeId = firstNonEmpty(humeId, read(extras, META_HUME_ID), read(extras, "channel_id"));
            // Manifest first, then the current value. A WAN_DEBUG entry therefore beats
            // WANCMS_DEBUG and any value given to setDebug.
            debug = firstNonEmpty(read(extras, META_WAN_DEBUG), read(extras, META_DEBUG), debug);
            jointBaseUrl = firstNonEmpty(jointBaseUrl, read(extras, META_JOINT_BASE_URL), read(extras, "base_url"));
            merchantCode = firstNonEmpty(merchantCode, read(extras, META_MERCHANT_CODE));
            jointAppId = firstNonEmpty(jointAppId, read(extras, META_JOINT_APP_ID), read(extras, "AppID"));
            appSecret = firstNonEmpty(appSecret, read(extras, META_JOINT_APP_SECRET), read(extras, "app_secret"));
            publishFid = firstNonEmpty(publishFid, read(extras, META_PUBLISH_FID));
            // The manifest joint_platform overrides setPlatform. If it is absent, the current
            // value, "0" by default, is kept.
            platform = firstNonEmpty(read(extras, META_JOINT_PLATFORM), platform);
        } catch (Exception ignored) {
            // 配置读取失败时保留显式设置值。
        }
        // If an exception occurs partway through, the fields assigned before it keep their new
        // values and the rest keep their old ones.
        return this;
    }

    /**
     * Only gameId is checked; appId and appKey may still be blank.
     */
    public boolean isSdkConfigured() {
        return !gameId.isEmpty();
    }

    /**
     * All four joint credentials must be non-blank. A missing merchantCode alone makes this false.
     */
    public boolean isJointConfigured() {
        return !jointBaseUrl.isEmpty()
                && !merchantCode.isEmpty()
                && !jointAppId.isEmpty()
                && !appSecret.isEmpty();
    }

    public String getGameId() {
        return gameId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAgent() {
        return agent;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getHumeId() {
        return humeId;
    }

    public String getDebug() {
        return debug;
    }

    public String getJointBaseUrl() {
        return jointBaseUrl;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public String getJointAppId() {
        return jointAppId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getPublishFid() {
        return publishFid;
    }

    public String getPlatform() {
        return platform;
    }

    /**
     * Stores the trimmed value, with null becoming "". A blank value lets loadFromManifest fill
     * this field from the manifest later.
     */
    public YMHuaYouConfig setGameId(String gameId) {
        this.gameId = safe(gameId);
        return this;
    }

    public YMHuaYouConfig setAppId(String appId) {
        this.appId = safe(appId);
        return this;
    }

    public YMHuaYouConfig setAgent(String agent) {
        this.agent = safe(agent);
        return this;
    }

    public YMHuaYouConfig setAppKey(String appKey) {
        this.appKey = safe(appKey);
        return this;
    }

    public YMHuaYouConfig setHumeId(String humeId) {
        this.humeId = safe(humeId);
        return this;
    }

    public YMHuaYouConfig setDebug(String debug) {
        this.debug = safe(debug);
        return this;
    }

    public YMHuaYouConfig setJointBaseUrl(String jointBaseUrl) {
        this.jointBaseUrl = safe(jointBaseUrl);
        return this;
    }

    public YMHuaYouConfig setMerchantCode(String merchantCode) {
        this.merchantCode = safe(merchantCode);
        return this;
    }

    public YMHuaYouConfig setJointAppId(String jointAppId) {
        this.jointAppId = safe(jointAppId);
        return this;
    }

    public YMHuaYouConfig setAppSecret(String appSecret) {
        this.appSecret = safe(appSecret);
        return this;
    }

    public YMHuaYouConfig setPublishFid(String publishFid) {
        this.publishFid = safe(publishFid);
        return this;
    }

    public YMHuaYouConfig setPlatform(String platform) {
        this.platform = safe(platform);
        return this;
    }

    /**
     * Meta-data values may be non-string types such as integers. String.valueOf turns an integer
     * 100 into "100" before it is trimmed.
     */
    private static String read(Bundle bundle, String key) {
        Object value = bundle.get(key);
        return value == null ? "" : safe(String.valueOf(value));
    }

    /**
     * Returns the first candidate that is non-blank after trimming. For example, ("", "  ", " 42
     * ") yields "42", and all-blank input yields "".
     */
    private static String firstNonEmpty(String... values) {
        if (values == null) {
            return "";
        }
        for (String value : values) {
            String safe = safe(value);
            if (!safe.isEmpty()) {
                return safe;
            }
        }
        return "";
    }

    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }
}
