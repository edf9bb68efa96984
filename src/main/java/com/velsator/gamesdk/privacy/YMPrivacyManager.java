/*
 * Consent is a single boolean under a fixed key in a private preferences file, reached through the
 * application context, so any Context reads the same value. showIfNeeded checks that value; when
 * it is unset, it shows the dialog with the two meta-data URLs and a PrivacyDialogCallback.
 * Nothing in this file stores true, so consent persists only if setAgreed(context, true) is called
 * once the user accepts. Otherwise the dialog returns on every check.
 */
package com.velsator.gamesdk.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.cydator.privacy.PolicyUrls;
import com.cydator.privacy.PrivacyDialog;
import com.velsator.gamesdk.util.YMMetaDataUtil;

/**
 * 隐私协议管理：未同意时弹出协议弹窗，同意状态保存在 SharedPreferences。
 * 协议地址读取 Manifest meta-data：user_agreement_url、privacy_policy_url。
 */
public final class YMPrivacyManager {

    public static final String META_USER_AGREEMENT_URL = "user_agreement_url";
    public static final String META_PRIVACY_POLICY_URL = "privacy_policy_url";
    private static final String PREFS_NAME = "gamesdk_privacy";
    /**
     * Absent on a fresh install, which hasAgreed reads as false.
     */
    private static final String KEY_AGREED = "agreed";

    private YMPrivacyManager() {
    }

    public interface Callback {
        void onContinue();

        void onExit();
    }

    /** What the dialog's buttons hand on: the activity to finish on exit and the caller's callback. */
    public static final class PrivacyDialogCallback implements PrivacyDialog.DialogCallback {
        public final Activity activity;
        public final Callback callback;

        public PrivacyDialogCallback(Activity activity, Callback callback) {
            this.activity = activity;
            this.callback = callback;
        }
    }

    /**
     * Shows the dialog when consent isn't stored and returns true; returns false without calling
     * the callback when it is. The context must be an Activity.
     */
    public static boolean showIfNeeded(Context context, Callback callback) {
        if (hasAgreed(context)) {
            return false;
        }
        // The cast comes after the consent check, so a non-Activity context is accepted whenever
        // consent is already stored.
        Activity activity = (Activity) context;
        // Both values are read from meta-data on each call; whatever readMetaData returns for a
        // missing key is passed to the dialog as is.
        PolicyUrls urls = new PolicyUrls(YMMetaDataUtil.readMetaData(context, META_USER_AGREEMENT_URL),
                YMMetaDataUtil.readMetaData(context, META_PRIVACY_POLICY_URL));
        new PrivacyDialog(activity, urls, new PrivacyDialogCallback(activity, callback)).show();
        return true;
    }

    public static boolean hasAgreed(Context context) {
        // Defaults to false, so the dialog shows until true is stored.
        return prefs(context).getBoolean(KEY_AGREED, false);
    }

    public static void setAgreed(Context context, boolean agreed) {
        // apply writes to disk in the background but updates the in-memory value at once, so a
        // hasAgreed right after this call already sees the new value.
        prefs(context).edit().putBoolean(KEY_AGREED, agreed).apply();
    }

    private static SharedPreferences prefs(Context context) {
        // The application context gives every caller the same file without holding on to an
        // activity.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
