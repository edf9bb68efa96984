/*
 * Pauses the player while the user drags the seek bar and resumes from the released position
 * afterwards.
 */
package com.cydator.dialog

import android.widget.SeekBar

class SeekBarListener(private val host: VideoPlayerFragment) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        this.host.pausePlayback()
        // Drops every pending stateHandler message, including a delayed hideMsg.
        this.host.stateHandler.removeCallbacksAndMessages(null)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // A null seek bar seeks to 0.
        this.host.videoView?.seekTo(seekBar?.progress ?: 0)
        this.host.startPlayback()
        // Re-arms hideMsg for 3000 ms after release.
        this.host.stateHandler.sendEmptyMessageDelayed(this.host.hideMsg, 3000)
    }
}
