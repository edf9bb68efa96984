/*
 * Builds a helper menu dialog whose tiles depend on which features are both listed in the static
 * featureList and switched on in ConfigHolder.config. setupViews counts the enabled features and
 * picks a layout by that count, inflating one to three ViewStub rows. A dual row holds two tiles
 * side by side, and a stub switched to the single-item layout holds one full-width tile. Each tile
 * is filled from a six-entry string array returned by a static items getter and wired to a
 * BoxAction that runs on click. The close button is wired whatever the count.
 */
package com.cydator.box;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydator.config.ConfigHolder;
import com.cydator.dialog2.PluginDialogFragment;
import com.cydator.log.Logger;
import com.cydator.model.HelperConfig;
import com.cydator.sdk.common.base.inerface.GmtFeature;
import com.cydator.toast.UiHelper;

import java.io.File;

public class GameHelperBoxDialog extends PluginDialogFragment {
    /**
     * Static, so every instance shares it, and it must be assigned before setupViews runs. When it
     * is null, no feature is counted and no row is inflated, which leaves only the brand image and
     * the close button.
     */
    public static GmtFeature[] featureList;

    @Override
    public String getLayoutName() {
        // setupViews expects this layout to hold the brand and close images and the three
        // ViewStubs it looks up by name.
        return "gamehelper_layout_box";
    }

    @Override
    public void setupViews() {
        ImageView brandView = this.uiHelper.findViewByName(this.rootView, "gamehelper_box_brand");

        // The brand image is optional: with no config or no file, the layout's own image stays.
        // decodeFile runs on the calling thread and returns null when the file can't be decoded,
        // which clears the image.
        HelperConfig config = ConfigHolder.config;
        if (config != null) {
            File brandFile = config.file;
            if (brandFile != null) {
                brandView.setImageBitmap(BitmapFactory.decodeFile(brandFile.getPath()));
            }
        }

        ImageView closeView = this.uiHelper.findViewByName(this.rootView, "gamehelper_box_close");
        // There are three stubs for up to three rows. Each stub can be inflated only once, because
        // inflate replaces it in its parent, so every layout branch inflates each stub at most one
        // time.
        ViewStub rowStub1 = this.uiHelper.findViewByName(this.rootView, "gamehelper_box_vs_1");
        ViewStub rowStub2 = this.uiHelper.findViewByName(this.rootView, "gamehelper_box_vs_2");
        ViewStub rowStub3 = this.uiHelper.findViewByName(this.rootView, "gamehelper_box_vs_3");
        GmtFeature[] featureList = GameHelperBoxDialog.featureList;
        // Each flag turns true only when its feature is in the list and its config value is on.
        // featureSize counts those hits, and features missing from the list stay false.
        boolean isSpeedEnabled = false;
        boolean isPipEnabled = false;
        boolean isSimulateClickEnabled = false;
        boolean isScreenRecordEnabled = false;
        boolean isRemotePlanEnabled = false;
        int featureSize = 0;
        if (featureList != null) {
            // Every occurrence is counted, so an entry repeated in the list adds to featureSize
            // once for each time it appears.
            for (GmtFeature gmtFeature : featureList) {
                // A GmtFeature value that has no case here passes through the switch and changes
                // nothing.
                switch (gmtFeature) {
                    case SIMULATE_CLICK_REMOTE_PLAN:
                        // Only a config value of 1 counts as on; 0 or any other number leaves the
                        // flag false and the count unchanged.
                        isRemotePlanEnabled = ConfigHolder.config.remotePlansEnabled == 1;
                        if (!isRemotePlanEnabled) {
                            break;
                        }
                        featureSize += 1;
                        break;
                    case SPEED:
                        isSpeedEnabled = ConfigHolder.config.speedEnabled == 1;
                        if (!isSpeedEnabled) {
                            break;
                        }
                        featureSize += 1;
                        break;
                    case PIP:
                        isPipEnabled = ConfigHolder.config.pipEnabled == 1;
                        if (!isPipEnabled) {
                            break;
                        }
                        featureSize += 1;
                        break;
                    case SCREEN_RECORD:
                        isScreenRecordEnabled = ConfigHolder.config.screenRecordEnabled == 1;
                        if (!isScreenRecordEnabled) {
                            break;
                        }
                        featureSize += 1;
                        break;
                    case SIMULATE_CLICK:
                        isSimulateClickEnabled = ConfigHolder.config.simulateClickEnabled == 1;
                        if (!isSimulateClickEnabled) {
                            break;
                        }
                        featureSize += 1;
                        break;
                }
            }
        }
        Logger.log(">>>>>>>>>>>>>>>> 可用功能数：" + featureSize);
        // 根据可用功能数量选择布局和条目组合
        // Five tiles: two dual rows, then remote plan as a full-width third row.
        if (featureSize == 5) {
            // All five are on, so all three rows are used. This is the only branch that inflates
            // the third stub, and it binds it with bindSingleItem without changing its layout
            // resource, unlike the stubs in the three- and one-tile cases.
            View row1 = rowStub1.inflate();
            View row2 = rowStub2.inflate();
            View row3 = rowStub3.inflate();
            bindDualItems(row1, GameHelperBoxDialog.getAccelerateItems(false), new AccelerateDialogAction(this), GameHelperBoxDialog.getAutoClickItems(false), new SimulateClickPanelAction(this));
            bindDualItems(row2, GameHelperBoxDialog.getPipItems(false), new PipDialogAction(this), GameHelperBoxDialog.getScreenRecordItems(false), new ScreenRecordPanelAction(this));
            bindSingleItem(row3, GameHelperBoxDialog.getRemotePlanItems(true), new RemotePlansDialogAction(this));
        } else {
            if (featureSize == 4) {
                // Four tiles fill two dual rows. Without remote plan, the four other features are
                // exactly the ones on. In every branch the tiles that are on appear in the fixed
                // order speed, simulate click, PIP, screen record, remote plan.
                View row1 = rowStub1.inflate();
                View row2 = rowStub2.inflate();
                if (isRemotePlanEnabled) {
                    // When remote plan is on and simulate click is off, a count of four means
                    // speed, PIP and screen record are all on.
                    if (!isSimulateClickEnabled) {
                        bindDualItems(row1, GameHelperBoxDialog.getAccelerateItems(false), new AccelerateDialogAction(this), GameHelperBoxDialog.getPipItems(false), new PipDialogAction(this));
                        bindDualItems(row2, GameHelperBoxDialog.getScreenRecordItems(false), new ScreenRecordPanelAction(this), GameHelperBoxDialog.getRemotePlanItems(false), new RemotePlansDialogAction(this));
                    } else if (isSpeedEnabled && isPipEnabled) {
                        // Simulate click is on here, so exactly one of speed, PIP and screen
                        // record is off. The three checks find the two that remain; for example,
                        // speed and PIP on gives speed and simulate click in the first row and PIP
                        // and remote plan in the second.
                        bindDualItems(row1, GameHelperBoxDialog.getAccelerateItems(false), new AccelerateDialogAction(this), GameHelperBoxDialog.getAutoClickItems(false), new SimulateClickPanelAction(this));
                        bindDualItems(row2, GameHelperBoxDialog.getPipItems(false), new PipDialogAction(this), GameHelperBoxDialog.getRemotePlanItems(false), new RemotePlansDialogAction(this));
                    } else if (isSpeedEnabled && isScreenRecordEnabled) {
                        bindDualItems(row1, GameHelperBoxDialog.getAccelerateItems(false), new AccelerateDialogAction(this), GameHelperBoxDialog.getAutoClickItems(false), new SimulateClickPanelAction(this));
                        bindDualItems(row2, GameHelperBoxDialog.getScreenRecordItems(false), new ScreenRecordPanelAction(this), GameHelperBoxDialog.getRemotePlanItems(false), new RemotePlansDialogAction(this));
                    } else if (isPipEnabled && isScreenRecordEnabled) {
                        bindDualItems(row1, GameHelperBoxDialog.getAutoClickItems(false), new SimulateClickPanelAction(this), GameHelperBoxDialog.getPipItems(false), new PipDialogAction(this));
                        bindDualItems(row2, GameHelperBoxDialog.getScreenRecordItems(false), new ScreenRecordPanelAction(this), GameHelperBoxDialog.getRemotePlanItems(false), new RemotePlansDialogAction(this));
                    }
                } else {
                    bindDualItems(row1, GameHelperBoxDialog.getAccelerateItems(false), new AccelerateDialogAction(this), GameHelperBoxDialog.getAutoClickItems(false), new SimulateClickPanelAction(this));
                    bindDualItems(row2, GameHelperBoxDialog.getPipItems(false), new PipDialogAction(this), GameHelperBoxDialog.getScreenRecordItems(false), new ScreenRecordPanelAction(this));
                }
            } else {
                if (featureSize == 3) {
                    View row1 = rowStub1.inflate();
                    // setLayoutResource must come before inflate. It switches the second stub to
                    // the single-item layout so that this row shows one full-width tile.
                    rowStub2.setLayoutResource(UiHelper.getLayoutId("gamehelper_menu_single_item"));
                    View row2 = rowStub2.inflate();
                    // Remote plan takes the full-width row. The dual row holds the other two
                    // tiles, in the same order as with two tiles.
                    if (isRemotePlanEnabled) {
                        // bindPair sees remote plan plus exactly two others, so one of its first
                        // six branches matches and remote plan stays out of the dual row.
                        bindPair(row1, isSpeedEnabled, isSimulateClickEnabled, isPipEnabled, isScreenRecordEnabled, isRemotePlanEnabled);
                        bindSingleItem(row2, GameHelperBoxDialog.getRemotePlanItems(true), new RemotePlansDialogAction(this));
                    } else {
                        // Three of speed, simulate click, PIP and screen record are on. In each
                        // branch the first two in the fixed order share the dual row and the last
                        // takes the full-width row. For example, with speed off, simulate click
                        // and PIP pair up and screen record goes below.
                        if (!isSpeedEnabled) {
                            bindDualItems(row1, GameHelperBoxDialog.getAutoClickItems(false), new SimulateClickPanelAction(this), GameHelperBoxDialog.getPipItems(false), new PipDialogAction(this));
                            bindSingleItem(row2, GameHelperBoxDialog.getScreenRecordItems(true), new ScreenRecordPanelAction(this));
                        } else {
                            // Read once and shared by the three branches below; each getter call
                            // builds a new array.
                            String[] accelerateItems = GameHelperBoxDialog.getAccelerateItems(false);
                            if (!isSimulateClickEnabled) {
                                bindDualItems(row1, accelerateItems, new AccelerateDialogAction(this), GameHelperBoxDialog.getPipItems(false), new PipDialogAction(this));
                                bindSingleItem(row2, GameHelperBoxDialog.getScreenRecordItems(true), new ScreenRecordPanelAction(this));
                            } else if (!isPipEnabled) {
                                bindDualItems(row1, accelerateItems, new AccelerateDialogAction(this), GameHelperBoxDialog.getAutoClickItems(false), new SimulateClickPanelAction(this));
                                bindSingleItem(row2, GameHelperBoxDialog.getScreenRecordItems(true), new ScreenRecordPanelAction(this));
                            } else {
                                bindDualItems(row1, accelerateItems, new AccelerateDialogAction(this), GameHelperBoxDialog.getAutoClickItems(false), new SimulateClickPanelAction(this));
                                bindSingleItem(row2, GameHelperBoxDialog.getPipItems(true), new PipDialogAction(this));
                            }
                        }
                    }
                } else if (featureSize == 2) {
                    // Two tiles share one dual row, and the other two stubs stay uninflated.
                    View row1 = rowStub1.inflate();
                    bindPair(row1, isSpeedEnabled, isSimulateClickEnabled, isPipEnabled, isScreenRecordEnabled, isRemotePlanEnabled);
                } else if (featureSize == 1) {
                    // The first stub is switched to the single-item layout before it is inflated.
                    // A count of 1 means exactly one flag is true, so the order of the checks
                    // below never changes the result.
                    rowStub1.setLayoutResource(UiHelper.getLayoutId("gamehelper_menu_single_item"));
                    View row1 = rowStub1.inflate();
                    if (isSpeedEnabled) {
                        bindSingleItem(row1, GameHelperBoxDialog.getAccelerateItems(true), new AccelerateDialogAction(this));
                    } else if (isSimulateClickEnabled) {
                        bindSingleItem(row1, GameHelperBoxDialog.getAutoClickItems(true), new SimulateClickPanelAction(this));
                    } else if (isPipEnabled) {
                        bindSingleItem(row1, GameHelperBoxDialog.getPipItems(true), new PipDialogAction(this));
                    } else if (isScreenRecordEnabled) {
                        bindSingleItem(row1, GameHelperBoxDialog.getScreenRecordItems(true), new ScreenRecordPanelAction(this));
                    } else if (isRemotePlanEnabled) {
                        bindSingleItem(row1, GameHelperBoxDialog.getRemotePlanItems(true), new RemotePlansDialogAction(this));
                    }
                }
            }
        }
        // This runs for every count, including 0 or a count above 5. In those cases no branch
        // matches, no row is inflated and only the close button and brand image are set up.
        closeView.setOnClickListener(new DismissClickListener(this));
    }

    /** Binds the first pair of enabled tiles, in this order, to a dual row. */
    private void bindPair(View row1, boolean isSpeedEnabled, boolean isSimulateClickEnabled, boolean isPipEnabled,
            boolean isScreenRecordEnabled, boolean isRemotePlanEnabled) {
        // Pairs without remote plan are tried first. With two flags true, as in the two-tile case,
        // only one branch can match. With three flags true, as in the three-tile case with remote
        // plan, the pair without remote plan always wins; for example, speed, PIP and remote plan
        // on selects the speed-and-PIP branch. When fewer than two flags are true, nothing is
        // bound.
        if (isSpeedEnabled && isSimulateClickEnabled) {
            bindDualItems(row1, GameHelperBoxDialog.getAccelerateItems(false), new AccelerateDialogAction(this), GameHelperBoxDialog.getAutoClickItems(false), new SimulateClickPanelAction(this));
        } else if (isSpeedEnabled && isPipEnabled) {
            bindDualItems(row1, GameHelperBoxDialog.getAccelerateItems(false), new AccelerateDialogAction(this), GameHelperBoxDialog.getPipItems(false), new PipDialogAction(this));
        } else if (isSpeedEnabled && isScreenRecordEnabled) {
            bindDualItems(row1, GameHelperBoxDialog.getAccelerateItems(false), new AccelerateDialogAction(this), GameHelperBoxDialog.getScreenRecordItems(false), new ScreenRecordPanelAction(this));
        } else if (isSimulateClickEnabled && isPipEnabled) {
            bindDualItems(row1, GameHelperBoxDialog.getAutoClickItems(false), new SimulateClickPanelAction(this), GameHelperBoxDialog.getPipItems(false), new PipDialogAction(this));
        } else if (isSimulateClickEnabled && isScreenRecordEnabled) {
            bindDualItems(row1, GameHelperBoxDialog.getAutoClickItems(false), new SimulateClickPanelAction(this), GameHelperBoxDialog.getScreenRecordItems(false), new ScreenRecordPanelAction(this));
        } else if (isPipEnabled && isScreenRecordEnabled) {
            bindDualItems(row1, GameHelperBoxDialog.getPipItems(false), new PipDialogAction(this), GameHelperBoxDialog.getScreenRecordItems(false), new ScreenRecordPanelAction(this));
        } else if (isSimulateClickEnabled && isRemotePlanEnabled) {
            bindDualItems(row1, GameHelperBoxDialog.getAutoClickItems(false), new SimulateClickPanelAction(this), GameHelperBoxDialog.getRemotePlanItems(false), new RemotePlansDialogAction(this));
        } else if (isSpeedEnabled && isRemotePlanEnabled) {
            bindDualItems(row1, GameHelperBoxDialog.getAccelerateItems(false), new AccelerateDialogAction(this), GameHelperBoxDialog.getRemotePlanItems(false), new RemotePlansDialogAction(this));
        } else if (isPipEnabled && isRemotePlanEnabled) {
            bindDualItems(row1, GameHelperBoxDialog.getPipItems(false), new PipDialogAction(this), GameHelperBoxDialog.getRemotePlanItems(false), new RemotePlansDialogAction(this));
        } else if (isScreenRecordEnabled && isRemotePlanEnabled) {
            bindDualItems(row1, GameHelperBoxDialog.getScreenRecordItems(false), new ScreenRecordPanelAction(this), GameHelperBoxDialog.getRemotePlanItems(false), new RemotePlansDialogAction(this));
        }
    }

    /**
     * @param view - 通用组件
     * @param boxInfo  - 条目参数：背景、装饰、标题、描述、描述颜色、标签
     * @param listener - 单击事件的回调
     */
    public final void bindSingleItem(View view, String[] boxInfo, GameHelperBoxDialog.BoxAction listener) {
        // boxInfo needs at least six entries. Index 4 must be a color string, otherwise
        // Color.parseColor throws IllegalArgumentException. Entries 0, 1 and 5 are drawable names
        // resolved by UiHelper.getDrawable.
        FrameLayout singleFl = this.uiHelper.findViewByName(view, "gamehelper_box_single_fl");
        // The whole frame is the tap target. The action goes into a SingleTileClickListener
        // because BoxAction is not itself a View.OnClickListener.
        singleFl.setBackground(UiHelper.getDrawable(boxInfo[0]));
        singleFl.setOnClickListener(new SingleTileClickListener(listener));

        View decorationView = this.uiHelper.findViewByName(view, "gamehelper_box_single_decoration");
        decorationView.setBackground(UiHelper.getDrawable(boxInfo[1]));
        TextView tip = this.uiHelper.findViewByName(view, "gamehelper_box_single_tip");
        tip.setText(boxInfo[2]);
        TextView desc = this.uiHelper.findViewByName(view, "gamehelper_box_single_desc");
        desc.setText(boxInfo[3]);
        desc.setTextColor(Color.parseColor(boxInfo[4]));
        ImageView tag = this.uiHelper.findViewByName(view, "gamehelper_box_single_tag");
        tag.setBackground(UiHelper.getDrawable(boxInfo[5]));
    }

    /**
     * @param view - 通用组件
     * @param leftBoxInfo - 左侧条目参数：背景、装饰、标题、描述、描述颜色、标签
     * @param leftCallback    - 单击事件的回调
     * @param rightBoxInfo - 右侧条目参数：背景、装饰、标题、描述、描述颜色、标签
     * @param rightCallback    - 单击事件的回调
     */
    public final void bindDualItems(View view, String[] leftBoxInfo, GameHelperBoxDialog.BoxAction leftCallback, String[] rightBoxInfo, GameHelperBoxDialog.BoxAction rightCallback) {
        // Each side reads the same six-entry array as bindSingleItem: background, decoration,
        // title, description, description color and tag. Both arrays need six entries and a color
        // string Color.parseColor accepts at index 4. If the right array is bad, the method throws
        // after the left tile is already bound.
        FrameLayout leftFl = this.uiHelper.findViewByName(view, "gamehelper_box_left_fl");
        leftFl.setBackground(UiHelper.getDrawable(leftBoxInfo[0]));
        leftFl.setOnClickListener(new LeftTileClickListener(leftCallback));
        View leftDecoration = this.uiHelper.findViewByName(view, "gamehelper_box_left_decoration");
        leftDecoration.setBackground(UiHelper.getDrawable(leftBoxInfo[1]));
        TextView leftTip = this.uiHelper.findViewByName(view, "gamehelper_box_left_tip");
        leftTip.setText(leftBoxInfo[2]);
        TextView leftDesc = this.uiHelper.findViewByName(view, "gamehelper_box_left_desc");
        leftDesc.setText(leftBoxInfo[3]);
        leftDesc.setTextColor(Color.parseColor(leftBoxInfo[4]));
        ImageView leftTag = this.uiHelper.findViewByName(view, "gamehelper_box_left_tag");
        leftTag.setBackground(UiHelper.getDrawable(leftBoxInfo[5]));
        FrameLayout rightFl = this.uiHelper.findViewByName(view, "gamehelpe_rigth_fl");
        rightFl.setBackground(UiHelper.getDrawable(rightBoxInfo[0]));
        // Left and right get separate listener wrappers, each holding its own BoxAction.
        rightFl.setOnClickListener(new RightTileClickListener(rightCallback));
        View rightDecoration = this.uiHelper.findViewByName(view, "gamehelper_box_right_decoration");
        rightDecoration.setBackground(UiHelper.getDrawable(rightBoxInfo[1]));
        TextView rightTip = this.uiHelper.findViewByName(view, "gamehelper_box_right_tip");
        rightTip.setText(rightBoxInfo[2]);
        TextView rightDesc = this.uiHelper.findViewByName(view, "gamehelper_box_right_desc");
        rightDesc.setText(rightBoxInfo[3]);
        rightDesc.setTextColor(Color.parseColor(rightBoxInfo[4]));
        ImageView rightTag = this.uiHelper.findViewByName(view, "gamehelper_box_right_tag");
        rightTag.setBackground(UiHelper.getDrawable(rightBoxInfo[5]));
    }

    // 加速器
    public static String[] getAccelerateItems(boolean isSingleMode) {
        // Returns a new array in the order the bind methods read. isSingleMode only changes index
        // 0, choosing the long background for a full-width row; the other five entries are the
        // same. It is passed true only when speed is the sole tile, so getAccelerateItems(true)[0]
        // is the long name and getAccelerateItems(false)[0] the short one.
        return new String[]{isSingleMode ? "gamehelper_accelerate_bg_long" : "gamehelper_accelerate_bg",
                "gamehelper_bg_box_accelerate_decoration",
                "加速器",
                "全局加速节省时间",
                "#FF00BCC6",
                "gamehelper_icon_accelerate_tag"};
    }

    // 连点器
    public static String[] getAutoClickItems(boolean isSingleMode) {
        // Passed true only when simulate click is the sole tile; in every other layout it sits in
        // a dual row.
        return new String[]{isSingleMode ? "gamehelper_autoclick_bg_long" : "gamehelper_autoclick_bg",
                "gamehelper_bg_box_autoclick_decoration",
                "连点器",
                "自动点击解放双手",
                "#FFD1984A",
                "gamehelper_icon_autoclick_tag"};
    }

    // 录制器
    public static String[] getScreenRecordItems(boolean isSingleMode) {
        // Passed true when screen record is the sole tile, and in the three three-tile branches
        // without remote plan where it takes the full-width row.
        return new String[]{isSingleMode ? "gamehelper_screen_record_bg_long" : "gamehelper_screen_record_bg",
                "gamehelper_bg_box_screen_record_decoration",
                "游戏录屏",
                "记录你的精彩瞬间",
                "#FF4476B2",
                "gamehelper_icon_screen_record_tag"};
    }

    // 挂机方案
    public static String[] getRemotePlanItems(boolean isSingleMode) {
        // Passed true in the five-tile and three-tile layouts, where remote plan always takes the
        // full-width row, and when it is the sole tile.
        return new String[]{isSingleMode ? "gamehelper_bg_remote_plan_long" : "gamehelper_bg_remote_plan_short",
                "gamehelper_bg_box_remote_plans_decoration",
                "挂机助手",
                "现成方案一键托管",
                "#FF48BB68",
                "gamehelper_bg_remote_plan_tag"};
    }

    // 画中画
    public static String[] getPipItems(boolean isSingleMode) {
        // Passed true only when PIP is the sole tile, or when it takes the full-width row in the
        // three-tile layout with speed and simulate click.
        return new String[]{isSingleMode ? "gamehelper_bg_pip_tag_long" : "gamehelper_bg_pip_tag_short",
                "gamehelper_bg_box_pip_decoration",
                "小窗模式",
                "游戏通过小窗模式后台运行",
                "#FF3D5795",
                "gamehelper_icon_pip_tag"};
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only hands off to the base class; dismissing does not reset featureList, so the next
        // dialog sees the same list.
        super.onDismiss(dialog);
    }

    /**
     * Callback a tile runs when tapped. Each action shown receives the dialog, and
     * AccelerateDialogAction dismisses it before doing its own work.
     */
    public interface BoxAction {
        void execute();
    }

}
