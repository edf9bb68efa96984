/*
 * Holds the order fields of a payment as strings that are never null: each field starts empty, and
 * every setter maps null to the empty string and returns this so calls chain.
 */
package com.velsator.gamesdk;

public class GameOrderInfo {
    private String orderID = "";
    private String payable = "";
    private String itemId = "";
    private String itemName = "";

    private String safe(String str) {
        return str == null ? "" : str;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getPayable() {
        return payable;
    }

    public GameOrderInfo setItemId(String itemId) {
        this.itemId = safe(itemId);
        return this;
    }

    public GameOrderInfo setItemName(String itemName) {
        this.itemName = safe(itemName);
        return this;
    }

    public GameOrderInfo setOrderID(String orderId) {
        this.orderID = safe(orderId);
        return this;
    }

    public GameOrderInfo setPayable(String payable) {
        this.payable = safe(payable);
        return this;
    }

    /**
     * Lower-case alias that forwards to setItemName, so both spellings store the same field.
     */
    public GameOrderInfo setitemName(String itemName) {
        return setItemName(itemName);
    }
}
