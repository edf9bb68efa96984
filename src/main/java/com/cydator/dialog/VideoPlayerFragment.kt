/*
 * Plays the video file named by the shared videoModel in a full-screen dialog with seek bar, time
 * labels, play/pause, mute, replay and back controls. onCreateView inflates the layout and wires
 * each control to a listener object holding this fragment. Two main-thread handlers carry state:
 * progressHandler gets progressMsg while playing, and stateHandler gets hideMsg. pausePlayback and
 * startPlayback keep the VideoView, the progress messages and the status icon in step, and the
 * lifecycle methods use them to pause in onPause, resume at the saved position later, and clear
 * both handlers when the view goes away.
 */
package com.cydator.dialog

import android.app.DialogFragment
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import com.cydator.resource.PluginHelper
import com.cydator.sdk.feature.model.GmVideoModel
import com.cydator.toast.UiHelper
import java.util.Formatter
import java.util.Locale

class VideoPlayerFragment : DialogFragment() {
    var rootView: View? = null
    /**
     * Starts as a plain main-thread handler; onCreateView replaces it with one whose callback is
     * VideoProgressCallback.
     */
    var progressHandler = Handler(Looper.getMainLooper())
    /**
     * Likewise replaced in onCreateView by a handler backed by HideControlsCallback.
     */
    var stateHandler = Handler(Looper.getMainLooper())

    var videoView: VideoView? = null
    var seekBar: SeekBar? = null
    var curTimeText: TextView? = null
    var totalTimeText: TextView? = null
    var statusIcon: ImageView? = null
    var mediaPlayer: MediaPlayer? = null

    var isMuted = false
    /**
     * Position in milliseconds, captured in onPause and restored in onResume.
     */
    var savedPosition = 0
    /**
     * Message codes: startPlayback sends progressMsg to progressHandler, and SeekBarListener sends
     * hideMsg to stateHandler with a delay.
     */
    val progressMsg = 1
    val hideMsg = 2
    /**
     * formatter appends into formatBuilder, so formatTime empties the builder before each call.
     */
    val formatBuilder = StringBuilder()
    val formatter = Formatter(formatBuilder, Locale.getDefault())
    /**
     * Lets onResume skip restarting on the first resume after creation.
     */
    var firstResume = true

    companion object {
        /**
         * Shared by every instance; if null when onCreateView runs, no player listeners and no
         * video path are set.
         */
        var videoModel: GmVideoModel? = null
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = PluginHelper.getInstance(activity)?.inflateLayout("gamehelper_float_video_record_play")

        // If the layout can't be inflated, null is returned before any view is set up; the handlers
        // then stay plain ones without callbacks.
        val root = rootView ?: return rootView

        progressHandler = Handler(Looper.getMainLooper(), VideoProgressCallback(this))

        // 初始化音频状态
        val audioIcon = UiHelper.findWidgetView(root, "float_video_record_play_audio_status") as ImageView
        audioIcon.setOnClickListener(AudioToggleClickListener(this, audioIcon))

        // 初始化进度容器
        val progressContainer = UiHelper.findWidgetView(root, "float_video_record_play_progress_fl") as FrameLayout
        stateHandler = Handler(Looper.getMainLooper(), HideControlsCallback(this, progressContainer))

        // 初始化操作按钮
        val replayButton = UiHelper.findWidgetView(root, "float_video_record_play_replay") as LinearLayout
        val replayLayout = UiHelper.findWidgetView(root, "float_video_record_play_replay_fl") as FrameLayout
        val playToggleBtn = UiHelper.findWidgetView(root, "float_video_record_play_progress_status") as ImageView

        playToggleBtn.setOnClickListener(PlaybackToggleListener(this))
        // Kept so pausePlayback and startPlayback can swap its start/stop drawable.
        statusIcon = playToggleBtn

        // 重播点击事件
        replayButton.setOnClickListener(ReplayClickListener(replayLayout, this))

        curTimeText = UiHelper.findWidgetView(root, "float_video_record_play_progress_curTime") as TextView
        totalTimeText = UiHelper.findWidgetView(root, "float_video_record_play_progress_totalTime") as TextView

        // 处理进度条
        val sb = UiHelper.findWidgetView(root, "float_video_record_play_progress_seekbar") as SeekBar
        sb.setOnSeekBarChangeListener(SeekBarListener(this))
        seekBar = sb

        (UiHelper.findWidgetView(root, "float_video_record_play_replay_back") as LinearLayout).setOnClickListener(DismissDialogClickListener(this))
        (UiHelper.findWidgetView(root, "float_video_record_play_replay_back_") as LinearLayout).setOnClickListener(DismissDialogClickListener(this))

        // 核心播放器处理
        val vv = UiHelper.findWidgetView(root, "float_video_record_play_videoview") as VideoView
        vv.setOnClickListener(ToggleVideoClickListener(this, progressContainer))

        videoView = vv
        // Completion, error, info and prepared listeners are attached only when a model exists.
        videoModel?.let {
            vv.setOnCompletionListener(VideoCompletionListener(this, vv, replayLayout, progressContainer))
            vv.setOnErrorListener(PlayerErrorListener(this, progressContainer, replayLayout))
            vv.setOnInfoListener(VideoInfoListener(vv, this))
            vv.setVideoPath(it.filePath)
            vv.setOnPreparedListener(VideoPreparedListener(this, vv))
        }

        return rootView
    }

    /**
     * Formats milliseconds as m:ss with hours only when nonzero, e.g. 3725000 gives 3725 s, 5 s, 2
     * min, 1 h, so "1:02:05", while 65000 gives "01:05".
     */
    fun formatTime(ms: Int): String {
        val totalSeconds = ms / 1000
        val seconds = totalSeconds % 60
        val minutes = (totalSeconds / 60) % 60
        val hours = totalSeconds / 3600
        // Without this reset each result would also contain every earlier one.
        formatBuilder.setLength(0)
        return if (hours > 0) formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
        else formatter.format("%02d:%02d", minutes, seconds).toString()
    }

    /**
     * Removing every progressHandler message stops progress updates before the video pauses and
     * the icon shows "start".
     */
    fun pausePlayback() {
        progressHandler.removeCallbacksAndMessages(null)
        videoView?.pause()
        statusIcon?.setImageDrawable(UiHelper.getDrawable("gamehelper_icon_start"))
    }

    /**
     * Queues one progressMsg right away and shows the "stop" icon.
     */
    fun startPlayback() {
        videoView?.start()
        progressHandler.sendEmptyMessage(progressMsg)
        statusIcon?.setImageDrawable(UiHelper.getDrawable("gamehelper_icon_stop"))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // 去除标题
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // requestFeature must come before the dialog gets its content view, which
        // super.onActivityCreated sets, so this order is required.
        super.onActivityCreated(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the player and empties both handlers so no queued message runs after the view is
        // destroyed.
        videoView?.stopPlayback()
        progressHandler.removeCallbacksAndMessages(null)
        stateHandler.removeCallbacksAndMessages(null)
    }

    override fun onPause() {
        super.onPause()
        pausePlayback()
        // Read after pausing, so it holds the position where playback stopped.
        savedPosition = videoView?.currentPosition ?: 0
    }

    override fun onResume() {
        super.onResume()
        // Later resumes restart playback and jump back to savedPosition.
        if (!firstResume) {
            startPlayback()
            videoView?.seekTo(savedPosition)
        }
        firstResume = false
    }

    override fun onStart() {
        super.onStart()
        // Makes the dialog window fill the screen with a transparent background and a 0.5 dim
        // behind it.
        dialog?.window?.apply {
            val params = attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            params.dimAmount = 0.5f
            setLayout(params.width, params.height)
            attributes = params
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        val size = Point()
        val wm = activity?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        wm?.defaultDisplay?.getSize(size)

        // On API 30 and above, status and navigation bars are hidden through
        // WindowInsetsController and reappear briefly on swipe.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            dialog.window?.decorView?.windowInsetsController?.apply {
                hide(WindowInsets.Type.statusBars())
                hide(WindowInsets.Type.navigationBars())
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            // Older versions get the same immersive full-screen effect through the legacy system
            // UI visibility flags.
            dialog.window?.decorView?.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    }
}
