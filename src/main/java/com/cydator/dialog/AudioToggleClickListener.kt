package com.cydator.dialog

import android.view.View
import android.widget.ImageView
import com.cydator.toast.UiHelper

class AudioToggleClickListener(private val owner: VideoPlayerFragment, private val button: ImageView) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (owner.isMuted) {
            button.setImageDrawable(UiHelper.getDrawable("gamehelper_icon_open_audio"))
            owner.mediaPlayer?.setVolume(1f, 1f)
        } else {
            button.setImageDrawable(UiHelper.getDrawable("gamehelper_icon_close_audio"))
            owner.mediaPlayer?.setVolume(0f, 0f)
        }
        // The flag is flipped after the branch, so the branch sees the state before this click.
        owner.isMuted = !owner.isMuted
    }
}
