/*
 * Lists published plans inside SimulateClickPlansDialog. onCreateView builds the ListView and
 * adapter, then calls refresh. load sends the page, the fit filter and the review flag to HttpApi
 * and appends the returned page to plans. Scrolling to the end loads the next page while hasMore
 * is set. Tapping a row opens its detail dialog through a static field. The use button either
 * saves the plan locally after a ratio check (use) or tries it on the record bar (verify),
 * depending on review. Subclasses can override review, onRefused and usePlan.
 */
package com.cydator.remoteplans

import android.app.DialogFragment
import android.app.Fragment
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.cydator.callback.NetCallback
import com.cydator.dialog.DismissAfterCallback
import com.cydator.dialog.ResolutionTipDialog
import com.cydator.dialog.ReviewCodeInputDialog
import com.cydator.dialog.ShowReviewTabLambda
import com.cydator.dialog.SimulateClickPlanDetailDialog
import com.cydator.dialog.SimulateClickPlansDialog
import com.cydator.recordcore.DisplayUtils
import com.cydator.recordcore.RecordStore
import com.cydator.sdk.feature.floatview.GmSimulateClickRecordFloatBar
import com.cydator.sdk.feature.http.HttpApi
import com.cydator.sdk.feature.model.GmPathRecordList
import com.cydator.sdk.feature.model.GmResponseModel
import com.cydator.sdk.feature.model.GmResponseRemoteSimulateClickPlanModel
import com.cydator.sdk.feature.model.GmSimulateClickRemotePlanOperateModel
import com.cydator.sdk.feature.model.GmSimulateClickRemotePlansModel
import com.cydator.sdk.feature.utils.GmSpaceRuleSpUtils
import com.cydator.toast.UiHelper
import com.google.gson.Gson
import org.json.JSONObject

/**
 * The published plans, a page at a time (the next at the list's end), all or those fitting this
 * screen (selectedIndex 1). A plan opens its detail; "use" saves it among this device's plans.
 */
open class RemotePlansFragment : Fragment() {
    /**
     * Called after each page: false when the server marks the user as a reviewer, true otherwise.
     */
    interface VisibilityCallback {
        fun onVisibilityChanged(visible: Boolean)
    }

    interface DismissCallback {
        fun onDismiss()
    }

    var visibilityCallback: VisibilityCallback? = null
    var dismissCallback: DismissCallback? = null
    /**
     * Sent as the request's fit value; change it and then call refresh to reload.
     */
    var selectedIndex = 0
    /**
     * A 1-based page number; refresh resets it, and each scroll to the end increments it.
     */
    var page = 1
    /**
     * When true, the review entrance is hidden, requests ask for review plans, and the use button
     * verifies instead of using.
     */
    protected open val review = false
    val plans = ArrayList<GmResponseRemoteSimulateClickPlanModel>()
    /**
     * Cleared before each next-page load so that a burst of onScroll calls starts only one
     * request; the response sets it again.
     */
    private var hasMore = false
    private var adapter: PlanAdapter? = null
    private var empty: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = UiHelper.inflateLayoutView("gamehelper_simulate_click_remote_plans_list")
        val list = UiHelper.findWidgetView(view, "gamehelper_remote_plans_list") as ListView
        empty = UiHelper.findWidgetView(view, "gamehelper_remote_plans_empty") as TextView
        adapter = PlanAdapter().also { list.adapter = it }
        list.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(v: AbsListView, state: Int) {}

            override fun onScroll(v: AbsListView, first: Int, visible: Int, total: Int) {
                // total > 0 skips an empty list, and first + visible >= total means the last row
                // is on screen, as when rows 10 to 19 of 20 are visible.
                if (hasMore && total > 0 && first + visible >= total) {
                    hasMore = false
                    page++
                    load()
                }
            }
        })
        // The reviewers' entrance: a valid review code shows the review page.
        val reviewEntry = UiHelper.findWidgetView(view, "gamehelper_remote_plans_review_entry")
        reviewEntry.visibility = if (review) View.GONE else View.VISIBLE
        UiHelper.setOnClick(reviewEntry) {
            // The confirm action goes through a static field on the dialog class and needs the
            // parent to be a SimulateClickPlansDialog, or the cast throws.
            ReviewCodeInputDialog.onConfirm = ShowReviewTabLambda(parentFragment as SimulateClickPlansDialog)
            ReviewCodeInputDialog().show(activity.fragmentManager, "gm_simulate_click_review_code_dialog")
        }
        // Loads page 1 when the view is created.
        refresh()
        return view
    }

    /** Reloads from the first page (a page not yet shown loads when it is). */
    fun refresh() {
        page = 1
        // plans is cleared at once, but the adapter is only notified when a response reaches show.
        plans.clear()
        // Without an activity nothing loads, and the cleared list waits for the next refresh, such
        // as the one in onCreateView.
        if (activity != null) load()
    }

    /**
     * The same as refresh, under another name.
     */
    fun loadLatestExternalData() = refresh()

    private fun load() {
        val model = GmSimulateClickRemotePlansModel.create(activity).apply {
            page = this@RemotePlansFragment.page
            fit = selectedIndex
            review = this@RemotePlansFragment.review
        }
        HttpApi.getSimulateClickRemotePlans(model, object : NetCallback<Any?> {
            override fun onResult(t: Any?) {
                val response = t as GmResponseModel
                // A non-zero code goes to onRefused, and nothing is appended.
                if (response.code != 0) return onRefused(response)
                // A missing data string is read as an empty object, which gives no rows and a
                // hasMore of false.
                val data = JSONObject(response.data ?: "{}")
                visibilityCallback?.onVisibilityChanged(!data.optBoolean("reviewer"))
                // Gson parses the list as an array and appends it, so pages build up; a missing
                // list adds nothing.
                plans += Gson().fromJson(data.optJSONArray("list")?.toString() ?: "[]", Array<GmResponseRemoteSimulateClickPlanModel>::class.java)
                // Set only after the rows are added, which re-arms the scroll trigger for the next
                // page.
                hasMore = data.optBoolean("hasMore")
                show()
            }

            // On a network failure hasMore stays false, so scrolling won't retry; a refresh starts
            // again from page 1.
            override fun onNetException(e: Exception) = UiHelper.showMessage("网络异常，请稍后重试~", Toast.LENGTH_SHORT, Gravity.CENTER_HORIZONTAL)
        })
    }

    protected open fun onRefused(response: GmResponseModel) = UiHelper.showMessage(response.msg ?: "加载失败~", Toast.LENGTH_SHORT, Gravity.CENTER_HORIZONTAL)

    private fun show() {
        // The response can arrive after the view is gone, and then nothing is touched.
        if (view == null) return
        empty?.visibility = if (plans.isEmpty()) View.VISIBLE else View.GONE
        adapter?.notifyDataSetChanged()
    }

    /** Uses the plan, first warning when it was made on a screen of another ratio. */
    fun use(plan: GmResponseRemoteSimulateClickPlanModel) {
        // resolution is width*height text such as "1080*2400"; anything that doesn't split into
        // two integers skips the check.
        val parts = plan.resolution?.split("*")?.mapNotNull { it.toIntOrNull() }.orEmpty()
        val w = DisplayUtils.getScreenWidth(activity)
        val h = DisplayUtils.getScreenHeight(activity)
        // Compares ratios by cross-multiplying. A 1080*2400 plan on a 720*1600 screen gives
        // 1080*1600 = 1728000 and 2400*720 = 1728000, which are equal, so no warning is shown;
        // swapping width and height does warn.
        if (parts.size == 2 && parts[0] * h != parts[1] * w) {
            // The tip dialog receives its confirm action through a static field.
            ResolutionTipDialog.confirmCallback = { usePlan(plan) }
            ResolutionTipDialog().show(activity.fragmentManager, "gm_simulate_click_resolution_tip_dialog")
        } else {
            usePlan(plan)
        }
    }

    protected open fun usePlan(plan: GmResponseRemoteSimulateClickPlanModel) {
        // A plan without content is ignored silently.
        val record = GmSpaceRuleSpUtils.fromJson(plan.content ?: return)
        // The id is blanked before saving, so saveOrUpdatePathRecord gets the record without the
        // server's id.
        record.id = ""
        // The published title replaces the record's own name when there is one.
        record.name = plan.title ?: record.name
        GmSpaceRuleSpUtils.saveOrUpdatePathRecord(record)
        // Only a plan in state 0 is marked used, and only in memory; other states are left as they
        // are.
        if (plan.useStatus == 0) plan.useStatus = 1
        // Reports the use to the server as type 1 with no callback, so its result is not checked.
        HttpApi.doSimulateClickRemotePlanOperate(
            GmSimulateClickRemotePlanOperateModel.create(activity).apply {
                id = plan.id
                type = 1
            }, null
        )
        // Needs the parent to be a SimulateClickPlansDialog, as the review entrance does.
        DismissAfterCallback(parentFragment as SimulateClickPlansDialog, this).invoke()
    }

    /** A reviewer tries a plan on the record bar; closing the bar reopens the review page. */
    protected fun verify(plan: GmResponseRemoteSimulateClickPlanModel) {
        // Only a GmPathRecordList can be verified; any other content is ignored.
        val record = GmSpaceRuleSpUtils.fromJson(plan.content ?: return) as? GmPathRecordList ?: return
        record.isVerify = true
        // Made the current record before the bar is built.
        RecordStore.currentRecord = record
        // Kept in a local before the parent dialog is dismissed, since this fragment's activity
        // can be null after that.
        val activity = activity
        (parentFragment as DialogFragment).dismissAllowingStateLoss()
        GmSimulateClickRecordFloatBar.build(activity, true, false)
    }

    inner class PlanAdapter : BaseAdapter() {
        /**
         * Reads plans live, so appended rows appear once show calls notifyDataSetChanged.
         */
        override fun getCount() = plans.size

        override fun getItem(position: Int) = plans[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Rows are recycled, so the text and both click handlers are set again for each
            // position.
            val view = convertView ?: UiHelper.inflateLayoutView("gamehelper_remote_plan_item")
            val plan = plans[position]
            (UiHelper.findWidgetView(view, "gamehelper_remote_plan_item_title") as TextView).text = plan.title
            (UiHelper.findWidgetView(view, "gamehelper_remote_plan_item_author") as TextView).text = plan.author
            UiHelper.setOnClick(view) {
                // The detail dialog receives its plan through a static field set just before show.
                SimulateClickPlanDetailDialog.plan = plan
                SimulateClickPlanDetailDialog().show(activity.fragmentManager, "gm_simulate_click_plan_detail_dialog")
            }
            UiHelper.setOnClick(UiHelper.findWidgetView(view, "gamehelper_remote_plan_item_use")) {
                // review decides between trying the plan on the bar and saving it.
                if (review) verify(plan) else use(plan)
            }
            return view
        }
    }
}
