package com.s.core.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** One network diagnosis of an API host, stored as JSON until it is reported. */
public final class ReportData {

    public String host = "";
    public String ip = "";
    public long dnsTime = -1;
    public long connectTime = -1;
    public boolean connected;

    public ReportData() {
    }

    /** Reads what toJson wrote; unreadable text gives an empty report. */
    public ReportData(String json) {
        try {
            JSONObject o = new JSONObject(json);
            host = o.optString("host");
            ip = o.optString("ip");
            dnsTime = o.optLong("dns_time", -1);
            connectTime = o.optLong("connect_time", -1);
            connected = o.optBoolean("connected");
        } catch (JSONException e) {
            // an empty report
        }
    }

    /** The report as request params, in a new map each call. */
    public Map<String, String> getPropertys() {
        Map<String, String> map = new HashMap<>();
        map.put("host", host);
        map.put("ip", ip);
        map.put("dns_time", String.valueOf(dnsTime));
        map.put("connect_time", String.valueOf(connectTime));
        map.put("connected", connected ? "1" : "0");
        return map;
    }

    public String toJson() {
        try {
            return new JSONObject().put("host", host).put("ip", ip).put("dns_time", dnsTime)
                    .put("connect_time", connectTime).put("connected", connected).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
