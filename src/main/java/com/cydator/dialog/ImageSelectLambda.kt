/*
 * Handles a picked image: loads it into the preview image view through ImageLoader, stores its
 * file name on the dialog and reveals the given view.
 */
package com.cydator.dialog

import android.app.Activity
import android.net.Uri
import android.os.AsyncTask
import android.view.View
import android.widget.ImageView
import com.cydator.image.ImageJobRunner
import com.cydator.image.ImageLoader
import com.cydator.image.ImageTaskImpl
import com.cydator.recordcore.ImageResultCallback

// Loads the picked image for the preview, remembers its file name and shows the view.
internal class ImageSelectLambda(
    private val fragment: PublishPlanDialog,
    private val view: View,
    private val imageView: ImageView?
) : Function2<Uri, String?, Unit> {
    override fun invoke(uri: Uri, fileName: String?) {
        val activity: Activity = fragment.getActivity()
        // The result callback wraps a binding of the fragment and image view, so the loaded image
        // reaches the preview.
        val binding = ImageBinding(fragment, imageView)
        val builder = ImageLoader.Builder(activity)
        // One job for the picked URI, loaded at full quality.
        builder.jobs.add(ImageTaskImpl(builder, uri, 0))
        builder.quality = 100
        builder.callback = ImageResultCallback(binding)
        val loader = ImageLoader(builder)
        val context = builder.context
        val jobs = loader.jobs
        if (jobs != null && jobs.size != 0) {
            // Runs every job one after another and removes it from the queue
            val iterator = loader.jobs.iterator()
            while (iterator.hasNext()) {
                val job = iterator.next()
                // Jobs go to the process-wide serial executor, so they run one at a time in
                // submission order.
                AsyncTask.SERIAL_EXECUTOR.execute(ImageJobRunner(loader, context, job))
                iterator.remove()
            }
        } else {
            // No jobs means nothing to load, which is reported to the callback as an error.
            loader.callback?.onError("", NullPointerException("image file cannot be null"))
        }
        // Without a file name, cover.jpg is used.
        fragment.pendingText = fileName ?: "cover.jpg"
        view.visibility = View.VISIBLE
    }
}
