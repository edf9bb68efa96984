package com.s.core.common;

import android.net.Uri;

public final class SUtils {

    /** The host of a URL, with its port when it names one: "http://a.b:8080/x" gives "a.b:8080". */
    public static String formatHost(String url) {
        Uri uri = Uri.parse(url);
        if (uri.getHost() == null) {
            return url;
        }
        return uri.getPort() > 0 ? uri.getHost() + ":" + uri.getPort() : uri.getHost();
    }
}
