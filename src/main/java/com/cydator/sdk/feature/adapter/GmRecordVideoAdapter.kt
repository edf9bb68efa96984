/*
 * Binds each GmVideoModel to a row inflated by layout name, setting its file name and a cover
 * bitmap. The cover is made once per video id by ThumbnailUtils and reused on later binds.
 * removeCacheOnDelete drops a deleted video's bitmap, so the map stops holding it.
 */
package com.cydator.sdk.feature.adapter

import android.content.Context
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.cydator.sdk.feature.model.GmVideoModel
import com.cydator.toast.UiHelper
import java.io.File

/** The recorded videos, a row each: the video's first frame (kept by the video's id) and its file name. */
class GmRecordVideoAdapter(context: Context) : ArrayAdapter<GmVideoModel>(context, 0) {
    /**
     * Keyed by video id and filled lazily in getView; entries leave only through
     * removeCacheOnDelete.
     */
    private val covers = HashMap<String?, Bitmap?>()

    fun removeCacheOnDelete(id: String?) {
        covers.remove(id)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused as it is, and every field is set again below.
        val view = convertView ?: UiHelper.inflateLayoutToParent("gamehelper_record_video_item", parent, false)
        val video = getItem(position)!!
        (UiHelper.findWidgetView(view, "gamehelper_record_video_item_name") as TextView).text = File(video.filePath).name
        // Uses containsKey rather than a null check, so a video whose thumbnail came back null is
        // stored as null and not retried on every bind.
        if (!covers.containsKey(video.id)) {
            covers[video.id] = ThumbnailUtils.createVideoThumbnail(video.filePath, MediaStore.Images.Thumbnails.MINI_KIND)
        }
        (UiHelper.findWidgetView(view, "gamehelper_record_video_item_cover") as ImageView).setImageBitmap(covers[video.id])
        return view
    }
}
