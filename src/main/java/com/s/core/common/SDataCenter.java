package com.s.core.common;

import android.content.Context;

import com.s.core.entity.AppInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The SDK's settings and state. The SDK params come from the settings file shipped with the app
 * (the class path resource s_sdk_params.json); values set through SYSDK override them.
 */
public final class SDataCenter {

    private static final String SDK_PARAMS_FILE = "s_sdk_params.json";
    private static final SDataCenter sInstance = new SDataCenter();

    private JSONObject sdkParams;
    private volatile boolean debug;
    private volatile String apiURL;
    private volatile boolean apiUrlChanged;
    private volatile String[] spareURLs;
    private volatile int spareURLIndex;
    private AppInfo appInfo;
    private int certificationColor;
    private int dialogMainColor = 0xFF2F80ED;
    private boolean overseas;
    private String privacyUrl;
    private String policyUrl;

    public static SDataCenter getInstance() {
        return sInstance;
    }

    /** The SDK params from the settings file, read once; an empty object if it can't be read. */
    public synchronized JSONObject getSDKParams(Context context) {
        if (sdkParams == null) {
            try (InputStream in = SDataCenter.class.getClassLoader().getResourceAsStream(SDK_PARAMS_FILE)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                sdkParams = new JSONObject(out.toString("UTF-8"));
            } catch (Exception e) {
                android.util.Log.e("SDataCenter", "SDK params unreadable: " + e);
                sdkParams = new JSONObject();
            }
        }
        return sdkParams;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** The base URL set last, else the settings' apiURL. */
    public String getApiURL() {
        return apiURL != null ? apiURL : getSDKParams(null).optString("apiURL");
    }

    public void setApiURL(String url) {
        apiURL = url;
    }

    public boolean isApiUrlChanged() {
        return apiUrlChanged;
    }

    public void setApiUrlChanged(boolean changed) {
        apiUrlChanged = changed;
    }

    public String[] getSpareURLs() {
        return spareURLs;
    }

    /** A new list starts from its first spare. */
    public void setSpareURLs(String[] urls) {
        spareURLs = urls;
        spareURLIndex = 0;
    }

    public int getSpareURLIndex() {
        return spareURLIndex;
    }

    public void setSpareURLIndex(int index) {
        spareURLIndex = index;
    }

    /** Spare URLs are used once a list of them is set. */
    public boolean isUseSpareURL() {
        return spareURLs != null && spareURLs.length > 0;
    }

    public boolean isNetReportEnabled() {
        return getSDKParams(null).optBoolean("netReport");
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setCertificationColor(int color) {
        certificationColor = color;
    }

    public int getDialogMainColor() {
        return dialogMainColor;
    }

    public void setDialogMainColor(int color) {
        dialogMainColor = color;
    }

    public void setOverseas(boolean overseas) {
        this.overseas = overseas;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setPrivacyUrl(String url) {
        privacyUrl = url;
    }

    public String getPolicyUrl() {
        return policyUrl;
    }

    public void setPolicyUrl(String url) {
        policyUrl = url;
    }

    public String getChildPrivacyUrl() {
        return getSDKParams(null).optString("childPrivacyUrl");
    }

    public String getThirdShareListUrl() {
        return getSDKParams(null).optString("thirdShareListUrl");
    }
}
