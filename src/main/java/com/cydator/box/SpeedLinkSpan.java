/*
 * A clickable text span that opens its url with an ACTION_VIEW intent, started from the owning
 * dialog's activity.
 */
package com.cydator.box;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

public class SpeedLinkSpan extends ClickableSpan {
    public final SpeedDialog owner;
    public final String url;

    public SpeedLinkSpan(SpeedDialog owner,String url) {
        super();
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        final Context context = owner.getActivity();
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Any exception from starting the activity is caught, so a click that cannot be handled
        // does nothing.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
