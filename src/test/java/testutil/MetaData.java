/*
 * Edits the meta-data of both the package manager's installed ApplicationInfo and the context's
 * own one, so code reading either source sees the same change. bundles creates a missing bundle on
 * each and returns a single bundle when both share it, so each edit touches every distinct bundle
 * once. pointServersAt rewrites only String values that begin with DEFAULT_SERVER and keeps their
 * path.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Changes manifest meta-data for one test where the code reads it: the package manager's
 * ApplicationInfo and the context's own.
 */
public final class MetaData {
    /** The manifest's address of the stand-in servers. */
    public static final String DEFAULT_SERVER = "http://127.0.0.1:18080/";

    private MetaData() {
    }

    /** Sets a value; null removes the key. */
    public static void put(Context context, String key, String value) {
        for (Bundle bundle : bundles(context)) {
            if (value == null) {
                bundle.remove(key);
            } else {
                bundle.putString(key, value);
            }
        }
    }

    /** Points every value on the manifest's server address at baseUrl (a test's own server). */
    public static void pointServersAt(Context context, String baseUrl) {
        for (Bundle bundle : bundles(context)) {
            // The keys are copied first because putString on the same bundle would otherwise
            // change the set being iterated.
            for (String key : new ArrayList<>(bundle.keySet())) {
                Object value = bundle.get(key);
                if (value instanceof String && ((String) value).startsWith(DEFAULT_SERVER)) {
                    // For a baseUrl B, the value DEFAULT_SERVER + "login" becomes B + "login"; the
                    // slash at the end of DEFAULT_SERVER is cut, so B must end with one.
                    bundle.putString(key, baseUrl + ((String) value).substring(DEFAULT_SERVER.length()));
                }
            }
        }
    }

    private static Bundle[] bundles(Context context) {
        ApplicationInfo installed = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
        ApplicationInfo own = context.getApplicationInfo();
        for (ApplicationInfo info : new ApplicationInfo[] {installed, own}) {
            if (info.metaData == null) {
                info.metaData = new Bundle();
            }
        }
        // Compared by identity: when both infos hold the same Bundle object, returning it twice
        // would apply each edit twice.
        return installed.metaData == own.metaData ? new Bundle[] {own.metaData}
                : new Bundle[] {installed.metaData, own.metaData};
    }
}
