/*
 * Base for dialogs styled through PluginHelper. onCreateView sets context and uiHelper, inflates
 * the subclass's layout by name, styles the dialog window and calls setupViews. onStart then sizes
 * rootView from the screen's shorter side. onDismiss tells the optional GmtBoxViewListener.
 * Subclasses provide getLayoutName and setupViews and may change sizeRatio or squareInLandscape
 * before onStart runs.
 */
package com.cydator.dialog2;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.cydator.sdk.common.base.inerface.GmtBoxViewListener;
import com.cydator.resource.PluginHelper;

/**
 * Base for plugin-styled dialogs. Subclasses name their layout and wire views, and this class
 * sizes the window in onStart.
 */
public abstract class PluginDialogFragment extends DialogFragment
{
    /**
     * Assigned in onCreateView before setupViews runs, and null until then.
     */
    public View rootView;

    public Context context;
    public PluginHelper uiHelper;
    /**
     * Set by subclasses, as SimulateClickTypeDialog does in setupViews.
     */
    public GmtBoxViewListener listener;

    /**
     * Filled in onStart from the display metrics, and 0 until then, like dialogWidth.
     */
    public int minScreenSize;
    /**
     * Fraction of the shorter screen side used for the dialog width.
     */
    public double sizeRatio = 0.9;
    public int dialogWidth;
    /**
     * When true, the dialog height is also set to the width on some orientations.
     */
    public boolean squareInLandscape = false;

    public abstract String getLayoutName();
    public abstract void setupViews();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        context = getActivity();
        uiHelper = PluginHelper.getInstance(context = getActivity());
        // The layout is inflated by name through the plugin helper, so getLayoutName must match a
        // layout it can resolve.
        rootView = uiHelper.inflateLayout(getLayoutName());

        // The window background is a plugin drawable looked up by name, which replaces the theme's
        // default.
        getDialog().getWindow().setBackgroundDrawable(uiHelper.getDrawableByName("gamehelper_layout_main_accelerate"));
        getDialog().setCanceledOnTouchOutside(true);
        // Cleared so the dialog's text fields can work with the soft keyboard, which
        // SimulateClickSettingDialog's name field relies on.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // Requested inside onCreateView, before DialogFragment puts rootView into the dialog as
        // content, which a window feature request needs.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Runs after rootView is assigned, so subclasses can look up child views from it.
        setupViews();
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is optional. Without one, dismissal notifies nobody.
        if (listener != null) {
            listener.onPanelDismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both fields are filled in onCreateView, which the framework calls before onStart.
        WindowManager windowManager = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();

        // The shorter side is used so the width fits in either orientation: for 1080x2340 pixels,
        // 0.9 * 1080 gives 972.
        minScreenSize = Math.min(screenWidth, screenHeight);
        // The cast truncates, so a shorter side of 1081 gives 0.9 * 1081 = 972.9, stored as 972.
        dialogWidth = (int) (sizeRatio * minScreenSize);
        layoutParams.width = (int) (sizeRatio * minScreenSize);
        if(this.squareInLandscape && uiHelper != null){
            // Height is only forced to match the width when the configuration orientation is not
            // portrait.
            if(PluginHelper.appContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT){
                // The orientation comes from PluginHelper.appContext's configuration, not from the
                // dialog's own context. On a 1080x2340 screen held sideways, the height also
                // becomes 972.
                layoutParams.height = (int) (sizeRatio * minScreenSize);
            }
        }
        // Setting the params back applies the new size. Changing the object alone would not ask
        // for a new layout.
        rootView.setLayoutParams(layoutParams);
    }
}
