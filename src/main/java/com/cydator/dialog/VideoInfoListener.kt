/*
 * Set on the player so that the cover background stays until the first real frame is drawn.
 */
package com.cydator.dialog

import android.media.MediaPlayer
import android.widget.VideoView

/** Once the first frame is drawn, the video view's cover background is taken away. */
class VideoInfoListener(
    private val videoView: VideoView,
    private val owner: VideoPlayerFragment
) : MediaPlayer.OnInfoListener {
    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            videoView.background = null
        }
        // Returning false reports the info as not handled, so other handling of it still runs.
        return false
    }
}
