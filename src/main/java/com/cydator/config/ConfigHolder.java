package com.cydator.config;

import android.content.Context;
import android.text.TextUtils;

import com.cydator.log.Logger;
import com.cydator.model.HelperConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * 全局配置持有者，供各处读取当前配置
 */
public class ConfigHolder {
    
    public static HelperConfig config;

    /**
     * Fills config from the app's asset gamehelper/config.json at the helper's start: text,
     * keyword, url, the feature switches, the brand images file and pipBrandFile (asset images) and
     * pipResumeMethods.
     */
    public static void load(Context context) {
        try {
            JSONObject json = new JSONObject(new String(read(context.getAssets().open("gamehelper/config.json")),
                    StandardCharsets.UTF_8));
            HelperConfig loaded = new HelperConfig();
            loaded.text = json.optString("text");
            loaded.keyword = json.optString("keyword");
            loaded.url = json.optString("url");
            loaded.simulateClickEnabled = json.optInt("simulateClickEnabled");
            loaded.remotePlansEnabled = json.optInt("remotePlansEnabled");
            loaded.speedEnabled = json.optInt("speedEnabled");
            loaded.pipEnabled = json.optInt("pipEnabled");
            loaded.screenRecordEnabled = json.optInt("screenRecordEnabled");
            loaded.file = image(context, json.optString("file"));
            loaded.pipBrandFile = image(context, json.optString("pipBrandFile"));
            JSONArray methods = json.optJSONArray("pipResumeMethods");
            if (methods != null) {
                loaded.pipResumeMethods = new ArrayList<>();
                for (int i = 0; i < methods.length(); i++) {
                    loaded.pipResumeMethods.add(methods.getString(i));
                }
            }
            config = loaded;
        } catch (Exception e) {
            Logger.log("helper config not loaded: " + e);
        }
    }

    /** The asset image copied to the app's files, so it can be read as a file; null for none. */
    private static File image(Context context, String image) throws IOException {
        if (TextUtils.isEmpty(image)) {
            return null;
        }
        File file = new File(context.getFilesDir(), image.replace('/', '_'));
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(read(context.getAssets().open(image)));
        }
        return file;
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
