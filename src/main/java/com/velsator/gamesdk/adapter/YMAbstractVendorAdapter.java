/*
 * Base class for vendor adapters, implementing both the vendor operations interface and the
 * application lifecycle delegate. It gives empty defaults for every lifecycle callback, so a
 * subclass overrides only the ones it needs. init stores the application context and the config
 * and applies the config's debug flag to the logger before calling onInit. Subclasses can
 * therefore rely on mContext and mConfig being set when onInit runs.
 */
package com.velsator.gamesdk.adapter;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.velsator.gamesdk.YMGameSdkCallback;
import com.velsator.gamesdk.YMGameSdkConfig;
import com.velsator.gamesdk.lifecycle.YMIApplicationDelegate;
import com.velsator.gamesdk.util.YMSdkLogger;

/**
 * 渠道适配器抽象基类
 * <p>提供默认实现，方便各渠道扩展</p>
 */
public abstract class YMAbstractVendorAdapter implements YMIVendorAdapter, YMIApplicationDelegate {

    /** 上下文（Application Context） */
    public Context mContext;
    /** SDK 配置 */
    public YMGameSdkConfig mConfig;

    @Override
    public void init(Context context, YMGameSdkConfig config) {
        // 使用 Application Context
        this.mContext = context.getApplicationContext();
        // Both context and config must be non-null, since each is dereferenced before onInit runs.
        this.mConfig = config;
        // 设置调试模式
        YMSdkLogger.setDebug(config.isDebug());
        // 调用子类初始化
        onInit();
    }

    /**
     * 子类初始化方法
     * <p>子类应该在此方法中进行 SDK 初始化</p>
     */
    public abstract void onInit();

    @Override
    public abstract void login(YMGameSdkCallback callback);

    @Override
    public abstract void pay(String productId, int productCount, YMGameSdkCallback callback);

    @Override
    public abstract void exit(YMGameSdkCallback callback);

    @Override
    public abstract String getVendorName();

    // ==================== YMIApplicationDelegate 默认实现 ====================

    @Override
    public void attachBaseContext(Context base) {
        // 默认空实现
    }

    @Override
    public void onCreate(Application application) {
        // 默认空实现
    }

    @Override
    public void onTerminate() {
        // 默认空实现
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 默认空实现
    }

    @Override
    public void onLowMemory() {
        // 默认空实现
    }

    @Override
    public void onTrimMemory(int level) {
        // 默认空实现
    }
}
