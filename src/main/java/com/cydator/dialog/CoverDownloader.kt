/*
 * Downloads the plan's cover image with a blocking GET, stores the decoded bitmap on the detail
 * dialog, and then posts SetCoverRunnable to the main looper so the image view is updated on the
 * UI thread. Any exception, such as a missing cover address or a timeout, is caught and only
 * logged.
 */
package com.cydator.dialog

import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import java.net.HttpURLConnection
import java.net.URL

/** 后台线程下载封面图，完成后回主线程显示 */
class CoverDownloader(
    private val fragment: SimulateClickPlanDetailDialog,
    private val coverView: ImageView
) : Runnable {
    override fun run() {
        try {
            val url = URL(SimulateClickPlanDetailDialog.plan?.cover)
            val conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = 2000
            conn.readTimeout = 2000
            conn.requestMethod = "GET"
            conn.connect()
            fragment.coverBitmap = conn.getInputStream().use { BitmapFactory.decodeStream(it) }
            conn.disconnect()
            Handler(Looper.getMainLooper()).post(SetCoverRunnable(fragment, coverView))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
