/*
 * Refreshes the player's seek bar and time label once a second: each progress message copies the
 * video position into them and queues the next message.
 */
package com.cydator.dialog

import android.os.Handler
import android.os.Message

class VideoProgressCallback(private val dialog: VideoPlayerFragment) : Handler.Callback {
    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == dialog.progressMsg) {
            // Without a video view, the position is taken as 0.
            val current = dialog.videoView?.currentPosition ?: 0
            dialog.seekBar?.progress = current
            dialog.curTimeText?.text = dialog.formatTime(current)
            dialog.progressHandler.sendEmptyMessageDelayed(dialog.progressMsg, 1000)
        }
        return true
    }
}
