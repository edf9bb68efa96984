/*
 * Holds only the callback interface that reports an upload's URL or its failure message.
 */
package com.cydator.dialog

/** The cover upload's outcome, told on the upload's thread. */
object UploadDialog {
    interface UploadResultListener {
        fun onUploaded(url: String)

        fun onFailure(msg: String)
    }
}
