/*
 * Payment parameters as a chainable builder of nine strings that are never null. Fields start as
 * empty strings, and each setter turns null into an empty string through safe before storing it,
 * then returns this. toSuccessData writes all nine into a JSON object string, using the field
 * names as keys.
 */
package com.velsator.gamesdk.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * YM SDK 支付参数。
 */
public class YMPayInfo {
    private String orderId = "";
    private String itemId = "";
    private String itemName = "";
    private String payable = "";
    private String roleId = "";
    private String roleName = "";
    private String serverId = "";
    private String rebate = "";
    private String serverName = "";

    /**
     * Keeps the non-null rule that the getters and toSuccessData rely on; for example,
     * setRoleName(null) stores an empty string.
     */
    private String safe(String value) {
        return value == null ? "" : value;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Returning this lets calls chain, for example new
     * YMPayInfo().setOrderId("A1").setPayable("6").
     */
    public YMPayInfo setOrderId(String orderId) {
        this.orderId = safe(orderId);
        return this;
    }

    public String getItemId() {
        return itemId;
    }

    public YMPayInfo setItemId(String itemId) {
        this.itemId = safe(itemId);
        return this;
    }

    public String getItemName() {
        return itemName;
    }

    public YMPayInfo setItemName(String itemName) {
        this.itemName = safe(itemName);
        return this;
    }

    public String getPayable() {
        return payable;
    }

    public YMPayInfo setPayable(String payable) {
        this.payable = safe(payable);
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public YMPayInfo setRoleId(String roleId) {
        this.roleId = safe(roleId);
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public YMPayInfo setRoleName(String roleName) {
        this.roleName = safe(roleName);
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public YMPayInfo setServerId(String serverId) {
        this.serverId = safe(serverId);
        return this;
    }

    public String getRebate() {
        return rebate;
    }

    public YMPayInfo setRebate(String rebate) {
        this.rebate = safe(rebate);
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public YMPayInfo setServerName(String serverName) {
        this.serverName = safe(serverName);
        return this;
    }

    /**
     * 返回支付参数的 JSON 字符串，序列化失败时返回订单号。
     */
    public String toSuccessData() {
        // Every value is written as a JSON string, so a payable of "6" appears as "6", not as the
        // number 6. If serialization throws, the plain order id is returned instead of JSON.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orderId", orderId);
            jsonObject.put("itemId", itemId);
            jsonObject.put("itemName", itemName);
            jsonObject.put("payable", payable);
            jsonObject.put("roleId", roleId);
            jsonObject.put("roleName", roleName);
            jsonObject.put("serverId", serverId);
            jsonObject.put("rebate", rebate);
            jsonObject.put("serverName", serverName);
            return jsonObject.toString();
        } catch (JSONException ignored) {
            return orderId;
        }
    }
}
