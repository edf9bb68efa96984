/*
 * Keeps one FileObserver per folder in a shared list: one for dir, one for each existing
 * subfolder, and one for each folder created later. On the first finished .mp4 it stops them all
 * and posts FINISHED with that file's path to params' status callback. startWatching must be
 * called first, and RecordListener calls stopWatching on an error.
 */
package com.cydator.screenrecord

import android.os.FileObserver
import android.os.Handler
import android.os.Looper
import java.io.File

/**
 * Watches dir and the folders in it, also those made later (the recording lands in a folder
 * under dir), and reports the recording finished, on the main thread, when an .mp4 file there is
 * closed after writing; then it stops watching.
 */
class FileRecordObserver(private val dir: String?, private val params: RecordParams) {
    /**
     * Guarded by synchronized because FileObserver events arrive on a background thread while
     * start and stop may run on others.
     */
    private val observers = ArrayList<FileObserver>()

    /**
     * dir must be non-null here; the !! throws NullPointerException otherwise.
     */
    fun startWatching() = watch(File(dir!!))

    private fun watch(folder: File) {
        val observer = object : FileObserver(folder.path, FileObserver.CREATE or FileObserver.CLOSE_WRITE) {
            override fun onEvent(event: Int, path: String?) = this@FileRecordObserver.onEvent(folder, event, path)
        }
        synchronized(observers) { observers += observer }
        observer.startWatching()
        // Recurses into the folders already present, because one FileObserver covers only its own
        // folder. listFiles gives null for an unreadable folder, which then adds nothing.
        folder.listFiles()?.filter { it.isDirectory }?.forEach(::watch)
    }

    /** An event on name in folder, as the file system reports it. */
    fun onEvent(folder: File, event: Int, name: String?) {
        // A null name is ignored.
        val file = File(folder, name ?: return)
        // CREATE of a folder extends the watch to it, so a recording folder made after
        // startWatching is still covered.
        if (event and FileObserver.CREATE != 0 && file.isDirectory) {
            watch(file)
        } else if (event and FileObserver.CLOSE_WRITE != 0 && file.name.endsWith(".mp4")) {
            // Stops every observer before posting, so later closes in these folders report nothing
            // more.
            stopWatching()
            Handler(Looper.getMainLooper()).post {
                params.statusCallback.onRecordStatus(RecordStatusCallback.FINISHED, file.path)
            }
        }
    }

    fun stopWatching() = synchronized(observers) {
        observers.forEach { it.stopWatching() }
        observers.clear()
    }
}
