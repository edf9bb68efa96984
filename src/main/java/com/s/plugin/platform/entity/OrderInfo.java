/*
 * Both values sit in final fields set once by the constructor; the JSONObject is stored as passed,
 * so later changes to it by the caller show through here.
 */
package com.s.plugin.platform.entity;

import org.json.JSONObject;

/** The order a platform pays: the game's order id and the order's other params. */
public final class OrderInfo {

    public final String orderId;
    public final JSONObject extra;

    public OrderInfo(String orderId, JSONObject extra) {
        this.orderId = orderId;
        this.extra = extra;
    }
}
