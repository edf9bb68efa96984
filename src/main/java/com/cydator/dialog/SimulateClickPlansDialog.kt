/*
 * Shows two child pages in one shared container and switches between them by hiding and showing,
 * so each page keeps its state. The static selectedTab picks which page onCreateView adds first,
 * and selectTab later updates it. The screen orientation sets the dialog style in onCreate and the
 * window size and gravity in onStart. The filter button writes static fields on
 * SimulateClickPlansFilterDialog before it shows that dialog.
 */
package com.cydator.dialog

import android.app.DialogFragment
import android.app.Fragment
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.cydator.floatpanel.FloatPanelManager
import com.cydator.remoteplans.RemotePlansFragment
import com.cydator.remoteplans.ReviewPlansFragment
import com.cydator.toast.UiHelper
import com.cydator.toast.UiHelper.setOnClick

class SimulateClickPlansDialog : DialogFragment() {

    companion object {
        /**
         * This is a static field shared by every instance, so reopening the dialog returns to the
         * last selected tab; onCreateView only loads a page when it is 0 or 1.
         */
        @JvmField
        var selectedTab = 0
    }

    /**
     * The lazy delegate builds one instance, which both onCreateView and switchFragment reuse.
     * When the page reports visible, the single title view shows and the tab strip hides, and the
     * reverse when it is not visible. Its dismiss request closes this whole dialog.
     */
    val tab1Fragment by lazy {
        RemotePlansFragment().apply {
            visibilityCallback = object : RemotePlansFragment.VisibilityCallback {
                override fun onVisibilityChanged(visible: Boolean) {
                    planTextView?.visibility = if (visible) View.VISIBLE else View.GONE
                    planTabLayout?.visibility = if (visible) View.GONE else View.VISIBLE
                }

            }
            dismissCallback = object : RemotePlansFragment.DismissCallback {
                override fun onDismiss() {
                    dismissAllowingStateLoss()
                }

            }
        }
    }
    /**
     * The review page can switch tabs itself by passing a position back to selectTab.
     */
    val tab2Fragment by lazy {
        ReviewPlansFragment().apply {
            tabSelectCallback = object : ReviewPlansFragment.TabSelectCallback {
                override fun onTabSelected(position: Int) {
                    selectTab(position)
                }

            }
        }
    }
    var planTabLayout: LinearLayout? = null
    var planTextView: View? = null
    lateinit var tab1: TextView
    lateinit var tab2: TextView
    /**
     * The filter button passes this value to the filter dialog as its preselected filter.
     */
    var filterState = 0

    fun isPortrait(): Boolean {
        return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Portrait uses the bottom-sheet style and landscape uses the right-side style, which
        // matches the gravity chosen in onStart.
        val style = if (isPortrait()) {
            UiHelper.resolver.getStyleId("GameHelperBottomDialogStyle")
        } else {
            UiHelper.resolver.getStyleId("GameHelperRightDialogStyle")
        }
        setStyle(STYLE_NO_TITLE, style)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Touching outside the window closes the dialog, the same as the back button.
        dialog.setCanceledOnTouchOutside(true)
        // 加载对话框布局
        val view =
            UiHelper.inflateLayoutView("gamehelper_simulate_click_remote_plans_dialog")
        // 初始化标签视图
        tab1 = UiHelper.findWidgetView(view, "gamehelper_simulate_click_remote_plan_tab") as TextView
        tab1.setOnClickListener { selectTab(0) }
        tab2 = UiHelper.findWidgetView(
            view,
            "gamehelper_simulate_click_remote_verify_tab",
        ) as TextView
        tab2.setOnClickListener(ReviewTabClickListener(this))
        planTabLayout =
            UiHelper.findChildWidget("gamehelper_simulate_click_remote_plan_tab_ll", view) as LinearLayout
        planTextView = UiHelper.findChildWidget("gamehelper_simulate_click_remote_plan_tv", view)
        // 返回按钮
        UiHelper.findChildWidget("gamehelper_simulate_click_remote_plan_back", view).setOnClick {
            dismissAllowingStateLoss()
        }
        // 过滤按钮
        UiHelper.findChildWidget(
            widgetView = view,
            id = "gamehelper_simulate_click_remote_plan_filter",
        ).setOnClick {
            val fragmentManager = activity.fragmentManager
            // The filter dialog's inputs and callbacks are static, so they are set before it is
            // shown. A chosen filter reloads both pages through FilterSelectedLambda.
            SimulateClickPlansFilterDialog.selectedFilter = filterState
            // Cancelling the filter only reloads the first page.
            SimulateClickPlansFilterDialog.onCancel = {
                tab1Fragment.loadLatestExternalData()
            }
            SimulateClickPlansFilterDialog.onFilterSelected = FilterSelectedLambda(this)
            val filterDialog = SimulateClickPlansFilterDialog()
            // This size ratio is set on the new dialog instance, not through the static fields.
            filterDialog.sizeRatio = 0.75
            filterDialog.show(fragmentManager, "gm_simulate_click_plans_filter_dialog")
        }


        // 设置初始标签
        if (selectedTab == 1) {
            planTextView?.visibility = View.GONE
            planTabLayout?.visibility = View.VISIBLE
        }
        // 根据选中的标签加载对应页面
        when (selectedTab) {
            0 -> {
                // currentFragment must be set here because switchFragment hides it first, and
                // reading it before it is set throws an exception.
                currentFragment = tab1Fragment
                childFragmentManager.beginTransaction().apply {
                    add(UiHelper.getIdResId("gamehelper_simulate_click_remote_fragmentContainer"), tab1Fragment)
                    commit()
                }
                tab1.setTextColor(Color.parseColor("#00BCC6"))
                tab2.setTextColor(Color.parseColor("#283847"))
            }

            1 -> {
                currentFragment = tab2Fragment
                childFragmentManager.beginTransaction().apply {
                    add(UiHelper.getIdResId("gamehelper_simulate_click_remote_fragmentContainer"), tab2Fragment)
                    commit()
                }
                tab1.setTextColor(Color.parseColor("#283847"))
                tab2.setTextColor(Color.parseColor("#00BCC6"))
            }
        }
        return view
    }

    lateinit var currentFragment: Fragment
    fun selectTab(position: Int) {
        // The early return avoids hiding and then showing the same fragment and resending the tab
        // colours.
        if (selectedTab == position) return
        selectedTab = position
        FloatPanelManager.pendingCount = position
        // Any position other than 0 falls into the else branch and selects the review page.
        when (selectedTab) {
            0 -> {
                switchFragment(tab1Fragment)
                tab1.setTextColor(Color.parseColor("#00BCC6"))
                tab2.setTextColor(Color.parseColor("#283847"))
            }

            else -> {
                switchFragment(tab2Fragment)
                tab1.setTextColor(Color.parseColor("#283847"))
                tab2.setTextColor(Color.parseColor("#00BCC6"))
            }
        }
    }

    fun switchFragment(targetFragment: Fragment) {
        val transaction = childFragmentManager.beginTransaction()
        // A fragment that was already added is only shown, so its state is kept and it is never
        // added to the container twice.
        if (targetFragment.isAdded) {
            // 已经添加过，直接显示
            transaction.hide(currentFragment).show(targetFragment)
        } else {
            // 第一次添加
            transaction.hide(currentFragment).add(
                UiHelper.getIdResId("gamehelper_simulate_click_remote_fragmentContainer"),
                targetFragment,
            )
        }
        transaction.commit()
        // The fragment is recorded after the commit so that the next switch hides the page that is
        // now visible.
        currentFragment = targetFragment
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            val params = attributes
            // For example, a portrait screen that is 2340 pixels tall gets a full-width window
            // that is (2340 × 0.52) = 1216 pixels tall at the bottom. A landscape screen that is
            // 2340 pixels wide gets a full-height window that is 1053 pixels wide at the end edge.
            params.width = if (isPortrait()) {
                WindowManager.LayoutParams.MATCH_PARENT
            } else {
                (resources.displayMetrics.widthPixels * 0.45).toInt()
            }
            params.height = if (isPortrait()) {
                (resources.displayMetrics.heightPixels * 0.52).toInt()
            } else {
                WindowManager.LayoutParams.MATCH_PARENT
            }
            params.gravity = if (isPortrait()) {
                Gravity.BOTTOM
            } else {
                Gravity.END
            }
            // The changed params are assigned back so that the window applies them.
            attributes = params
        }
    }
}
