/*
 * Works out the app's distribution channel from several sources. getChannel opens the installed
 * APK at sourceDir as a zip and takes the channel from the name of a META-INF marker entry. The
 * other methods hand off to YMMetaDataUtil and YMHumeChannelUtil. getResolvedHumeChannel checks
 * that HumeSDK is present before reading, so an absent SDK gives null instead of a reflective
 * read.
 */
package com.velsator.gamesdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** 渠道号读取工具 */
public final class ChannelUtil {

    private ChannelUtil() {
    }

    /**
     * Matched with contains, so the prefix may sit anywhere in an entry path; stripping it from
     * "META-INF/ymxc_1001" leaves "1001".
     */
    private static final String META_INF_CHANNEL_PREFIX = "META-INF/ymxc_";

    /**
     * 读取渠道号：获取包名称META-INF下面的ymxc_开头的渠道号
     *
     * @param context 上下文
     * @return 渠道号，读取失败返回空字符串
     */
    public static String getChannel(Context context) {
        if (context == null) {
            return "";
        }
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String sourceDir = applicationInfo.sourceDir;
        // try-with-resources closes the archive on every exit, including the early return from
        // inside the loop.
        try (ZipFile zipFile = new ZipFile(sourceDir)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                // The first matching entry in archive order wins, and later marker entries are
                // ignored.
                if (entryName.contains(META_INF_CHANNEL_PREFIX)) {
                    return entryName.replace(META_INF_CHANNEL_PREFIX, "");
                }
            }
        } catch (IOException e) {
            YMSdkLogger.w("读取 META-INF 渠道号失败：" + e.getMessage());
        }
        // Reached when no entry matches or the APK cannot be opened; readChannelId treats "" as no
        // channel and moves on.
        return "";
    }

    /**
     * 读取平台分配的渠道号
     * ChannelId优先级： Hume > META-INF > assets > Manifest
     *
     * @param context 应用上下文
     * @return 渠道号，缺省为 "0"
     */
    public static String getChannelId(Context context) {
        return YMMetaDataUtil.readChannelId(context);
    }


    /**
     * 读取推广渠道号来源：
     *  HumeSDK
     * @param context 应用上下文
     * @return HumeSDK 渠道号；读取失败时为 null
     */
    public static String getHumeChannel(Context context) {
        return YMHumeChannelUtil.readChannel(context);
    }


    /**
     * 读取HumeSDK版本号，用于排查渠道号返回为空。
     *
     * @param context 应用上下文
     * @return HumeSDK版本号，未集成为 null
     */
    public static String getHumeVersion(Context context) {
        return YMHumeChannelUtil.readVersion(context);
    }

    /**
     * 已集成 HumeSDK 时，获取解析后的渠道号（排除 bytedance_hume 与 "0"）。
     *
     * @param context 应用上下文
     * @return 解析后的渠道号，不可用时为 null
     */
    public static String getResolvedHumeChannel(Context context) {
        if (!YMHumeChannelUtil.isIntegrated(context)) {
            return null;
        }
        return YMHumeChannelUtil.resolveForSdk(YMHumeChannelUtil.readChannel(context));
    }

}
