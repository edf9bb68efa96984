/*
 * Loads the video list with a blocking repository call. It then posts ShowVideosRunnable with the
 * result, the list views and the adapter to the main looper, because views may only be changed on
 * the UI thread.
 */
package com.cydator.dialog

import android.os.Handler
import android.os.Looper
import android.widget.LinearLayout
import android.widget.ListView
import com.cydator.netcallback.VideoRepository
import com.cydator.sdk.feature.adapter.GmRecordVideoAdapter

/** 后台线程加载视频列表，完成后回主线程更新适配器 */
class VideoListLoader(
    private val emptyView: LinearLayout,
    private val listView: ListView,
    private val videoAdapter: GmRecordVideoAdapter
) : Runnable {
    override fun run() {
        val videos = VideoRepository.loadVideos()
        Handler(Looper.getMainLooper()).post(ShowVideosRunnable(videos, emptyView, listView, videoAdapter))
    }
}
