/*
 * Holds the fields shared by every helper request body. Each subclass's create calls fill once so
 * they are set before HttpApi serializes the model.
 */
package com.cydator.sdk.feature.model;

import android.content.Context;

import com.cydator.auth.AuthTokens;
import com.cydator.recordcore.DisplayUtils;
import com.cydator.util.DeviceIdStore;

/** What every helper request carries: the device, the player's token, the app and the screen ("W*H"). */
public class GmSimulateClickRequestModel {
    public String uuid;
    public String token;
    public String packageName;
    public String resolution;

    /**
     * Returns this object typed as the subclass, so create can return fill(context) without a cast
     * of its own.
     */
    protected <T extends GmSimulateClickRequestModel> T fill(Context context) {
        uuid = DeviceIdStore.getUid(context, true);
        token = AuthTokens.getToken();
        packageName = context.getPackageName();
        // Uses width, then height, as reported by DisplayUtils, joined by "*". Example: 1080 and
        // 2400 give "1080*2400".
        resolution = DisplayUtils.INSTANCE.getScreenWidth(context) + "*" + DisplayUtils.INSTANCE.getScreenHeight(context);
        @SuppressWarnings("unchecked") T self = (T) this;
        return self;
    }
}
