/*
 * Application base class that forwards each Android application lifecycle callback to YMGameAPP.
 * It also forwards configuration changes and Activity lifecycle registration to the
 * YMHuaYouSdkManager singleton. onCreate runs setup in a fixed order: Activity lifecycle
 * registration, game SDK initialization, and a default BDConvert config that is stored but does
 * not start that SDK. GmLifecycleUtils and ConfigHolder loading come last. A game either declares
 * this class in its manifest or subclasses it and calls each super method.
 */
package com.velsator.gamesdk;

import android.content.Context;
import android.content.res.Configuration;

import com.cydator.config.ConfigHolder;
import com.cydator.sdk.common.base.lifecycle.GmLifecycleUtils;
import com.velsator.gamesdk.convert.YMBDConvertManager;
import com.velsator.gamesdk.huayou.YMHuaYouSdkManager;
import com.velsator.gamesdk.util.YMSdkLogger;
import com.sum.wmly.WSdkApplication;

/**
 * SDK Application 基类
 *
 * <p>使用方式：游戏 AndroidManifest.xml 中继承此类：
 * <pre>
 * &lt;application android:name="com.velsator.gamesdk.YMGameSdkApplication"&gt;
 * </pre>
 * 或者游戏自己的 Application 继承此类并调用 super 方法</p>
 */
public class YMGameSdkApplication extends WSdkApplication {

    /**
     * 设置巨量广告转化 SDK 的默认配置（不初始化 SDK，只配置）
     */
    private void initBDConvertConfigSafely() {
        // Any Throwable from building or storing the default config is logged and swallowed, so a
        // conversion-config failure cannot abort onCreate.
        try {
            // 只设置配置（默认的），不初始化 SDK
            YMGameAPP.setBDConvertConfig(YMBDConvertManager.createDefaultConfig());
        } catch (Throwable throwable) {
            YMSdkLogger.e("巨量转化配置失败：" + throwable.getMessage());
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        YMGameAPP.attachBaseContext(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 通知联运 SDK 配置变化
        YMHuaYouSdkManager.getInstance().onConfigurationChanged(newConfig);
        YMGameAPP.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 注册 Activity 生命周期回调
        YMHuaYouSdkManager.getInstance().registerActivityLifecycle(this);
        // 初始化游戏 SDK
        YMGameAPP.initApplication(this);
        
        // 初始化巨量广告转化配置（不初始化 SDK，只配置）
        initBDConvertConfigSafely();

        // 游戏助手：应用与顶层 Activity、助手配置
        GmLifecycleUtils.init(this);
        ConfigHolder.load(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        YMGameAPP.onLowMemory();
    }

    @Override
    public void onTerminate() {
        // Teardown runs in reverse: the SDK terminates before the platform's onTerminate, while
        // every other callback here calls super first.
        YMGameAPP.onTerminate();
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        YMGameAPP.onTrimMemory(level);
    }
}
