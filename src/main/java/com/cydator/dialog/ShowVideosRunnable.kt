/*
 * Replaces the adapter's content with the loaded list and toggles the two views, so exactly one of
 * the empty view and the list is visible.
 */
package com.cydator.dialog

import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import com.cydator.sdk.feature.adapter.GmRecordVideoAdapter
import com.cydator.sdk.feature.model.GmVideoModel

/** On the main thread: shows the loaded videos in the list, or the empty view when there are none. */
class ShowVideosRunnable(
    private val videos: List<GmVideoModel>,
    private val emptyView: LinearLayout,
    private val listView: ListView,
    private val videoAdapter: GmRecordVideoAdapter
) : Runnable {
    override fun run() {
        // Clearing comes before addAll, so running twice with the same list shows each video once,
        // not twice.
        videoAdapter.clear()
        videoAdapter.addAll(videos)
        emptyView.visibility = if (videos.isEmpty()) View.VISIBLE else View.GONE
        listView.visibility = if (videos.isEmpty()) View.GONE else View.VISIBLE
    }
}
