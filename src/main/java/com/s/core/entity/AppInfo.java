package com.s.core.entity;

import com.s.core.common.SDataCenter;

import java.util.Map;

/** The app as the game describes it at init. */
public final class AppInfo {

    /** The id in every API URL: the init params' appId, else the settings' appId. */
    public final String appId;

    public AppInfo(Map<String, String> params) {
        String id = params.get("appId");
        appId = id != null ? id : SDataCenter.getInstance().getSDKParams(null).optString("appId");
    }
}
