/*
 * Deletes a recorded video file and, only if that succeeds, removes its entry from the adapter and
 * its cache, switching to the empty view when the list is left empty; a toast reports the outcome
 * either way.
 */
package com.cydator.dialog

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView

import com.cydator.sdk.feature.adapter.GmRecordVideoAdapter
import com.cydator.sdk.feature.model.GmVideoModel
import com.cydator.log.Logger
import com.cydator.toast.UiHelper

import java.io.File

/**
 * 删除视频并更新UI的函数
 */
class DeleteVideoAction(
    private val model: GmVideoModel,
    private val adapter: GmRecordVideoAdapter?,
    private val emptyLayout: LinearLayout,
    private val listView: ListView,
    private val activity: Activity?
) : Function0<Unit> {
    override fun invoke() {
        try {
            val file = File(model.filePath)
            // File.delete returns false instead of throwing when the file cannot be removed, so
            // that case takes the failure branch and leaves the list untouched.
            val success = file.delete()
            val message: String
            if (success) {
                adapter!!.remove(model)
                // The cache entry is dropped by id before notifyDataSetChanged, so the redraw sees
                // both removals.
                adapter.removeCacheOnDelete(model.id)
                adapter.notifyDataSetChanged()

                // Check if empty and update UI visibility
                if (adapter.isEmpty) {
                    emptyLayout.visibility = View.VISIBLE
                    listView.visibility = View.GONE
                }
                // 显示删除结果
                message = "删除成功"
            } else {
                message = "删除失败"
            }
            UiHelper.showToast(message, activity)
        } catch (e: Exception) {
            UiHelper.showToast("删除失败", activity)
            // 记录错误日志
            Logger.log(Log.getStackTraceString(e))
        }
    }
}
