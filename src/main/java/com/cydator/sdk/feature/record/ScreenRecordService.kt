/*
 * Records the screen into an MP4 from a foreground service. onStartCommand either stops the
 * service or, when no recording runs yet, shows the notification and then builds the chain
 * projection → virtual display → recorder surface → file. The notification must come first because
 * the projection is requested while the service is in the foreground. Every stop path ends in
 * onDestroy, which releases the chain in reverse order and deletes the file when the recorder
 * cannot finish it. The four fields are the whole recording state and are set only in record.
 */
package com.cydator.sdk.feature.record

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.MediaRecorder
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.ResultReceiver
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import com.cydator.screenrecord.RecordStatusCallback
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Records the screen into an MP4 while it runs: the capture consent ("code", "data") makes a
 * MediaProjection whose virtual display draws into a MediaRecorder, with the microphone when
 * "audio" is on. It runs in the foreground with a notification whose button stops it; stopping
 * finishes the file. Start and errors go to the "listener" ResultReceiver (RecordStatusCallback
 * codes, the reason under "msg").
 */
class ScreenRecordService : Service() {
    /**
     * projection, recorder and display are set one by one in record, so onDestroy must cope with
     * any of them still being null after a failure part way through.
     */
    private var projection: MediaProjection? = null
    private var recorder: MediaRecorder? = null
    private var display: VirtualDisplay? = null
    private var output: File? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Comes from the notification's stop button. stopSelf leads to onDestroy, which finishes
        // the file.
        if (intent?.action == ACTION_STOP) {
            stopSelf()
        } else if (intent != null && recorder == null) {
            val listener = intent.getParcelableExtra<ResultReceiver>("listener")
            try {
                startForeground(intent)
                record(intent)
                listener?.send(RecordStatusCallback.STARTED, null)
            } catch (e: Exception) {
                // The whole stack trace goes under "msg". stopSelf then runs onDestroy, which
                // deletes any file the unstarted recorder left behind.
                listener?.send(RecordStatusCallback.ERROR, Bundle().apply { putString("msg", Log.getStackTraceString(e)) })
                stopSelf()
            }
        }
        // The service is not recreated after being killed, so a recording never resumes on its
        // own.
        return START_NOT_STICKY
    }

    private fun startForeground(intent: Intent) {
        // From API 26 on a notification needs a channel; creating the same channel again on later
        // starts does nothing new.
        val builder = if (Build.VERSION.SDK_INT >= 26) {
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(NotificationChannel(CHANNEL, "录屏", NotificationManager.IMPORTANCE_LOW))
            Notification.Builder(this, CHANNEL)
        } else {
            Notification.Builder(this)
        }
        // FLAG_IMMUTABLE is needed for pending intents on newer Android versions. The intent
        // carries only ACTION_STOP, so it can never start a recording.
        val stop = PendingIntent.getService(
            this, 0, Intent(this, ScreenRecordService::class.java).setAction(ACTION_STOP), PendingIntent.FLAG_IMMUTABLE
        )
        // 0 means no icon was passed, and the built-in video icon is used instead.
        val icon = intent.getIntExtra("notificationSmallVector", 0)
        val notification = builder.setSmallIcon(if (icon != 0) icon else android.R.drawable.presence_video_online)
            .setContentTitle(intent.getStringExtra("notificationTitle") ?: "正在录屏")
            .setContentText(intent.getStringExtra("notificationDescription") ?: "点击停止结束录屏并保存")
            .addAction(0, intent.getStringExtra("notificationButtonText") ?: "停止", stop)
            .build()
        // From API 29 on the service must declare the media-projection type, or getMediaProjection
        // in record is refused.
        if (Build.VERSION.SDK_INT >= 29) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    private fun record(intent: Intent) {
        val manager = getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        // "code" and "data" are the result code and result intent of the user's capture consent.
        // Without data the exception becomes an ERROR status.
        val projection = intent.getParcelableExtra<Intent>("data")?.let { manager.getMediaProjection(intent.getIntExtra("code", 0), it) }
            ?: throw IllegalStateException("no screen capture consent")
        this.projection = projection
        val metrics = DisplayMetrics()
        (getSystemService(WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(metrics)
        // The short side is brought down to the resolution asked for; sizes stay even for the encoder.
        val shortSide = minOf(metrics.widthPixels, metrics.heightPixels)
        val resolution = intent.getIntExtra("resolution", 0)
        // Only a resolution smaller than the short side scales the video down. Example: a
        // 1080x2400 screen with 720 gives a scale of 0.667 and a 720x1600 video. 0, or 1080 and
        // above, keep the full size.
        val scale = if (resolution in 1 until shortSide) resolution.toFloat() / shortSide else 1f
        val width = (metrics.widthPixels * scale).toInt() and 1.inv()
        val height = (metrics.heightPixels * scale).toInt() and 1.inv()

        // Without "path" the file goes to the shared Movies folder; mkdirs creates missing parent
        // folders too.
        val dir = File(intent.getStringExtra("path") ?: Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).path)
        dir.mkdirs()
        val name = intent.getStringExtra("fileName") ?: ("ScreenRecord_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date()) + ".mp4")
        val output = File(dir, name)
        this.output = output

        val audio = intent.getBooleanExtra("audio", false)
        val custom = intent.getBooleanExtra("enableCustomSettings", false)
        val recorder = MediaRecorder()
        this.recorder = recorder
        // The audio source must be set before the output format, as MediaRecorder requires this
        // order; the encoder for it follows only after the format.
        if (audio) {
            recorder.setAudioSource(if (intent.getStringExtra("audioSource") == "MIC") MediaRecorder.AudioSource.MIC else MediaRecorder.AudioSource.DEFAULT)
        }
        // The surface video source lets the virtual display feed the recorder directly.
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE)
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        recorder.setOutputFile(output.path)
        recorder.setVideoSize(width, height)
        recorder.setVideoEncoder(if (intent.getStringExtra("videoEncoder") == "H264") MediaRecorder.VideoEncoder.H264 else MediaRecorder.VideoEncoder.DEFAULT)
        if (audio) recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        // Without custom settings the recorder's own bitrates and frame rate apply. With them each
        // value comes straight from its extra, and 0 if it is absent.
        if (custom) {
            recorder.setVideoEncodingBitRate(intent.getIntExtra("videoBitrate", 0))
            recorder.setVideoFrameRate(intent.getIntExtra("videoFrameRate", 0))
            if (audio) {
                recorder.setAudioEncodingBitRate(intent.getIntExtra("audioBitrate", 0))
                recorder.setAudioSamplingRate(intent.getIntExtra("audioSamplingRate", 0))
            }
        }
        // prepare has to follow every setting above and come before recorder.surface is read for
        // the virtual display.
        recorder.prepare()
        // Stopping the projection from the system's own controls stops the recording too.
        projection.registerCallback(object : MediaProjection.Callback() {
            override fun onStop() = stopSelf()
        }, Handler(Looper.getMainLooper()))
        // Created only once the surface exists, so frames start flowing into the prepared
        // recorder. The density defaults to the real screen's.
        display = projection.createVirtualDisplay(
            "ScreenRecord", width, height, intent.getIntExtra("density", metrics.densityDpi),
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.surface, null, null
        )
        // Started last, so STARTED is sent only after the whole chain is running.
        recorder.start()
    }

    override fun onDestroy() {
        // The display goes first so no frames reach the surface while the recorder is stopping.
        display?.release()
        try {
            // stop finishes the MP4. It throws a RuntimeException when no data was recorded.
            recorder?.stop()
        } catch (e: RuntimeException) {
            // Nothing usable was recorded (it never started, or stopped at once): no file is kept.
            output?.delete()
        }
        recorder?.release()
        // Cleared so a later start within the same service instance would be let through by the
        // guard in onStartCommand.
        recorder = null
        // Also fires the projection's onStop callback, which calls stopSelf on a service that is
        // already stopping.
        projection?.stop()
        // true removes the notification together with the foreground state.
        stopForeground(true)
        super.onDestroy()
    }

    companion object {
        const val ACTION_STOP = "com.cydator.sdk.feature.record.STOP"
        private const val CHANNEL = "screen_record"
        /**
         * A fixed ID, so every recording shows and replaces the same notification.
         */
        private const val NOTIFICATION_ID = 0x5245
    }
}
