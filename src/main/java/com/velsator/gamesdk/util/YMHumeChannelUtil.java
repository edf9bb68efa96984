/*
 * Reads the HumeSDK channel and version by reflection, so the game loads whether or not that SDK
 * is bundled. isIntegrated, readChannel and readVersion each walk the same two class names in
 * order, and a missing class moves on to the next name. readChannel stops at the first class that
 * exists, even if its call fails, and then returns null. readVersion keeps looking until it gets a
 * non-empty value. resolveForSdk filters a raw channel so that a blank value, "bytedance_hume" or
 * "0" counts as unusable.
 */
package com.velsator.gamesdk.util;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * HumeSDK 主渠道号读取工具（反射方式解耦，SDK 未集成时不影响加载）。
 *
 * <p>当游戏已集成 HumeSDK 时，通过反射读取其渠道号。
 */
public final class YMHumeChannelUtil {

    private YMHumeChannelUtil() {
    }

    /**
     * Every lookup below checks these names in this order.
     */
    private static final String[] HUME_SDK_CLASS_NAMES = {
            "com.bytedance.hume.readapk.HumeSDK",
            "com.bytedance.ads.convert.hume.readapk.HumeSDK"
    };


    private static boolean isClassAvailable(String className) {
        try {
            // Class.forName also initializes the class, so this probe can run the SDK's static
            // initializers.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * 是否已集成 HumeSDK（反射加载，未集成时不抛异常）。
     *
     * @param context 应用上下文
     * @return 已集成返回 true
     */
    public static boolean isIntegrated(Context context) {
        if (context == null) {
            return false;
        }
        for (String name : HUME_SDK_CLASS_NAMES) {
            if (isClassAvailable(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 读取 HumeSDK 渠道号。
     *
     * @param context 应用上下文
     * @return 渠道号；未集成或读取失败时为 null
     */
    public static String readChannel(Context context) {
        if (context == null) {
            return null;
        }
        Context applicationContext = context.getApplicationContext();
        for (String className : HUME_SDK_CLASS_NAMES) {
            HumeChannelResult result = invokeGetChannel(className, applicationContext);
            // A found class ends the search even when its channel is null, so a failing first
            // class hides the second name.
            if (result.classFound) {
                return result.channel;
            }
        }
        return null;
    }


    /**
     * 读取 HumeSDK 版本号；Hume 类不可加载或调用失败时返回 null。
     */
    public static String readVersion(Context context) {
        if (context == null) {
            return null;
        }
        Context applicationContext = context.getApplicationContext();
        for (String className : HUME_SDK_CLASS_NAMES) {
            String ver = invokeGetVersion(className, applicationContext);
            // Unlike readChannel, an empty or failed version from the first class falls through to
            // the second name.
            if (!TextUtils.isEmpty(ver)) {
                return ver;
            }
        }
        return null;
    }

    private static final class ChannelReadResult {

        private final boolean classFound;

        private final String channel;

        private ChannelReadResult(boolean classFound, String channel) {
            this.classFound = classFound;
            this.channel = channel;
        }
    }

    /**
     * 反射调用 HumeSDK#getChannel。
     *
     * @param className HumeSDK 实现类的完整类名
     * @param context 应用上下文
     * @return 读取结果；类不存在时 classFound 为 false，反射/API 异常时渠道号为 null
     */
    private static HumeChannelResult invokeGetChannel(String className, Context context) {
        try {
            Class<?> humeClass = Class.forName(className);
            Method getChannelMethod = humeClass.getMethod("getChannel", Context.class);
            // getChannel is called as a static method with a null receiver, and any non-null
            // result is turned into text with String.valueOf.
            Object result = getChannelMethod.invoke(null, context);
            String channel = result != null ? String.valueOf(result) : null;
            return new HumeChannelResult(true, channel);
        } catch (ClassNotFoundException e) {
            return new HumeChannelResult(false, null);
        } catch (Throwable t) {
            YMSdkLogger.d("HumeSDK 读取渠道失败（" + className + "）：" + t.getMessage());
            return new HumeChannelResult(true, null);
        }
    }

    /**
     * 反射调用 HumeSDK#getVersion。
     *
     * @param className HumeSDK 实现类的完整类名
     * @param context 应用上下文（未使用）
     * @return SDK 版本号；类不可用或调用失败时为 null
     */
    private static String invokeGetVersion(String className, Context context) {
        try {
            Class<?> humeClass = Class.forName(className);
            Method getVersionMethod = humeClass.getMethod("getVersion");
            Object result = getVersionMethod.invoke(null);
            return result != null ? String.valueOf(result) : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /** 默认渠道号 */
    public static final String DEFAULT_CHANNEL_ID = "0";

    /** 巨量渠道 */
    public static final String CHANNEL_BYTEDANCE_HUME = "bytedance_hume";

    /**
     * Holds one reflection attempt: classFound tells readChannel whether to stop searching, and
     * channel carries the value, which may be null.
     */
    public static final class HumeChannelResult {

        public final boolean classFound;

        public final String channel;

        private HumeChannelResult(boolean classFound, String channel) {
            this.classFound = classFound;
            this.channel = channel;
        }
    }

    /**
     * 解析最终可用的渠道号（非空、去首尾空格、排除 bytedance_hume 与 "0"）。
     *
     * @param rawChannel 反射读取到的原始渠道号
     * @return 可用渠道号；为空、为 bytedance_hume 或 "0" 时为 null
     */
    public static String resolveForSdk(String rawChannel) {
        // Example: "  bytedance_hume " trims to "bytedance_hume" and yields null, while " 1001 "
        // yields "1001".
        if (rawChannel == null || TextUtils.isEmpty(rawChannel.trim())) {
            return null;
        }
        String trimmed = rawChannel.trim();
        if (CHANNEL_BYTEDANCE_HUME.equals(trimmed) || DEFAULT_CHANNEL_ID.equals(trimmed)) {
            return null;
        }
        return trimmed;
    }

}
