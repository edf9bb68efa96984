/*
 * Shows the details of one remote simulate-click plan, read from the static plan field, as a
 * bottom sheet in portrait or a right-hand panel in landscape. onCreate picks the style.
 * onCreateView fills the author, title, description and resolution, sizes the cover to 16:9 and
 * starts a background cover download. onStart then sizes and anchors the window. Vote clicks go
 * through submitVote, which either sends an operate request with a PlanVoteCallback or shows a
 * toast, and updateVoteState recolours the good and bad buttons for a given state.
 */
package com.cydator.dialog

import android.app.DialogFragment
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.cydator.recordcore.DisplayUtils
import com.cydator.recordcore.MathUtils
import com.cydator.sdk.feature.http.HttpApi
import com.cydator.sdk.feature.model.GmResponseRemoteSimulateClickPlanModel
import com.cydator.sdk.feature.model.GmSimulateClickRemotePlanOperateModel
import com.cydator.toast.UiHelper

class SimulateClickPlanDetailDialog : DialogFragment() {
    /**
     * These are bound in onCreateView, so calling updateVoteState before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var goodIv:ImageView
    lateinit var goodTv:TextView
    lateinit var badIv:ImageView
    lateinit var badTv:TextView
    companion object {
        /**
         * Shared by every instance and must be set before the dialog is shown; when it is null,
         * the texts stay empty and the vote state starts at 0.
         */
        @JvmField
        var plan: GmResponseRemoteSimulateClickPlanModel? = null

        @JvmStatic
        fun submitVote(dialog: SimulateClickPlanDetailDialog, originVote: Int, selectState: Int): Boolean {
            val voteText=
                when(originVote){
                    0 -> "使用过该方案后才可点击~"
                    1 -> {
                        HttpApi.doSimulateClickRemotePlanOperate(
                            GmSimulateClickRemotePlanOperateModel.create(dialog.activity).apply {
                                id = plan?.id
                                // A selectState of 0 maps to operate type 2; any other value maps
                                // to type 3.
                                type = if (selectState == 0) 2 else 3
                            },
                            PlanVoteCallback(dialog,selectState))
                        return true
                    }
                    else -> "您已经点过好用或不好用了~"
                }
            UiHelper.showToastWithGravity(voteText,Toast.LENGTH_SHORT,1)
            return false
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        dialog.setCanceledOnTouchOutside(true)

        val view = UiHelper.inflateLayoutView("gamehelper_simulate_click_plan_detail_dialog")
        UiHelper.findViewByName("gamehelper_simulate_click_plan_detail_back", view).setOnClickListener { dismissAllowingStateLoss() }

        val resolutionTipView = UiHelper.findViewByName("gamehelper_simulate_click_plan_detail_resolution_tip", view)

        (UiHelper.findViewByName("gamehelper_simulate_click_plan_detail_author", view) as TextView).apply {
            text = plan?.author ?: ""
        }
        (UiHelper.findViewByName("gamehelper_simulate_click_plan_detail_title", view) as TextView).apply {
            text = plan?.title ?: ""
        }

        val sw = DisplayUtils.getScreenWidth(activity)
        val sh = DisplayUtils.getScreenHeight(activity)

        // Expected as width*height, for example "2400*1080". An empty string or any other shape
        // skips the ratio check, and the resolution text keeps its layout value.
        val resolution = plan?.resolution ?: ""


        Log.d("dqs", ">>>>>>>>>> resolution ${plan?.resolution}")
        if(resolution.isNotEmpty()){
            val infoArr =resolution.split("*")
            if(infoArr.size == 2){
                try{
                    val w=infoArr[0].toInt()
                    val h=infoArr[1].toInt()

                    // Both sizes are reduced by their greatest common divisor. A 2400*1080 plan
                    // gives 20:9 and a 1920x1080 screen gives 16:9, so the tip is shown and the
                    // text reads "2400*1080（20:9）".
                    val gcdP = MathUtils.gcd(w,h)
                    val gcdS =MathUtils.gcd(sw,sh)

                    // compare the reduced aspect ratios of the plan and the screen
                    if(w / gcdP != sw / gcdS || h / gcdP != sh / gcdS){
                        // The tip is only ever made visible here and never hidden, so its default
                        // visibility comes from the layout.
                        resolutionTipView.visibility = View.VISIBLE
                    }

                    (UiHelper.findViewByName("gamehelper_simulate_click_plan_detail_resolution", view) as TextView).apply {
                        text = "${resolution}（${w/gcdP}:${h/gcdP}）"
                    }
                } catch(e: java.lang.Exception) {
                    // A non-numeric side makes toInt throw; the error is logged, and neither the
                    // tip nor the resolution text is updated.
                    Log.d("dqs", ">>>>>>>>>>>> 格式化错误")
                }
            }
        }


        (UiHelper.findViewByName("gamehelper_simulate_click_plan_detail_desc", view) as TextView).apply {
            text = plan?.described ?: ""
        }

        val coverIv = UiHelper.findViewByName("gamehelper_simulate_click_plan_detail_cover", view) as ImageView

        // Deferred with post so it runs after layout, when the width is measured. A 1080-pixel
        // wide cover gets a height of 607, because integer division drops the .5.
        coverIv.post {
            val lp = coverIv.layoutParams
            lp.height = coverIv.width * 9 / 16
            coverIv.layoutParams=lp
        }

        UiHelper.setOnClick(coverIv, GalleryPreviewClick(this))

        goodIv = UiHelper.findViewByName("gamehelper_simulate_click_plan_detail_good_iv", view) as ImageView
        goodTv = UiHelper.findViewByName("gamehelper_simulate_click_plan_detail_good_tv", view) as TextView
        badIv = UiHelper.findViewByName("gamehelper_simulate_click_plan_detail_bad_iv", view) as ImageView
        badTv = UiHelper.findViewByName("gamehelper_simulate_click_plan_detail_bad_tv", view) as TextView

        // A missing plan or status shows both buttons unselected.
        updateVoteState(plan?.useStatus ?: 0)

        UiHelper.setOnClick(UiHelper.findViewByName("gamehelper_simulate_click_plan_detail_good", view), GoodVoteClick(this))

        UiHelper.setOnClick(UiHelper.findViewByName("gamehelper_simulate_click_plan_detail_bad", view), BadVoteClick(this))

        Log.d("dqs", ">>>>>>>>>>>>>>>详情封面 ${plan?.cover}")

        if((plan?.cover?:"").isNotEmpty()) {
            // The download blocks, so it runs off the main thread and posts the cover back. Any
            // failure is swallowed and the cover stays empty.
            Thread(CoverDownloader(this, coverIv)).start()
        }

        return view
    }

    var coverBitmap: Bitmap?=null

    /**
     * States 0 and 1 both show both buttons unselected, 2 highlights good and 3 highlights bad.
     * Any other value leaves the current icons and colours as they are.
     */
    fun updateVoteState(voteState:Int){
        when(voteState){
            1 -> {
                goodIv.setImageDrawable(UiHelper.getDrawable("gamehelper_icon_remote_plan_good_unselect"))
                goodTv.setTextColor(Color.parseColor("#FF708082"))
                badIv.setImageDrawable(UiHelper.getDrawable("gamehelper_icon_remote_plan_bad_unselect"))
                badTv.setTextColor(Color.parseColor("#FF708082"))
            }
            2 -> {
                goodIv.setImageDrawable(UiHelper.getDrawable("gamehelper_icon_remote_plan_good_select"))
                goodTv.setTextColor(Color.parseColor("#FF07ACB5"))
                badIv.setImageDrawable(UiHelper.getDrawable("gamehelper_icon_remote_plan_bad_unselect"))
                badTv.setTextColor(Color.parseColor("#FF708082"))
            }
            3 -> {
                goodIv.setImageDrawable(UiHelper.getDrawable("gamehelper_icon_remote_plan_good_unselect"))
                goodTv.setTextColor(Color.parseColor("#FF708082"))
                badIv.setImageDrawable(UiHelper.getDrawable("gamehelper_icon_remote_plan_bad_select"))
                badTv.setTextColor(Color.parseColor("#FF07ACB5"))
            }
            0 -> {
                goodIv.setImageDrawable(UiHelper.getDrawable("gamehelper_icon_remote_plan_good_unselect"))
                goodTv.setTextColor(Color.parseColor("#FF708082"))
                badIv.setImageDrawable(UiHelper.getDrawable("gamehelper_icon_remote_plan_bad_unselect"))
                badTv.setTextColor(Color.parseColor("#FF708082"))
            }
        }
    }

    fun isPortrait(): Boolean {
        // Reads the current configuration, so it reflects the orientation at the moment of each
        // call.
        return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is built, and onCreate comes before that; the
        // orientation here picks between the bottom style and the right-hand style.
        setStyle(STYLE_NO_TITLE, UiHelper.resolver.getStyleId(if (isPortrait()) "GameHelperBottomDialogStyle" else "GameHelperRightDialogStyle"))
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        if (window != null) {
            val params = window.attributes
            // In portrait the window is full width and 52% of the screen height, anchored at the
            // bottom, so a 1080x2400 screen gives a 1248-pixel tall sheet. In landscape it is 45%
            // of the width and full height, anchored at the end edge.
            params.width = if (isPortrait()) ViewGroup.LayoutParams.MATCH_PARENT else (resources.displayMetrics.widthPixels*0.45).toInt()
            params.height = if (isPortrait()) (resources.displayMetrics.heightPixels*0.52).toInt() else ViewGroup.LayoutParams.MATCH_PARENT
            params.gravity = if (isPortrait()) Gravity.BOTTOM else Gravity.END
            window.attributes = params
        }
    }
}
