/*
 * Wraps the BDConvert advertising conversion SDK: it builds and keeps a config, initializes the
 * SDK, and reports login, registration and purchase events. Static state links the calls, and
 * sInitialized gates every report, so events sent before a successful init are dropped with a
 * warning. Purchase reporting derives a whole-number amount from the payment response or the
 * payable string, fills blank item fields with placeholders, and toasts the outcome on the main
 * thread. Each SDK call sits in a try block that logs any Throwable instead of throwing.
 */
package com.velsator.gamesdk.convert;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.velsator.gamesdk.lifecycle.YMGameSdkLifecycle;
import com.velsator.gamesdk.pay.YMPayInfo;
import com.velsator.gamesdk.util.YMSdkLogger;
import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.config.BDConvertConfig;
import com.bytedance.ads.convert.event.ConvertReportHelper;

import org.json.JSONObject;

/**
 * 巨量广告转化 SDK 管理器
 * <p>
 * 负责初始化 SDK 并上报登录 / 注册 / 支付转化事件。
 * 上报异常只记录日志并提示结果，不向外抛出。
 * </p>
 */
public final class YMBDConvertManager {

    /**
     * volatile, so a successful init on one thread is seen by report calls on others; it is set
     * only after BDConvert.INSTANCE.init returns without throwing.
     */
    private static volatile boolean sInitialized = false;
    /**
     * Config reused by later init calls that pass none; the first init without one fills it with
     * the default config.
     */
    private static BDConvertConfig sConfig = null;

    private YMBDConvertManager() {}

    /**
     * 创建默认的 BDConvertConfig 配置
     */
    public static BDConvertConfig createDefaultConfig() {
        // If building or setting any option throws, a plain BDConvertConfig with library defaults
        // is returned instead.
        try {
            BDConvertConfig config = new BDConvertConfig();
            // 自动上报启动事件
            config.setAutoSendLaunchEvent(true);
            // 关闭日志
            config.setEnableLog(false);
            // 开启 Session 时长统计
            config.setPlaySessionEnable(true);
            // 开启 OAID
            config.setEnableOAID(true);
            return config;
        } catch (Throwable throwable) {
            YMSdkLogger.e("巨量转化默认配置异常：" + throwable.getMessage());
            return new BDConvertConfig();
        }
    }

    /**
     * A null context falls back to the Application tracked by YMGameSdkLifecycle, and the call
     * does nothing if neither exists; passing sConfig lets init create the default config when
     * none is stored.
     */
    public static void ensureInitialized(Context context) {
        if (sInitialized) {
            return;
        }
        Context appContext = context;
        if (appContext == null) {
            appContext = YMGameSdkLifecycle.getApplication();
        }
        if (appContext == null) {
            return;
        }
        init(appContext, sConfig);
    }

    public static void init(Context context) {
        init(context, null);
    }

    /**
     * 初始化
     */
    public static void init(Context context, BDConvertConfig config) {
        // Calls after a successful init are ignored, including any new config they pass.
        if (sInitialized) {
            return;
        }
        
        // 保存配置
        if (config != null) {
            // A supplied config replaces the stored one even if init then fails, so a later retry
            // without a config reuses it.
            sConfig = config;
        } else if (sConfig == null) {
            sConfig = createDefaultConfig();
        }

        // An Activity context also yields its Application; otherwise the context, its application
        // context or the lifecycle-tracked Application is tried.
        Activity activity = resolveActivity(context);
        Application application = resolveApplication(context, activity);
        if (activity == null && application == null) {
            YMSdkLogger.w("巨量广告转化 SDK 初始化失败：需要 Activity 或 Application");
            return;
        }

        if (activity != null && activity.isFinishing()) {
            YMSdkLogger.w("巨量广告转化 SDK 初始化失败：Activity 已结束");
            return;
        }

        if (config == null) {
            config = sConfig;
        }
        
        try {
            // 如果有完整的 config 和 application，使用 Application 初始化
            if (config != null && application != null) {
                BDConvert.INSTANCE.init(application, config);
                sInitialized = true;
                YMSdkLogger.d("巨量广告转化 SDK 初始化成功");
                return;
            }

            // 否则使用 Activity 初始化
            if (activity == null) {
                YMSdkLogger.w("巨量广告转化 SDK 初始化失败：缺少 Activity");
                return;
            }

            if (config != null) {
                BDConvert.INSTANCE.init(context, config, activity);
            } else {
                // 使用默认初始化（不带 config）
                BDConvert.INSTANCE.init(context, activity);
                YMSdkLogger.e("巨量广告转化 SDK 初始化异常： BDConvert.INSTANCE.init(context, activity)");
            }
            // The flag is set for both Activity forms, so the config-less init also counts as
            // initialized.
            sInitialized = true;
            YMSdkLogger.d("巨量广告转化 SDK 初始化成功");
        } catch (Throwable throwable) {
            YMSdkLogger.e("巨量广告转化 SDK 初始化异常：" + throwable.getMessage());
        }
    }

    /**
     * Rounds to the nearest whole number: " 12.5 " gives 13 and "9.49" gives 9, while empty, zero,
     * negative or unparsable text gives 0, which callers treat as no amount.
     */
    private static int parseAmount(String amountText) {
        if (TextUtils.isEmpty(amountText)) {
            return 0;
        }
        try {
            double amount = Double.parseDouble(amountText.trim());
            if (amount <= 0) {
                return 0;
            }
            return (int) Math.round(amount);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A positive plain number is used directly; otherwise the text is parsed as JSON, and the
     * first of the listed keys with a positive value wins. For example, {"amount":6,"price":30}
     * gives 6, and malformed JSON gives 0.
     */
    private static int parseAmountFromResponse(String successData) {
        if (TextUtils.isEmpty(successData)) {
            return 0;
        }
        String trimmed = successData.trim();
        int direct = parseAmount(trimmed);
        if (direct > 0 && !trimmed.startsWith("{")) {
            return direct;
        }

        try {
            JSONObject json = new JSONObject(trimmed);
            String[] keys = {"payable", "amount", "price", "payAmount", "totalAmount"};
            for (String key : keys) {
                int amount = parseAmount(json.optString(key, ""));
                if (amount > 0) {
                    return amount;
                }
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * 上报登录/注册事件
     *
     * @param loginType "1" 注册，其他为普通登录
     */
    public static void reportLoginSuccess(String loginType) {
        // Unlike purchase reporting, this never initializes the SDK on demand, so it depends on an
        // earlier init.
        if (!sInitialized) {
            YMSdkLogger.w("巨量广告转化事件上报跳过：SDK 尚未初始化");
            return;
        }
        try {
            // Only the exact string "1" reports a registration; null or any other value reports a
            // login.
            if ("1".equals(loginType)) {
                // 新用户注册
                ConvertReportHelper.onEventRegister("active_register", true);
                YMSdkLogger.d("巨量广告转化注册事件已上报");
            } else {
                // 普通登录
                ConvertReportHelper.onLoginEvent("login", true);
                YMSdkLogger.d("巨量广告转化登录事件已上报");
            }
        } catch (Throwable throwable) {
            YMSdkLogger.e("巨量广告转化事件上报异常：" + throwable.getMessage());
        }
    }

    /**
     * 上报支付事件
     *
     * @param context Android Context
     * @param payInfo 支付订单信息
     */
    public static void reportPurchase(Context context, YMPayInfo payInfo) {
        reportPurchase(context, payInfo, null);
    }

    /**
     * Only the overloads taking a Context try to initialize first; the others report only if init
     * already succeeded.
     */
    public static void reportPurchase(Context context, YMPayInfo payInfo, String successData) {
        ensureInitialized(context);
        reportPurchaseInternal(context, payInfo, successData);
    }

    public static void reportPurchase(YMPayInfo payInfo) {
        reportPurchase(payInfo, null);
    }

    public static void reportPurchase(YMPayInfo payInfo, String successData) {
        reportPurchaseInternal(null, payInfo, successData);
    }

    private static void reportPurchaseInternal(Context context, YMPayInfo payInfo, String successData) {
        // Each early exit still toasts failure, so a call with a usable context always shows an
        // outcome.
        if (!sInitialized) {
            YMSdkLogger.w("巨量广告转化支付上报跳过：SDK 尚未初始化");
            toastReportResult(context, false);
            return;
        }
        if (payInfo == null) {
            YMSdkLogger.w("巨量广告转化支付上报跳过：支付参数为空");
            toastReportResult(context, false);
            return;
        }
        try {
            // The response amount takes precedence: payable "6" with successData
            // {"payAmount":"30"} reports 30.
            int amount = resolveAmount(payInfo.getPayable(), successData);
            if (amount <= 0) {
                YMSdkLogger.w("巨量广告转化支付上报跳过：金额无效 payable=" + payInfo.getPayable()
                        + ", successData=" + successData);
                toastReportResult(context, false);
                return;
            }
            // Blank item ID, name or order ID become fixed placeholders, the quantity is always 1,
            // and the amount is the whole number resolved above.
            ConvertReportHelper.onEventPurchase(
                    safeOrDefault(payInfo.getItemId(), "gift"),
                    safeOrDefault(payInfo.getItemName(), "flower"),
                    safeOrDefault(payInfo.getOrderId(), "008"),
                    1,
                    "in_app_pay",
                    "¥",
                    true,
                    amount
            );
            YMSdkLogger.d("巨量广告转化支付事件已上报：payable=" + payInfo.getPayable() + ", amount=" + amount);
            toastReportResult(context, true);
        } catch (Throwable throwable) {
            YMSdkLogger.e("巨量广告转化支付上报异常：" + throwable.getMessage());
            toastReportResult(context, false);
        }
    }

    private static Activity resolveActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }

    private static int resolveAmount(String payable, String successData) {
        int fromResponse = parseAmountFromResponse(successData);
        if (fromResponse > 0) {
            return fromResponse;
        }
        return parseAmount(payable);
    }

    /**
     * Tries, in order: the Activity's Application, the context itself, its application context,
     * then the lifecycle-tracked Application, which may also be null.
     */
    private static Application resolveApplication(Context context, Activity activity) {
        if (activity != null) {
            return activity.getApplication();
        }
        if (context instanceof Application) {
            return (Application) context;
        }
        if (context != null) {
            Context appContext = context.getApplicationContext();
            if (appContext instanceof Application) {
                return (Application) appContext;
            }
        }
        return YMGameSdkLifecycle.getApplication();
    }

    private static String safeOrDefault(String value, String defaultValue) {
        if (value == null || value.trim().length() == 0) {
            return defaultValue;
        }
        return value.trim();
    }

    private static void toastReportResult(Context context, boolean success) {
        Context target = context;
        if (target == null) {
            target = YMGameSdkLifecycle.getApplication();
        }
        if (target == null) {
            return;
        }
        final Context appContext = target.getApplicationContext();
        final String message = success ? "成功啦" : "失败啦";
        // Posting to the main Looper lets reports come from any thread, since a Toast needs a
        // Looper thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
