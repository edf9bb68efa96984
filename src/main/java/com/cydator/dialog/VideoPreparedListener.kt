/*
 * Called once the media is prepared. It gives VideoPlayerFragment the MediaPlayer and the duration
 * in milliseconds, starts playback and schedules hideMsg.
 */
package com.cydator.dialog

import android.media.MediaPlayer
import android.widget.VideoView

/** The video is ready: the seek bar and total time take its length, it plays, controls hide after 3 s. */
class VideoPreparedListener(
    private val owner: VideoPlayerFragment,
    private val videoView: VideoView
) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer?) {
        owner.mediaPlayer = mp
        // seekBar and totalTimeText may be null, and their updates are then skipped.
        owner.seekBar?.max = videoView.duration
        owner.totalTimeText?.text = owner.formatTime(videoView.duration)
        owner.startPlayback()
        owner.stateHandler.sendEmptyMessageDelayed(owner.hideMsg, 3000)
    }
}
