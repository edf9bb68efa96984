/*
 * show searches the content tree for a GLSurfaceView and takes it out of its parent, remembering
 * the parent and the index. It then attaches the view to the float window and registers for
 * activity lifecycle callbacks. close undoes each of these steps. The lifecycle callbacks drive
 * the rest: a pause of the game activity posts the resume work, and a resume or destroy of it
 * closes. containerState makes close act only while shown.
 */
package com.cydator.recordcore

import android.app.Activity
import android.app.Application
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.cydator.floatdock.EdgeDockFloatWindow
import com.cydator.toast.UiHelper

/**
 * Picture-in-picture: moves the game's view (its GLSurfaceView, else the activity's content) into
 * an edge-dock float window over other apps and sends the game's task to the back, where the view
 * is kept running while the activity is paused. Closing the window, or coming back to the
 * activity, puts the view back where it was.
 */
class ScreenHost(private val activity: Activity) : Application.ActivityLifecycleCallbacks {
    var pipView: View? = null
    var containerState = ContainerState.HIDDEN
    private var parent: ViewGroup? = null
    /**
     * The child position in the parent, so close can reinsert the view where it was; index 0 puts
     * it back as the first child.
     */
    private var index = 0
    /**
     * Built together with the instance, before show, so its view tree exists for ViewHolder on the
     * next line.
     */
    private val window = EdgeDockFloatWindow(::close)
    private val holder = ViewHolder(window.floatWindow)

    class ViewHolder(root: View) {
        val containerFl: View = UiHelper.findWidgetView(root, "game_view_container_fl")
    }

    fun viewHolder() = holder

    fun show() {
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        // Nothing happens if there is no content view or it has no children; without a
        // GLSurfaceView, the content's first child moves instead.
        val view = findGlView(content) ?: content.getChildAt(0) ?: return
        val from = view.parent as ViewGroup
        parent = from
        index = from.indexOfChild(view)
        // The view has to leave its parent before it is attached elsewhere, because a View can
        // have only one parent.
        from.removeView(view)
        pipView = view
        window.attachContentView(view)
        window.show()
        // Registered on the application, so callbacks arrive for every activity; each handler
        // checks that it is this activity.
        activity.application.registerActivityLifecycleCallbacks(this)
        // Runs last, after the window is shown and the callbacks are registered.
        ShowContainerAction(this, activity).invoke()
    }

    private fun findGlView(view: View): View? = when (view) {
        is GLSurfaceView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findGlView(view.getChildAt(it)) }
        else -> null
    }

    fun invokeResumeMethods(methods: List<String>) {
        val view = pipView ?: return
        // Each name must be a public no-argument method of the view's class or one it inherits;
        // otherwise getMethod throws NoSuchMethodException, and that is not caught here.
        for (name in methods) view.javaClass.getMethod(name).invoke(view)
    }

    fun close() {
        // Only a shown container is closed, so a second call returns at once.
        if (containerState != ContainerState.SHOWN) return
        containerState = ContainerState.HIDDEN
        activity.application.unregisterActivityLifecycleCallbacks(this)
        window.dismiss()
        // The detached view goes back into its old parent at its old index.
        window.detachContentView()?.let { parent?.addView(it, index) }
        pipView = null
    }

    /** After the game has paused its view (the task went to the back), it is resumed for the float window. */
    override fun onActivityPaused(paused: Activity) {
        // Pauses of other activities, and pauses while hidden, are ignored.
        if (paused !== activity || containerState != ContainerState.SHOWN) return
        val handler = Handler(Looper.getMainLooper())
        (pipView as? GLSurfaceView)?.let { handler.post(GlViewResumer(it)) }
        // Also posted for views that aren't a GLSurfaceView, using the configured method names.
        handler.post(ResumeInvokeRunnable(this))
    }

    override fun onActivityResumed(resumed: Activity) {
        // Coming back to the game activity puts the view back into it.
        if (resumed === activity) close()
    }

    override fun onActivityDestroyed(destroyed: Activity) {
        // Destroying the activity also closes, so the window lets go of that activity's view.
        if (destroyed === activity) close()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
