/*
 * Provides two entry points for the recording feature. One lists the recorded MP4 files in
 * RecordGlobals.recordDir. The other starts picture-in-picture once the overlay permission is
 * held.
 */
package com.cydator.netcallback

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.cydator.recordcore.RecordGlobals
import com.cydator.recordcore.ScreenHost
import com.cydator.sdk.feature.model.GmVideoModel
import com.cydator.toast.UiHelper.showToastWithDuration
import java.io.File

/**
 * listFiles returns null when the folder is missing or unreadable, and loadVideos turns that into
 * an empty list.
 */
object VideoRepository {
    /** The recorded videos, the record folder's MP4 files, newest first. Reads the disk: not on the main thread. */
    @JvmStatic
    fun loadVideos(): List<GmVideoModel> =
        File(RecordGlobals.recordDir).listFiles { file -> file.name.endsWith(".mp4") }.orEmpty()
            .sortedByDescending { it.lastModified() }
            .map { file -> GmVideoModel().apply { id = file.name; filePath = file.path } }

    /**
     * Starts picture-in-picture: the game's view goes into a float window over other apps
     * (ScreenHost). That window needs the "display over other apps" permission; without it its
     * settings page opens instead.
     */
    @JvmStatic
    fun launch(activity: Activity) {
        // Before API 23 this permission is granted at install time, so the check only runs from M
        // on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
            // The package: URI opens this app's own settings page. The toast asks the user to
            // allow the permission and try again, and nothing else starts on this call.
            activity.startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName)))
            "请允许显示在其他应用上层后再开启画中画".showToastWithDuration()
            return
        }
        // A fresh ScreenHost is made on each launch, and its show registers its own lifecycle
        // callbacks.
        ScreenHost(activity).show()
    }
}
