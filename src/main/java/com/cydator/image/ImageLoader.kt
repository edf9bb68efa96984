/*
 * Compresses images in a pipeline. A Builder gathers jobs, the JPEG quality and a callback, and
 * ImageLoader takes them over. Each ImageTaskImpl decodes its Uri into a Bitmap and writes it as a
 * JPEG into the cache directory. ImageJobRunner runs one task on whatever thread executes it and
 * posts the outcome to the callback on the main looper.
 */
package com.cydator.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream

/** Compresses picked images into JPEG files in the app's cache, one job each, and reports each file. */
class ImageLoader(builder: Builder) {
    /**
     * Shares the builder's list object rather than a copy, so a job added to the builder later is
     * seen here too.
     */
    val jobs: MutableList<ImageTask> = builder.jobs
    val callback: Callback? = builder.callback
    val quality = builder.quality

    interface Callback {
        fun onSuccess(file: File)

        fun onError(path: String, e: Throwable)
    }

    class Builder(val context: Context) {
        val jobs: MutableList<ImageTask> = ArrayList()
        /**
         * JPEG quality in Bitmap.compress's 0..100 range; it is 80 unless changed.
         */
        var quality = 80
        var callback: Callback? = null
    }
}

/** One image to compress. */
interface ImageTask {
    val uri: Uri

    fun compress(context: Context, quality: Int): File
}

class ImageTaskImpl(private val builder: ImageLoader.Builder, override val uri: Uri, private val index: Int) : ImageTask {
    override fun compress(context: Context, quality: Int): File {
        // decodeStream returns null for data it can't decode, and that becomes an
        // IllegalArgumentException, which ImageJobRunner reports through onError.
        val bitmap = context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
            ?: throw IllegalArgumentException("not an image: $uri")
        // The time plus the job index keeps names apart when several jobs run in the same
        // millisecond, for example gamehelper_image_<millis>_0.jpg and
        // gamehelper_image_<millis>_1.jpg.
        val file = File(context.cacheDir, "gamehelper_image_" + System.currentTimeMillis() + "_" + index + ".jpg")
        // use closes the stream even when compress throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
        return file
    }
}

/** Runs one job and reports its file, or its failure, on the main thread. */
class ImageJobRunner(private val loader: ImageLoader, private val context: Context, private val job: ImageTask) : Runnable {
    override fun run() {
        val main = Handler(Looper.getMainLooper())
        try {
            val file = job.compress(context, loader.quality)
            main.post { loader.callback?.onSuccess(file) }
        } catch (e: Exception) {
            main.post { loader.callback?.onError(job.uri.toString(), e) }
        }
    }
}
