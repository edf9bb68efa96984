/*
 * Shares one instance whose charset is always UTF-8; RequestDispatcher uses it to URL-encode
 * params and to read answers.
 */
package com.s.core.network;

/** The charset the S API's params are encoded in. */
public final class CharsetProvider {

    private static final CharsetProvider sInstance = new CharsetProvider();

    public static CharsetProvider getInstance() {
        return sInstance;
    }

    public String getCharset() {
        return "UTF-8";
    }
}
