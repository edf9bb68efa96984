/*
 * Bottom dialog that lists locally saved click records through a RecordItemAdapter, while it
 * fetches published plans from the server and hands them, decrypted, to the same adapter. It
 * switches between an empty state and the list, may show an entry to the remote plans panel, and
 * opens SimulateClickTypeDialog from the create button. isFromRemote must be set before
 * setupViews, because the adapter receives it and it decides the scroll to top. panelListener is
 * shared with SimulateClickTypeDialog and is told about dismissal unless dismissNotified is true.
 */
package com.cydator.dialog

import android.animation.ValueAnimator
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.google.gson.Gson
import com.cydator.callback.NetCallback
import com.cydator.config.ConfigHolder
import com.cydator.util.AesCipher
import com.cydator.dialog2.PluginDialogFragment
import com.cydator.floatpanel.FloatPanelManager
import com.cydator.listener.RecordListChangeListener
import com.cydator.recordcore.SpaceLinkerConfigStore
import com.cydator.sdk.common.base.inerface.GmtBoxViewListener
import com.cydator.sdk.feature.adapter.RecordItemAdapter
import com.cydator.sdk.feature.http.HttpApi
import com.cydator.sdk.feature.model.GmResponseModel
import com.cydator.sdk.feature.model.GmResponseSimulateClickPublishPlansModel
import com.cydator.sdk.feature.model.GmSimulateClickPublishPlansModel
import com.cydator.sdk.feature.model.GmSimulateClickRecordBaseModel
import com.cydator.sdk.feature.model.GmSpaceLinkerConfig
import com.cydator.sdk.feature.utils.GmSpaceRuleSpUtils
import com.cydator.toast.UiHelper

class SimulateClickDialog : PluginDialogFragment() {
    companion object {
        /**
         * Static, so it outlives instances and must be assigned before the dialog is shown.
         */
        @JvmField
        var panelListener: GmtBoxViewListener? = null
    }

    override fun getLayoutName() = "gamehelper_click_bottom_dialog"

    @JvmField
    var isFromRemote: Boolean = false
    /**
     * Once true, onDismiss no longer calls panelListener.onPanelDismiss.
     */
    var dismissNotified: Boolean = false
    /**
     * Lazy, so activity is read on first use after attach. The same instance goes to the adapter
     * and is reset by the create button.
     */
    private val linkerConfig: GmSpaceLinkerConfig by lazy {
        SpaceLinkerConfigStore.getSpaceLinkerConfig(activity)
    }
    /**
     * Pulses from 1 up to 1.2 and back. It is shared with the adapter and cancelled in onDetach.
     */
    private val scaleAnimation = ValueAnimator.ofFloat(1f, 1.2f, 1f)

    override fun setupViews() {
        val recordList = GmSpaceRuleSpUtils.getAllRecordList()
        // The plan request is asynchronous. Its result reaches the adapter through
        // RecordPlansCallback and does not change the empty-state views.
        val ra = RecordItemAdapter(activity, UiHelper.layoutId("gamehelper_click_record_item"), recordList, scaleAnimation, isFromRemote)
        // 向服务端请求发布方案列表
        HttpApi.getSimulateClickPublishPlans(
            GmSimulateClickPublishPlansModel.create(activity),
            RecordPlansCallback(ra)
        )

        // 获取界面控件引用
        ConfigHolder.config?.file?.let {
            (UiHelper.findChildWidget("gamehelper_autoclick_brand", rootView) as ImageView).setImageBitmap(BitmapFactory.decodeFile(it.path))
        }
        val ivEmpty = UiHelper.findChildWidget("img_empty", rootView) as ImageView
        val tvEmpty = UiHelper.findChildWidget("tv_text", rootView) as TextView
        UiHelper.findChildWidget("guide", rootView).setOnClickListener(GuideClickListener(this))

        val remotePlansPanelEntrance = UiHelper.findChildWidget("gamehelper_remote_plans_panle_entrance_ll", rootView)
        // Shown only when remotePlansEnabled is exactly 1; a null config hides it.
        remotePlansPanelEntrance.visibility = if (ConfigHolder.config?.remotePlansEnabled == 1) View.VISIBLE else View.GONE
        UiHelper.setOnClick(remotePlansPanelEntrance) {
            // The dialog is dismissed before the remote plans panel opens with FloatPanelManager's
            // pending count.
            dismissAllowingStateLoss()
            FloatPanelManager.showRemotePlansDialog(activity, FloatPanelManager.pendingCount)
        }

        // 列表控件
        val rv = UiHelper.findChildWidget("rv_record", rootView) as ListView
        // The footer is added before the adapter is set further down, which ListView required on
        // older platform versions.
        if (ConfigHolder.config?.remotePlansEnabled == 1) {
            val footerView = UiHelper.inflateLayoutView("gamehelper_remote_plans_panel_entrance_footer").apply {
                UiHelper.setOnClick(UiHelper.findWidgetView(this, "gamehelper_remote_plans_panle_entrance_footer_ll")) {
                    dismissAllowingStateLoss()
                    FloatPanelManager.showRemotePlansDialog(activity, FloatPanelManager.pendingCount)
                }
            }
            rv.addFooterView(footerView)
        }
        // 创建按钮
        UiHelper.setOnClick(UiHelper.findChildWidget("create", rootView)) {
            // The config is marked unsaved and the type dialog's static hooks are filled before it
            // is shown.
            linkerConfig.isSaved = false
            SimulateClickTypeDialog.onDismissCallback = DismissLambda(this)

            SimulateClickTypeDialog.boxViewListener = panelListener
            SimulateClickTypeDialog().show(activity.fragmentManager,"gm_simulate_click_type_dialog")
        }


        // 根据列表有无数据 做特别处理
        if (recordList.isNotEmpty()) {
            ivEmpty.visibility = View.GONE
            tvEmpty.visibility = View.GONE
            rv.visibility = View.VISIBLE
            // With records present, the top entrance is hidden even when enabled. The footer, if
            // added, still reaches the panel.
            remotePlansPanelEntrance.visibility = View.GONE
            ra.notifyDataSetChanged()
        } else {
            ivEmpty.visibility = View.VISIBLE
            tvEmpty.visibility = View.VISIBLE
            if (ConfigHolder.config?.remotePlansEnabled == 1) {
                remotePlansPanelEntrance.visibility = View.VISIBLE
            }
            rv.visibility = View.GONE
        }
        rv.adapter = ra
        // 设置回调接口
        ra.setConfig(linkerConfig)
        // Later list changes reapply the same empty or non-empty visibility rules through
        // RecordListCallback.
        ra.setCallBack(
            RecordListCallback(ivEmpty, tvEmpty, rv, remotePlansPanelEntrance, this)
        )
        Log.d("dqs", ">>>>>>>>>>>>>>>>>isFromRemote ${isFromRemote}")
        if (isFromRemote) {
            // Posting delays the scroll until the list has laid out.
            rv.post( ScrollToTopRunnable(rv) )

        }
    }

    override fun onDetach() {
        super.onDetach()
        // Stops the shared animator so it does not keep running after detach.
        scaleAnimation.cancel()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        if (!dismissNotified) {
            panelListener?.onPanelDismiss()
        }
    }




    /**
     * Mirrors the visibility switch in setupViews. In the empty state, the entrance is shown only
     * when remotePlansEnabled is 1, and otherwise its visibility is left as it was.
     */
    class RecordListCallback(val ivEmpty: ImageView, val tvEmpty: TextView, val lvRecordList: ListView, val remotePlansPanelEntrance: View, val owner: SimulateClickDialog) :
        RecordListChangeListener {
        override fun callBack(ruleList: ArrayList<GmSimulateClickRecordBaseModel>) {
            if (ruleList.isNotEmpty()) {
                ivEmpty.visibility = View.GONE
                tvEmpty.visibility = View.GONE
                lvRecordList.visibility = View.VISIBLE
                remotePlansPanelEntrance.visibility = View.GONE
            } else {
                ivEmpty.visibility = View.VISIBLE
                tvEmpty.visibility = View.VISIBLE
                lvRecordList.visibility = View.GONE
                if (ConfigHolder.config?.remotePlansEnabled == 1) {
                    remotePlansPanelEntrance.visibility = View.VISIBLE
                }
            }
        }
    }

    class RecordPlansCallback(private val ra: RecordItemAdapter) : NetCallback<Any?> {
        /**
         * Network errors are ignored, so the adapter keeps whatever publish plans it already had.
         */
        override fun onNetException(ex: Exception?) {
        }

        override fun onResult(respObj: Any?) {
            // A null response or null data leaves the adapter unchanged. Otherwise the data is
            // decrypted with AesCipher and parsed by Gson as a JSON array of plan models.
            val resp = respObj as GmResponseModel?
            Log.d("dqs", ">>>>>>>>>>> ${resp?.data}")
            resp?.data?.let { data ->
                val rdr = AesCipher.decrypt(data, "YOUR_PLAN_DATA_KEY")
                Log.d("dqs", ">>>>>>>>>>> $rdr")
                val ms = Gson().fromJson(rdr, Array<GmResponseSimulateClickPublishPlansModel>::class.java)
                ra.setPublishPlans(ms.toList())
            }
        }
    }

}
