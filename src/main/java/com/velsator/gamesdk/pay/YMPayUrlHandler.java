/*
 * Static parser that sorts a redirect URL into payment success, failure or cancel by substring,
 * ignoring case. It forwards the result to the given Callback and returns true when it handled the
 * URL. Checks run in that order, so a URL with both a success and a failure marker counts as
 * success. A null callback or an empty URL returns false.
 */
package com.velsator.gamesdk.pay;

import android.net.Uri;
import android.text.TextUtils;

import com.velsator.gamesdk.util.YMSdkLogger;

/**
 * 支付 URL 解析器，从 URL 跳转中提取支付成功/失败/关闭结果，
 * 并通过 {@link Callback} 转发。
 */
final class YMPayUrlHandler {

    interface Callback {
        void onPaymentSuccess(String data);

        void onPaymentFailed(int errorCode, String errorMsg);

        void onPaymentClose();
    }

    private YMPayUrlHandler() {
    }

    static boolean handle(String url, Callback callback) {
        if (TextUtils.isEmpty(url) || callback == null) {
            return false;
        }

        if (contains(url, "payment_success") || contains(url, "pay_success")) {
            YMSdkLogger.d("处理支付成功回调 URL：" + url);
            Uri uri = Uri.parse(url);
            // The success data is the first non-empty value of response, data and order_id, or ""
            // if all are empty; a pay_success URL with only order_id=A1 passes "A1".
            callback.onPaymentSuccess(firstNonEmpty(uri.getQueryParameter("response"), uri.getQueryParameter("data"), uri.getQueryParameter("order_id"), ""));
            return true;
        }

        if (contains(url, "payment_failure") || contains(url, "pay_failure")) {
            Uri uri = Uri.parse(url);
            String errorCode = uri.getQueryParameter("error_code");
            String errorMsg = uri.getQueryParameter("error_msg");
            // A missing or non-numeric error_code becomes -1. Only a missing error_msg gets the
            // default text; an empty one is passed on as empty.
            callback.onPaymentFailed(parseErrorCode(errorCode), errorMsg == null ? "支付失败" : errorMsg);
            return true;
        }

        if (contains(url, "payment_cancel") || contains(url, "pay_cancel")) {
            callback.onPaymentClose();
            return true;
        }

        return false;
    }

    private static boolean contains(String url, String pattern) {
        return url.toLowerCase().contains(pattern.toLowerCase());
    }

    private static int parseErrorCode(String value) {
        if (value == null) {
            return -1;
        }
        try {
            return Integer.parseInt(value);
        } catch (Exception ignored) {
            return -1;
        }
    }

    /**
     * Null and empty values are both skipped.
     */
    private static String firstNonEmpty(String... values) {
        if (values == null) {
            return "";
        }
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }
}
