package com.velsator.gamesdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 元数据读取工具
 *
 * <p>从当前应用的 Manifest <meta-data> 中读取 GameSDK 相关配置。
 * 游戏开发者可灵活选择在 Manifest 中配置以下两组 key 的任意一组：
 * <ul>
 *   <li>短 key：{@code AppID}、{@code channel_id}、{@code base_url}</li>
 *   <li>长 key：{@code gamesdk_app_id}、{@code gamesdk_channel_id}、{@code gamesdk_base_url}</li>
 * </ul>
 * 若两组均配置，优先短 key。
 */
public final class YMMetaDataUtil {

    private YMMetaDataUtil() {
    }

    // 短 key
    public static final String META_APP_ID = "AppID";
    public static final String META_CHANNEL_ID = "channel_id";
    public static final String META_BASE_URL = "base_url";

    // 长 key
    public static final String META_APP_ID_ALT = "gamesdk_app_id";
    public static final String META_CHANNEL_ID_ALT = "gamesdk_channel_id";
    public static final String META_BASE_URL_ALT = "gamesdk_base_url";

    /**
     * 读取游戏 appId
     * AppId优先级： meta-data AppID > gamesdk_app_id
     *
     * @param context 上下文
     * @return appId
     */
    public static String readAppId(Context context) {
        // Both keys are read every time. firstNonEmpty trims, so a short key holding only spaces
        // falls back to the long key.
        return firstNonEmpty(readMetaData(context, META_APP_ID),
                readMetaData(context, META_APP_ID_ALT));
    }

    /**
     * 读取 baseUrl
     * baseUrl优先级： meta-data base_url > gamesdk_base_url
     *
     * @param context 上下文
     * @return baseUrl
     */
    public static String readBaseUrl(Context context) {
        return firstNonEmpty(readMetaData(context, META_BASE_URL),
                readMetaData(context, META_BASE_URL_ALT));
    }

    /**
     * 读取渠道号
     * ChannelId优先级： Hume > META-INF > assets > Manifest
     *
     * @param context 上下文
     * @return 渠道号
     */

    public static String readChannelId(Context context) {
        // 先检查是否集成HumeSDK
        if (YMHumeChannelUtil.isIntegrated(context)) {
            // 获取HumeSDK渠道号
            String raw = YMHumeChannelUtil.readChannel(context);
            // A Hume channel that resolves to null does not end the lookup, and the sources below
            // are still tried.
            String humeChannel = YMHumeChannelUtil.resolveForSdk(raw);
            if (humeChannel != null) {
                YMSdkLogger.d("渠道号来源：HumeSDK，channelId=" + humeChannel);
                return humeChannel;
            } else {
                YMSdkLogger.d("HumeSDK 渠道号无效，继续读取 META-INF/ymxc_*");
            }
        }
        // 读取 META-INF 下的 ymxc_ 开头渠道号
        String metaChannel = ChannelUtil.getChannel(context);
        // ChannelUtil.getChannel returns "" rather than null on failure, so the length check is
        // what skips this source.
        if (metaChannel != null && metaChannel.trim().length() > 0) {
            String trimmed = metaChannel.trim();
            YMSdkLogger.d("渠道号来源：META-INF/ymxc_*，channelId=" + trimmed);
            return trimmed;
        }
        // 读取 assets/channelId.txt
        String assetChannelId = readAssetChannelId(context);
        // readAssetChannelId already trims the line and returns null for a blank one.
        if (assetChannelId != null) {
            YMSdkLogger.d("渠道号来源：assets/channelId.txt，channelId=" + assetChannelId);
            return assetChannelId;
        }
        // 读取 Manifest meta-data 配置
        String fromMeta = firstNonEmpty(readMetaData(context, META_CHANNEL_ID),
                readMetaData(context, META_CHANNEL_ID_ALT));
        // The result is never null. When no source is configured, "0" is returned.
        return fromMeta != null ? fromMeta : YMHumeChannelUtil.DEFAULT_CHANNEL_ID;
    }

    /**
     * 读取 assets/channelId.txt，取文件第一行作为渠道号
     *
     * @param context 上下文
     * @return 渠道号，文件不存在或为空返回 null
     */
    private static String readAssetChannelId(Context context) {
        if (context == null) {
            return null;
        }
        BufferedReader reader = null;
        try {
            // Only the first line counts. For example, a file holding "1001\nabc" yields 1001.
            InputStream inputStream = context.getAssets().open("channelId.txt");
            // The reader wraps the asset stream, so closing the reader in finally also closes the
            // stream.
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String channelId = reader.readLine();
            if (channelId != null && channelId.trim().length() > 0) {
                return channelId.trim();
            }
        } catch (Exception e) {
            // 文件不存在、读取失败等场景，使用默认配置即可
            YMSdkLogger.d("未从 assets/channelId.txt 读取到 channelId，使用默认配置");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    /**
     * 从 Manifest 读取指定 key 的 meta-data，原始输入，不trim
     *
     * @param context 上下文
     * @param key     元数据 key
     * @return String 对象，读取失败返回 null
     */
    public static String readMetaData(Context context, String key) {
        if (context == null || key == null) {
            return null;
        }
        try {
            // GET_META_DATA is required. Without it, metaData is not filled in.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null && appInfo.metaData.containsKey(key)) {
                Object value = appInfo.metaData.get(key);
                // Non-string meta-data becomes text through String.valueOf. For example, an
                // integer 1001 reads as "1001".
                return value != null ? String.valueOf(value) : null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            YMSdkLogger.w("读取 Manifest 配置失败：" + e.getMessage());
        }
        return null;
    }

    /**
     * Returns the trimmed first argument if it has visible text, else the trimmed second, else
     * null. For example, (" ", " 7 ") gives "7".
     */
    private static String firstNonEmpty(String a, String b) {
        if (a != null && a.trim().length() > 0) {
            return a.trim();
        }
        if (b != null && b.trim().length() > 0) {
            return b.trim();
        }
        return null;
    }
}
