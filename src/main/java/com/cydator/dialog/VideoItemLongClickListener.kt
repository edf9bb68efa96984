/*
 * Handles a long press on a video list item by asking for confirmation in a TipDialog. On confirm,
 * the dialog runs DeleteVideoAction, which is given the pressed video, the adapter, the empty
 * view, the list and the activity.
 */
package com.cydator.dialog

import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import com.cydator.sdk.common.base.lifecycle.GmLifecycleUtils
import com.cydator.sdk.feature.adapter.GmRecordVideoAdapter
import com.cydator.sdk.feature.model.GmVideoModel

/** 视频列表项长按：弹出删除确认弹窗 */
class VideoItemLongClickListener(
    private val videoAdapter: GmRecordVideoAdapter,
    private val emptyView: LinearLayout,
    private val listView: ListView
) : AdapterView.OnItemLongClickListener {
    override fun onItemLongClick(parent: AdapterView<*>, view: View?, position: Int, id: Long): Boolean {
        val video = parent.getItemAtPosition(position) as GmVideoModel
        val activity = GmLifecycleUtils.getTopActivity()
        // The dialog is shown on the top activity's fragment manager. If there is no top activity,
        // nothing is shown, but the long press is still reported as consumed.
        activity?.fragmentManager?.let { fm ->
            TipDialog.builder.create(fm).apply {
                setContent("\u786e\u5b9a\u5220\u9664\u89c6\u9891?")
                setConfirmCallback(DeleteVideoAction(video, videoAdapter, emptyView, listView, activity))
            }.show()
        }
        return true
    }
}
