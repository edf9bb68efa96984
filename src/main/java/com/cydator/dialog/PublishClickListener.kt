/*
 * Validates the publish form. When every field is filled and a cover file is cached, it shows an
 * in-progress message and uploads the cover on a new thread. PublishCallback receives the publish
 * model and the form inputs.
 */
package com.cydator.dialog

import android.net.Uri
import android.view.View
import android.widget.EditText
import com.cydator.recordcore.UploadTask
import com.cydator.sdk.feature.model.GmSimulateClickPlanPublishModel
import com.cydator.toast.UiHelper

/**
 * 发布点击监听器
 * 功能：验证表单并上传封面后发布方案
 */
class PublishClickListener(
    private val fragment: PublishPlanDialog,
    private val titleInput: EditText,
    private val authorInput: EditText,
    private val descInput: EditText
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val publishModel = GmSimulateClickPlanPublishModel.create(fragment.activity)
        val title = titleInput.text.trim()
        // The checks run in order: title, author, description, then cover file. Only the message
        // of the first failing check is shown, and a field that holds only whitespace fails its
        // check.
        val errorMsg = when {
            title.isBlank() -> "\u8bf7\u586b\u5199\u65b9\u6848\u6807\u9898~"
            authorInput.text.trim().isBlank() -> "\u8bf7\u586b\u5199\u65b9\u6848\u4f5c\u8005~"
            descInput.text.trim().isBlank() -> "\u8bf7\u586b\u5199\u65b9\u6848\u63cf\u8ff0~"
            fragment.cacheFile == null -> "\u8bf7\u4e0a\u4f20\u5c01\u9762~"
            else -> {
                UiHelper.showMessage("\u5c01\u9762\u4e0a\u4f20\u4e2d~", 0, 1)
                val activity = fragment.activity
                fragment.cacheFile?.let { file ->
                    Thread(
                        UploadTask(
                            activity,
                            Uri.fromFile(file),
                            PublishCallback(publishModel, titleInput, authorInput, descInput, fragment),
                            fragment.pendingText
                        )
                    ).start()
                }
                // Returning here keeps the upload path from reaching the message call below, which
                // only runs for a failed check.
                return
            }
        }
        UiHelper.showMessage(errorMsg, 0, 1)
    }
}
