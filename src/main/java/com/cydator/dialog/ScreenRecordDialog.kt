/*
 * Shows the screen-record panel and hands its work to other classes. A tap stores the chosen
 * GmVideoModel in VideoPlayerFragment's static videoModel and then shows the player. A long press
 * goes to VideoItemLongClickListener with the adapter, the empty view and the list.
 * VideoListLoader gets the same three objects and runs on a thread of its own. The record button
 * writes RecordSettings into ScreenCaptureFragment's static pendingConfig before it adds that
 * fragment.
 */
package com.cydator.dialog

import android.widget.LinearLayout
import android.widget.ListView
import com.cydator.dialog2.PluginDialogFragment
import com.cydator.recordcore.RecordSettings
import com.cydator.recordui.ScreenCaptureFragment
import com.cydator.sdk.feature.adapter.GmRecordVideoAdapter
import com.cydator.sdk.feature.floatview.GmRecordFloatBar
import com.cydator.toast.UiHelper
import kotlin.jvm.internal.Ref

/**
 * The screen-record panel: the recorded videos (a tap plays one, a long press deletes it) and
 * the record button, which closes the panel and starts recording through ScreenCaptureFragment.
 */
class ScreenRecordDialog : PluginDialogFragment() {
    override fun getLayoutName(): String = "gamehelper_screen_record_dialog"

    override fun setupViews() {
        val list = UiHelper.findWidgetView(rootView, "gamehelper_screen_record_list") as ListView
        val empty = UiHelper.findWidgetView(rootView, "gamehelper_screen_record_empty") as LinearLayout
        val videoAdapter = GmRecordVideoAdapter(activity)
        list.adapter = videoAdapter
        list.onItemLongClickListener = VideoItemLongClickListener(videoAdapter, empty, list)
        list.setOnItemClickListener { _, _, position, _ ->
            VideoPlayerFragment.videoModel = videoAdapter.getItem(position)
            VideoPlayerFragment().show(fragmentManager, "gm_video_player")
        }
        UiHelper.findWidgetView(rootView, "gamehelper_screen_record_start").setOnClickListener { startRecord() }
        Thread(VideoListLoader(empty, list, videoAdapter)).start()
    }

    private fun startRecord() {
        val host = activity
        // pendingConfig is a static that ScreenCaptureFragment reads, so it has to be written
        // before that fragment is added below.
        ScreenCaptureFragment.pendingConfig = RecordSettings(
            host, GmRecordFloatBar.RecordCallback(),
            Ref.IntRef().apply { element = 4_000_000 },
            Ref.IntRef().apply { element = 30 },
            Ref.IntRef().apply { element = 720 }
        )
        // commitAllowingStateLoss lets the add go through even after the host has saved its state.
        // The panel is dismissed only once the capture fragment is queued on the host's manager.
        host.fragmentManager.beginTransaction().add(ScreenCaptureFragment(), "gm_screen_capture").commitAllowingStateLoss()
        dismissAllowingStateLoss()
    }
}
