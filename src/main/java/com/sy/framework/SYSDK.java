/*
 * Builds one lazily created facade over the SDK core: the constructor loads plugins, init stores
 * the Activity as context and starts the core and plugins, and most setters just forward to
 * SDataCenter. The reporting methods use the stored context to send saved network reports and Lua
 * error data through SAnalytics. The protocol dialogs also fall back to that context, and they
 * show only while the "is_agreed" flag in the "s_sdk_data" preferences is not 1; accepting sets
 * the flag and rejecting ends the process. So init has to come before reporting or a protocol call
 * with a null context.
 */
package com.sy.framework;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.s.core.analytics.SAnalytics;
import com.s.core.common.LogTags;
import com.s.core.common.SCoreManager;
import com.s.core.common.SDataCenter;
import com.s.core.common.SLog;
import com.s.core.common.SUtils;
import com.s.core.entity.AppInfo;
import com.s.core.entity.ReportData;
import com.s.core.helper.SLuaErrorDataHelper;
import com.s.core.helper.SNetworkConfigHelper;
import com.s.core.plugin.PluginManager;
import com.s.core.ui.NewProtocolDialog;
import com.s.core.ui.ProtocolDialog;
import com.s.core.ui.ProtocolResultListener;
import com.s.netease.LDNetDiagnoService.b;
import com.s.netease.LDNetDiagnoService.c;
import com.sy.framework.platform.SYSDKPlatform;
import com.sy.framework.share.SYSDKShare;

import java.util.List;
import java.util.Map;

public final class SYSDK {

    public static final int NETWORK_REQUEST_SUCCESS = 0;
    public static final int NETWORK_REQUEST_TIMEOUT = -1;


    public static final int NETWORK_INFO_GET_SUCCESS = 1;
    public static final int NETWORK_INFO_GET_FAILURE = 2;

    /**
     * Created on the first getInstance call; release does not clear it.
     */
    private static SYSDK sInstance = null;
    /**
     * Null until init; the reporting methods and protocol calls passed a null context depend on
     * it.
     */
    private Context context;

    /**
     * Plugins are loaded here on the first getInstance, but they are only started in init.
     */
    private SYSDK() {
        PluginManager.getInstance().load();
        SYSDKPlatform.getInstance();
        SYSDKShare.getInstance();
    }


    public static final SYSDK getInstance() {
        if (sInstance == null) {
            sInstance = new SYSDK();
        }
        return sInstance;
    }

    /**
     * Empty hosts are skipped. When the run finishes, the callback saves the report if it names a
     * host, then sends every saved report whose host occurs in hostUrl, the new one included.
     */
    private void getNetworkInfoAndReport(final String hostUrl) {
        if (TextUtils.isEmpty(hostUrl)) {
            return;
        }
        try {
            c service = new c(context, SUtils.formatHost(hostUrl), new b() {

                @Override
                public void OnNetDiagnoUpdated(String log) {
                }

                @Override
                public void OnNetDiagnoFinished(ReportData reportData) {
                    if (!TextUtils.isEmpty(reportData.host)) {
                        SNetworkConfigHelper.getInstance(context).update(reportData);
                    }

                    if (hostUrl != null) {
                        List<String> storedReports = SNetworkConfigHelper.getInstance(context).query();
                        if (storedReports != null && storedReports.size() > 0) {
                            for (String reportJson : storedReports) {
                                ReportData report = new ReportData(reportJson);
                                // Matching is by substring, so a saved host matches any hostUrl
                                // that contains it, with a scheme or path around it.
                                if (hostUrl.contains(report.host)) {
                                    SAnalytics.sendReportData(context, report);
                                }
                            }
                        }
                    }
                }
            });
            service.b(false);
            service.b();
        } catch (Exception e) {
            SLog.e("LDNetDiagnoService调用出错");
            e.printStackTrace();
        }

    }

    /**
     * Scans the entries and returns the value of the first key that equals key ignoring case, or
     * null if there is none; null keys are skipped, and if both "debug" and "DEBUG" exist, the
     * map's iteration order decides.
     */
    private String getParamIgnoreCase(Map<String, String> params, String key) {
        String result = null;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(key)) {
                result = entry.getValue();
                break;
            }
        }
        return result;
    }

    /**
     * After trimming, "1" and "true", "yes" or "on" in any case count as enabled: " Yes " gives
     * true, while "0", "2" or "" give false.
     */
    private boolean isDebugValueEnabled(String debugValue) {
        if (debugValue == null) {
            return false;
        }
        String normalizedValue = debugValue.trim();
        return "1".equals(normalizedValue)
                || "true".equalsIgnoreCase(normalizedValue)
                || "yes".equalsIgnoreCase(normalizedValue)
                || "on".equalsIgnoreCase(normalizedValue);
    }

    /**
     * An absent key leaves the current debug setting unchanged; a present but unknown value turns
     * debug off.
     */
    private void syncDebugFlag(Map<String, String> params) {
        String debugValue = getParamIgnoreCase(params, "debug");
        if (debugValue != null) {
            SDataCenter.getInstance().setDebug(isDebugValueEnabled(debugValue));
        }
    }


    /**
     * Only an int of exactly 1 counts: a missing key reads as 0, and any exception while reading
     * gives false.
     */
    private boolean isAgreedProtocols(Context context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("s_sdk_data", Context.MODE_PRIVATE);
            int isAgreed = preferences.getInt("is_agreed", 0);
            if (1 == isAgreed) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /*Development Interface*/

    public final String getSDKVersion() {
        return LogTags.getVersion();
    }

    /**
     * context is stored before the null check, so it is set even when init throws. The debug flag
     * is set before core start-up, app info and plugin start.
     */
    public final void init(Activity context, Map<String, String> params) {
        this.context = context;
        if (params == null) {
            throw new RuntimeException("初始化参数为空");
        }
        syncDebugFlag(params);
        SCoreManager.getInstance().init(context);
        SDataCenter.getInstance().setAppInfo(new AppInfo(params));
        PluginManager.getInstance().start(context);
    }

    public final void release() {
        SCoreManager.getInstance().release();
        PluginManager.getInstance().stop();
    }

    /**
     * Every saved Lua error is sent again on each call, whatever eventName is. For "gameLuaError",
     * eventData is sent on its own only when no saved entry equals it, so a matching error is not
     * sent twice in one call. Exceptions are printed and go no further.
     */
    public void reportClientEvent(String eventName, String eventData) {
        try {
            List<String> storedErrors = SLuaErrorDataHelper.getInstance(context).query();
            boolean isMatch = false;
            if (storedErrors != null && storedErrors.size() > 0) {
                for (String storedError : storedErrors) {
                    if (eventName.equals("gameLuaError") && storedError.equals(eventData)) {
                        isMatch = true;
                    }
                    SAnalytics.sendLuaErrorData(context, storedError);
                }
            }

            if (eventName.equals("gameLuaError")) {
                if (!isMatch) {
                    SAnalytics.sendLuaErrorData(context, eventData);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless SDataCenter has net reporting enabled. Saved reports for hosts found in
     * apiUrl are sent first, then a fresh run starts; a failure while reading saved reports is
     * logged and does not stop that run.
     */
    public void reportNetworkData(final String apiUrl) {
        if (TextUtils.isEmpty(apiUrl)) {
            return;
        }

        if (SDataCenter.getInstance().isNetReportEnabled()) {
            try {
                List<String> storedReports = SNetworkConfigHelper.getInstance(context).query();
                if (storedReports != null && !storedReports.isEmpty()) {
                    for (String reportJson : storedReports) {
                        ReportData report = new ReportData(reportJson);
                        if (apiUrl.contains(report.host)) {
                            SAnalytics.sendReportData(context, report);
                        }
                    }
                }
            } catch (Exception e) {
                SLog.e("SNetworkDBHelper调用出错");
                e.printStackTrace();
            }
            getNetworkInfoAndReport(apiUrl);
        }
    }

    public void setApiURL(String url) {
        SDataCenter.getInstance().setApiURL(url);
    }


    /**
     * Sets the certification colour and the dialog main colour to the same value.
     */
    @Deprecated
    public final void setCertificateColor(int color) {
        SDataCenter.getInstance().setCertificationColor(color);
        setDialogMainColor(color);
    }

    public final void setDebug(boolean isDebug) {
        SDataCenter.getInstance().setDebug(isDebug);
    }

    public final void setDialogMainColor(int color) {
        SDataCenter.getInstance().setDialogMainColor(color);
    }

    public void setOverseas(boolean isOverseas) {
        SDataCenter.getInstance().setOverseas(isOverseas);
    }

    /**
     * Both URLs must be non-empty for either protocol dialog to appear.
     */
    public void setProtocols(String privacyUrl, String policyUrl) {
        SDataCenter.getInstance().setPrivacyUrl(privacyUrl);
        SDataCenter.getInstance().setPolicyUrl(policyUrl);
    }


    public void setSpareURLs(String[] urls) {
        SDataCenter.getInstance().setSpareURLs(urls);
    }

    /*Development Interface*/

    public void showProtocolDialog(Context context, final SProtocolListener protocolListener) {
        if (context == null) {
            context = this.context;
        }
        if (!isAgreedProtocols(context)) {
            if (!TextUtils.isEmpty(SDataCenter.getInstance().getPrivacyUrl()) && !TextUtils.isEmpty(SDataCenter.getInstance().getPolicyUrl())) {
                final Context dialogContext = context;
                new ProtocolDialog(context, SDataCenter.getInstance().getPrivacyUrl(), SDataCenter.getInstance().getPolicyUrl(), new ProtocolResultListener() {
                    @Override
                    public void ChosenResult(boolean isAgreeProtocol) {
                        if (isAgreeProtocol) {
                            SLog.i("同意协议");
                            try {
                                SharedPreferences sharedPreferences = dialogContext.getSharedPreferences("s_sdk_data", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putInt("is_agreed", 1);
                                // commit writes at once, so the flag is stored before onAccepted
                                // runs, and later calls skip the dialog.
                                editor.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (protocolListener != null) {
                                protocolListener.onAccepted();
                            }
                        } else {
                            SLog.i("拒绝协议");
                            // Rejecting ends the process at once with status 0, and the listener
                            // is not called.
                            System.exit(0);
                        }
                    }
                }).show();
            }
        } else {
            SLog.i("agreed");
            if (protocolListener != null) {
                protocolListener.onAccepted();
            }
        }
    }

    /**
     * Same flow as showProtocolDialog, but this dialog also gets the child privacy and third-party
     * share list URLs, with the policy URL passed before the privacy URL; only the privacy and
     * policy URLs are checked for emptiness.
     */
    public void showProtocolDialogNew(Context context, final SProtocolListener protocolListener) {
        if (context == null) {
            context = this.context;
        }
        if (!isAgreedProtocols(context)) {
            if (!TextUtils.isEmpty(SDataCenter.getInstance().getPrivacyUrl()) && !TextUtils.isEmpty(SDataCenter.getInstance().getPolicyUrl())) {
                final Context dialogContext = context;
                new NewProtocolDialog(context, SDataCenter.getInstance().getPolicyUrl(), SDataCenter.getInstance().getPrivacyUrl(), SDataCenter.getInstance().getChildPrivacyUrl(), SDataCenter.getInstance().getThirdShareListUrl(), new ProtocolResultListener() {
                    @Override
                    public void ChosenResult(boolean isAgreeProtocol) {
                        if (isAgreeProtocol) {
                            SLog.i("同意协议");

                            try {
                                SharedPreferences sharedPreferences = dialogContext.getSharedPreferences("s_sdk_data", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putInt("is_agreed", 1);
                                editor.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (protocolListener != null) {
                                protocolListener.onAccepted();
                            }
                        } else {
                            SLog.i("拒绝协议");
                            System.exit(0);
                        }
                    }
                }).show();
            }
        } else {
            SLog.i("agreed");
            if (protocolListener != null) {
                protocolListener.onAccepted();
            }
        }
    }

}
