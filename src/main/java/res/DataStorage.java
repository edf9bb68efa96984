/*
 * init must run before readData; otherwise readData throws NullPointerException on the unset
 * prefs. Values come from the private "data_storage" file, and def is returned for a missing key.
 */
package res;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept across launches, in the app's SharedPreferences.
 */
public class DataStorage {
    private SharedPreferences prefs;

    public void init(Context context) {
        prefs = context.getSharedPreferences("data_storage", Context.MODE_PRIVATE);
    }

    public boolean readData(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }
}
