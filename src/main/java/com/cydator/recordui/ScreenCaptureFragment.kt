/*
 * Runs the capture start sequence for a recording. When attached, it requests RECORD_AUDIO with
 * request code 778 or goes straight to screen capture consent with 777. The permission result
 * either continues to consent or shows a TipDialog that offers app settings, and returning from
 * settings (776) also continues to consent. When consent is granted, it builds RecordParams in
 * RecordGlobals from the RecordSettings in pendingConfig, starts a FileRecordObserver and starts
 * ScreenRecordService with an intent that carries the settings. pendingConfig has to be set before
 * consent is answered, or a grant starts nothing.
 */
package com.cydator.recordui

import android.Manifest
import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.Settings
import android.util.Log
import com.cydator.dialog.TipDialog
import com.cydator.log.Logger
import com.cydator.screenrecord.FileRecordObserver
import com.cydator.screenrecord.RecordListener
import com.cydator.screenrecord.RecordParams
import com.cydator.screenrecord.RecordStatusCallback
import com.cydator.recordcore.RecordGlobals
import com.cydator.recordcore.RecordSettings
import com.cydator.sdk.common.base.lifecycle.GmLifecycleUtils
import com.cydator.sdk.feature.record.ScreenRecordService
import java.io.File

/**
 * Fragment that asks for microphone permission and then screen capture consent, and starts the
 * recording service; it removes itself once capture consent is answered.
 */
class ScreenCaptureFragment : Fragment() {
    /**
     * Runs once the host activity exists, which is when the permission check or consent request
     * can first be made.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runtime permissions exist only from API 23, so older devices go straight to consent; on
        // 23+ a null activity is handled as not granted.
        if (Build.VERSION.SDK_INT >= 23 && (activity == null || activity!!.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED)
        ) {
            // The answer arrives in onRequestPermissionsResult with 778, and capture consent waits
            // until then.
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 778)
        } else {
            // Here the consent intent comes from the application's MediaProjectionManager, while
            // requestScreenCapture uses the activity's; both deliver the result with code 777.
            val projectionManager = GmLifecycleUtils.application.getSystemService(
                Context.MEDIA_PROJECTION_SERVICE
            ) as MediaProjectionManager?
            startActivityForResult(projectionManager?.createScreenCaptureIntent(), 777)
        }
    }

    /**
     * Shared path to the consent screen, reached from the permission result, from the dialog's
     * cancel button and on return from app settings. The fragment has to be attached, because
     * activity is read without a null check.
     */
    fun requestScreenCapture() {
        val projectionManager = activity.getSystemService(
            Context.MEDIA_PROJECTION_SERVICE
        ) as MediaProjectionManager?
        startActivityForResult(projectionManager?.createScreenCaptureIntent(), 777)
    }

    /**
     * Only the three request codes this fragment issues are handled; any other code does nothing
     * here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 776 is the return from the app settings page. Consent is requested whatever the user did
        // there; the microphone permission is checked again only when consent is granted.
        if (requestCode == 776) {
            Logger.log(">>>>>>>>>>>>>>>>>>>跳转设置后的回调")
            requestScreenCapture()
            return
        }
        // A denied consent starts nothing, but also clears pendingConfig and removes the fragment.
        if (requestCode == 777) {
            // A granted consent with no pendingConfig is treated like a denial and goes straight
            // to cleanup.
            if (resultCode == Activity.RESULT_OK && pendingConfig != null) {
                // pendingConfig has to hold a RecordSettings; this cast runs outside the try
                // below, so another RecordRequestCallback type throws out of this method.
                val settings = pendingConfig as RecordSettings
                // Audio is enabled only when the microphone permission is granted at this moment
                // on API 23+; below API 23 this is always false.
                val audioEnabled = Build.VERSION.SDK_INT >= 23 && settings.activity.checkSelfPermission(
                    Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED
                // Replaces any earlier recorder, and each later step reads the new one back
                // through RecordGlobals.currentRecorder.
                RecordGlobals.currentRecorder = RecordParams(
                    settings.activity,
                    settings.statusCallback
                )

                // The IntRefs are read now, so any change made to them before consent was answered
                // is used.
                RecordGlobals.currentRecorder!!.videoBitrate = settings.bitrateRef.element
                RecordGlobals.currentRecorder!!.audioEnabled = audioEnabled
                // The audio settings are fixed: MIC source, bitrate 64000 and sampling rate 44100,
                // whatever the request holds.
                RecordGlobals.currentRecorder!!.audioSource = "MIC"
                RecordGlobals.currentRecorder!!.audioBitrate = 64000
                RecordGlobals.currentRecorder!!.audioSamplingRate = 44100

                RecordGlobals.currentRecorder!!.enableCustomSettings = true
                RecordGlobals.currentRecorder!!.videoEncoder = "H264"
                RecordGlobals.currentRecorder!!.videoFrameRate = settings.frameRateRef.element
                RecordGlobals.currentRecorder!!.resolution = settings.resolutionRef.element

                // Since path has just been set, the first branch below is taken and the observer
                // watches its parent; for example, .../cache/record gives .../cache.
                RecordGlobals.currentRecorder!!.path =RecordGlobals.recordDir
                try {
                    // The consent result code stored here is sent to the service as the code
                    // extra.
                    RecordGlobals.currentRecorder!!.resultCode = resultCode

                    var dir: String?
                    if (RecordGlobals.currentRecorder!!.path != null) {
                        dir = File(RecordGlobals.currentRecorder!!.path).parent
                    } else {
                        // The public Movies directory is used only when path is null.
                        dir = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_MOVIES
                        ).toString()
                    }

                    // Watching starts before the service starts.
                    RecordGlobals.currentRecorder!!.fileObserver = FileRecordObserver(
                        dir,
                        RecordGlobals.currentRecorder!!
                    )
                    RecordGlobals.currentRecorder!!.fileObserver!!.startWatching()

                    // The intent is built from the recorder's context, and the extras below carry
                    // the settings assembled above.
                    RecordGlobals.currentRecorder!!.serviceIntent = Intent(
                        RecordGlobals.currentRecorder!!.contextRef.get(),
                        ScreenRecordService::class.java
                    )
                    RecordGlobals.currentRecorder!!.serviceIntent!!.putExtra(
                        "code",
                        RecordGlobals.currentRecorder!!.resultCode
                    )
                    // Together with code, this consent Intent is the pair that
                    // MediaProjectionManager.getMediaProjection takes, so both are passed on.
                    RecordGlobals.currentRecorder!!.serviceIntent!!.putExtra("data", data)
                    RecordGlobals.currentRecorder!!.serviceIntent!!.putExtra(
                        "audio",
                        RecordGlobals.currentRecorder!!.audioEnabled
                    )
                    RecordGlobals.currentRecorder!!.serviceIntent!!.putExtra(
                        "resolution",
                        RecordGlobals.currentRecorder!!.resolution
                    )
                    // density is not set in this method; the value is whatever RecordParams
                    // already holds.
                    RecordGlobals.currentRecorder!!.serviceIntent!!.putExtra(
                        "density",
                        RecordGlobals.currentRecorder!!.density
                    )
                    RecordGlobals.currentRecorder!!.serviceIntent!!.putExtra(
                        "path",
                        RecordGlobals.currentRecorder!!.path
                    )
                    // fileName and the notification extras are put as explicit nulls, or 0 for the
                    // vector, instead of being left out, so the keys are present in the intent.
                    RecordGlobals.currentRecorder!!.serviceIntent!!.putExtra("fileName", null as String?)
                    RecordGlobals.currentRecorder!!.serviceIntent!!.putExtra(
                        "audioBitrate",
                        RecordGlobals.currentRecorder!!.audioBitrate
                    )
                    RecordGlobals.currentRecorder!!.serviceIntent!!.putExtra(
                        "audioSamplingRate",
                        RecordGlobals.currentRecorder!!.audioSamplingRate
                    )
                    RecordGlobals.currentRecorder!!.serviceIntent!!.putExtra(
                        "notificationSmallBitmap",
                        null as ByteArray?
                    )
                    RecordGlobals.currentRecorder!!.serviceIntent!!.putExtra(
                        "notificationSmallVector",
                        0
                    )
                    RecordGlobals.currentRecorder!!.serviceIntent!!.putExtra(
                        "notificationTitle",
                        null as String?
                    )
                    RecordGlobals.currentRecorder!!.serviceIntent!!.putExtra(
                        "notificationDescription",
                        null as String?
                    )
                    RecordGlobals.currentRecorder!!.serviceIntent!!.putExtra(
                        "notificationButtonText",
                        null as String?
                    )
                    RecordGlobals.currentRecorder!!.serviceIntent!!.putExtra(
                        "enableCustomSettings",
                        RecordGlobals.currentRecorder!!.enableCustomSettings
                    )
                    RecordGlobals.currentRecorder!!.serviceIntent!!.putExtra(
                        "audioSource",
                        RecordGlobals.currentRecorder!!.audioSource
                    )
                    RecordGlobals.currentRecorder!!.serviceIntent!!.putExtra(
                        "videoEncoder",
                        RecordGlobals.currentRecorder!!.videoEncoder
                    )
                    RecordGlobals.currentRecorder!!.serviceIntent!!.putExtra(
                        "videoFrameRate",
                        RecordGlobals.currentRecorder!!.videoFrameRate
                    )
                    RecordGlobals.currentRecorder!!.serviceIntent!!.putExtra(
                        "videoBitrate",
                        RecordGlobals.currentRecorder!!.videoBitrate
                    )
                    // The output format is passed as the fixed string DEFAULT.
                    RecordGlobals.currentRecorder!!.serviceIntent!!.putExtra(
                        "outputFormat",
                        "DEFAULT"
                    )
                    // Handler() binds to the current thread's Looper, which is the main thread,
                    // because onActivityResult runs there.
                    RecordGlobals.currentRecorder!!.serviceIntent!!.putExtra(
                        "listener",
                        RecordListener(RecordGlobals.currentRecorder!!, Handler())
                    )
                    // The L suffix chooses the long overload of putExtra, so the extra is stored
                    // as a Long and not an Int.
                    RecordGlobals.currentRecorder!!.serviceIntent!!.putExtra("maxFileSize", 0L)

                    // contextRef must still hold a context or the !! throws; the catch then
                    // reports ERROR with the stack trace.
                    RecordGlobals.currentRecorder!!.contextRef.get()!!.applicationContext.startService(
                        RecordGlobals.currentRecorder!!.serviceIntent
                    )

                    Log.d("gmdebug", ">>>>>>>>>>>>>>>>>>>>录屏开启服务.... ")

                } catch (e: Exception) {
                    // The catch covers everything from setting the result code to startService;
                    // pendingConfig is still cleared and the fragment removed afterwards.
                    RecordGlobals.currentRecorder!!.statusCallback
                        .onRecordStatus(RecordStatusCallback.ERROR, Log.getStackTraceString(e))
                }
            }

            // Runs after any consent answer; commitAllowingStateLoss lets removal happen even
            // after state was saved.
            pendingConfig = null
            // fragmentManager is null once the fragment is detached, and the !! then throws before
            // removal.
            fragmentManager!!.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    /**
     * Decides what follows the microphone request: continue to consent or show the settings
     * dialog.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // 778 is the microphone request from onActivityCreated; other codes go only to super.
        if (requestCode == 778) {
            // Capture goes ahead unless the result is exactly PERMISSION_DENIED with no rationale
            // allowed; empty results also go ahead.
            if ((grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) ||
                Build.VERSION.SDK_INT < 23 ||
                grantResults.size == 0 || grantResults[0] != PackageManager.PERMISSION_DENIED ||
                shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)
            ) {
                // For example, a first denial where the system still allows asking again continues
                // here, and recording then starts without audio.
                requestScreenCapture()
            } else {
                // The dialog appears only for a denial where the system no longer offers a
                // rationale, such as after the user chose not to be asked again.
                val builder = TipDialog.builder.create(
                    activity!!.fragmentManager!!
                )
                builder.setContent("检测到麦克风未开启，将无法录制游戏声音，是否开启麦克风权限?")
                builder.setConfirmText("去开启")
                builder.setCancelText("不开启")
                builder.setConfirmCallback {
                    // Opens this app's details page in settings; the return arrives in
                    // onActivityResult with 776, which then asks for consent.
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.fromParts("package", activity!!.packageName, null)
                    startActivityForResult(intent,776)
                }
                // Declining still continues to consent, and audio is off because the permission is
                // checked again when consent is granted.
                builder.setCancelCallback { this.requestScreenCapture() }
                builder.show()
            }
        }

        // super runs for every request code, after any handling above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Because the slot is static, only one request can be pending: a second request made before
     * consent is answered replaces the first.
     */
    companion object {
        /**
         * Static slot read when capture is granted and cleared once consent is answered.
         */
        @JvmField
        var pendingConfig: RecordRequestCallback? = null
    }
}
