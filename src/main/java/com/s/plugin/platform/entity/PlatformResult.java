/*
 * Results are built only through the static factories, since the constructor is private. Each
 * factory pairs one code constant with a message: success and cancel carry the fixed texts
 * "success" and "cancel", and the others carry the caller's text.
 */
package com.s.plugin.platform.entity;

import java.util.HashMap;
import java.util.Map;

/** How a platform call ended: a code (0 success) and a message. */
public final class PlatformResult {

    /**
     * Only SUCCESS passes isSuccess, so a cancel counts as a failure for callers that test
     * isSuccess alone.
     */
    public static final int SUCCESS = 0;
    public static final int FAIL = 1;
    public static final int CANCEL = 2;
    public static final int INIT_ERROR = 3;
    public static final int PAY_ERROR = 4;

    public final int code;
    public final String msg;

    private PlatformResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static PlatformResult success() {
        return new PlatformResult(SUCCESS, "success");
    }

    public static PlatformResult fail(String msg) {
        return new PlatformResult(FAIL, msg);
    }

    public static PlatformResult cancel() {
        return new PlatformResult(CANCEL, "cancel");
    }

    public static PlatformResult initError(String msg) {
        return new PlatformResult(INIT_ERROR, msg);
    }

    public static PlatformResult payError(String msg) {
        return new PlatformResult(PAY_ERROR, msg);
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    /** {"code", "msg"}, as the game's listener gets a failure. */
    public Map<String, String> toMap() {
        // A new map on every call, so a caller may change it without touching this result.
        Map<String, String> map = new HashMap<>();
        map.put("code", String.valueOf(code));
        // String.valueOf turns a null message into the text "null" rather than a null map value.
        map.put("msg", String.valueOf(msg));
        return map;
    }
}
