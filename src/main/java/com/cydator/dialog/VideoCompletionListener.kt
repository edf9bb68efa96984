package com.cydator.dialog

import android.media.MediaPlayer
import android.view.View
import android.widget.FrameLayout
import android.widget.VideoView

// Shows full progress and time, pauses playback, shows the status parent and hides the
// progress frame.
internal class VideoCompletionListener(
    private val host: VideoPlayerFragment,
    private val videoView: VideoView,
    private val playerStatusLlParent: FrameLayout,
    private val progressFl: FrameLayout
) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(player: MediaPlayer?) {
        // The VideoView duration is in milliseconds, so the bar and the time label both read as
        // finished.
        host.seekBar?.progress = videoView.duration
        host.curTimeText?.text = host.formatTime(videoView.duration)
        host.pausePlayback()
        playerStatusLlParent.visibility = View.VISIBLE
        // INVISIBLE keeps the frame's space, so the layout does not shift.
        progressFl.visibility = View.INVISIBLE
    }
}
