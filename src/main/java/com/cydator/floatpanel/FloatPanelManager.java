package com.cydator.floatpanel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.ArrayMap;

import androidx.annotation.IntRange;

import com.cydator.config.ConfigHolder;
import com.cydator.dialog.PipBoxDialog;
import com.cydator.dialog.ScreenRecordDialog;
import com.cydator.dialog.SimulateClickDialog;
import com.cydator.dialog.SimulateClickPlansDialog;
import com.cydator.model.HelperConfig;
import com.cydator.sdk.common.base.inerface.GmtBoxViewListener;
import com.cydator.sdk.common.base.lifecycle.GmLifecycleUtils;
import com.cydator.sdk.feature.floatview.GmFloatBar;
import com.cydator.sdk.feature.floatview.GmRecordFloatBar;
import com.cydator.sdk.feature.floatview.GmSimulateClickRecordFloatBar;
import com.cydator.log.Logger;
import com.velsator.gamesdk.YMGameAPP;

import java.util.ArrayList;
import java.util.List;

public class FloatPanelManager {
    
    /** 按 Activity.getClass().getName() 唯一，value 为悬浮球实例，键不存在表示未开启 */
    public static final ArrayMap<String, GmFloatBar> floatBars = new ArrayMap<>();

    /** 模拟点击按 Activity.getClass().getName() 唯一，value 为模拟点击球实例，键不存在表示未开启 */
    public static final ArrayMap<String, GmSimulateClickRecordFloatBar> simulateClickFloatBars = new ArrayMap<>();

    /** 录屏：保存已经添加录屏球的 className */
    public static final List<String> screenRecordBarClasses = new ArrayList<>();
    
    public static int simulateClickMode = 1;
    
    /** 录屏悬浮窗实例 */
    public static GmRecordFloatBar recordFloatBar;
    
    /** 模拟点击面板 */
    @SuppressLint("StaticFieldLeak")
    public static SimulateClickDialog simulateClickPanel;
    
    /** 远程方案对话框 */
    public static SimulateClickPlansDialog remotePlansDialog;
    
    /** 悬浮面板总开关 */
    public static boolean floatBarEnabled = false;
    
    public static int pendingCount = 0;
    
    /**
     * 判断指定 Activity 是否已开启浮动球。
     */
    public static boolean hasFloatBar(Activity activity) {
        return floatBars.containsKey(activity.getClass().getName());
    }
    
    /**
     * 显示远程方案对话框，action 为要选中的页签（0 或 1）
     */
    public static boolean showRemotePlansDialog(Activity activity, @IntRange(from = 0, to = 1) int action) {
        // 远程方案的开关，值为 1 才可以展示
        HelperConfig cf = ConfigHolder.config;
        boolean whitelistCommand = cf!=null && cf.remotePlansEnabled==1;
        if (!floatBarEnabled || !whitelistCommand) return false;
        if (remotePlansDialog == null) {
            SimulateClickPlansDialog.selectedTab = action;
            remotePlansDialog = new SimulateClickPlansDialog();
        } else {
            remotePlansDialog.selectTab(action);
        }
        remotePlansDialog.show(activity.getFragmentManager(), "gmspace_simulate_click_remote_plans_dialog");
        return true;
    }
    
    /**
    * 显示录屏面板
    */
    public static boolean showScreenRecordPanel(Activity activity, GmtBoxViewListener listener) {
        // 录屏面板的开关，值为 1 才可以展示
        HelperConfig cf = ConfigHolder.config;
        boolean screenRecordSwitch = cf!=null && cf.screenRecordEnabled==1;
        if (!floatBarEnabled || !screenRecordSwitch) return false;
        new ScreenRecordDialog().show(activity.getFragmentManager(), "screenRecordPanel");
        return true;
    }
    
    /**
     * 显示模拟点击面板
     */
    public static boolean showSimulateClickPanel(Activity activity, Boolean isFromRemote, GmtBoxViewListener listener) {
        // 模拟点击面板的开关，值为 1 才可以展示
        HelperConfig cf = ConfigHolder.config;
        boolean simulateClickSwitch = cf!=null && cf.simulateClickEnabled==1;
        if (!floatBarEnabled || !simulateClickSwitch) return false;
        
        // 该 Activity 已有悬浮球 → 不展示
        if (floatBars.containsKey(activity.getClass().getName())) return false;
        // 该 Activity 已有模拟点击球 → 不展示
        if (simulateClickFloatBars.containsKey(activity.getClass().getName())) return false;
        
        if (null == simulateClickPanel) {
            SimulateClickDialog.panelListener = listener;
            simulateClickPanel = new SimulateClickDialog();
        }
        simulateClickPanel.isFromRemote = isFromRemote;
        simulateClickPanel.listener = listener;
        simulateClickPanel.show(activity.getFragmentManager(), "simulateClickPanel");
        return true;
    }
    
    /** 录屏：是否包含指定 <此 Context 的类名、Application 类名，或 topActivity 类名> */
    public static boolean hasScreenRecordBar(Context context) {
        
        for (String s : screenRecordBarClasses) {
            Logger.log(">>>>>>>>>> mScreenRecordBarList -> " + " " + s);
        }
        
        // 此 Context 的类名
        String activityClass = context.getClass().getName();
        
        // 查 Application 类名
        String appClass = GmLifecycleUtils.application.getClass().getName();
        boolean containsThis = screenRecordBarClasses.contains(appClass);
        if (containsThis) {
            return true;
        }
        
        // 查 topActivity 类名
        Activity topActivity = GmLifecycleUtils.getTopActivity();
        Logger.log(">>>>>>>>>> hasAddScreenRecordBar topActivity " + topActivity);
        if (null != topActivity) {
            boolean contains = screenRecordBarClasses.contains(topActivity.getClass().getName());
            if (contains) {
                return true;
            }
        }
        
        // 查询 此 Context 的类名
        return screenRecordBarClasses.contains(activityClass);
    }
    
    /**
     * 模拟点击：是否包含指定 Activity 类名
     */
    public static boolean hasSimulateClickBar(Activity activity) {
        return simulateClickFloatBars.containsKey(activity.getClass().getName());
    }

    /**
     * 弹出 PIP 面板
     */
    public static boolean showPipDialog(Activity activity, GmtBoxViewListener listener) {
        // PIP 面板的开关，值为 1 才可以展示
        HelperConfig cf = ConfigHolder.config;
        boolean pipSwitch = cf!=null && cf.pipEnabled==1;
        if (!floatBarEnabled || !pipSwitch) return false;
        PipBoxDialog.panelListener = listener;
        PipBoxDialog dialog = new PipBoxDialog();
        dialog.show(activity.getFragmentManager(), "pipDialog");
        return true;
    }

    /** The remote plans' review page (tab 1): where a reviewer's tried plan returns to. */
    public static final int verifyEntry = 1;

    /** Reopens the remote plans dialog on the page entry (a tab). */
    public static boolean openEntry(Activity activity, int entry) {
        return showRemotePlansDialog(activity, entry);
    }

    /**
     * Shows the float ball again after a record bar closed: the SDK's float ball, whose tap opens the
     * box. Before the SDK is built there is none.
     */
    public static void showFloatView(Activity activity, boolean expand, GmtBoxViewListener listener) {
        try {
            YMGameAPP.getInstance().showFloatingWindow();
        } catch (IllegalStateException notBuilt) {
            Logger.log("no float ball to show: " + notBuilt.getMessage());
        }
    }
    
}
