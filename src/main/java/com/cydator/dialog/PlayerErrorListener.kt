/*
 * Handles a media player error by pausing playback through the fragment and replacing the progress
 * layout with the status layout.
 */
package com.cydator.dialog

import android.media.MediaPlayer
import android.view.View
import android.widget.FrameLayout

/** 播放错误监听：隐藏进度条并显示播放状态页 */
class PlayerErrorListener(
    private val owner: VideoPlayerFragment,
    private val progressLayout: FrameLayout,
    private val playerStatusLayout: FrameLayout
) : MediaPlayer.OnErrorListener {
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        owner.pausePlayback()
        progressLayout.visibility = View.INVISIBLE
        playerStatusLayout.visibility = View.VISIBLE
        // Returning true marks the error as handled, so the player does not go on to call its
        // completion listener.
        return true
    }
}
