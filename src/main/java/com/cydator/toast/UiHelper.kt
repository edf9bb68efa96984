/*
 * Gathers UI helpers for the floating tools. Layouts, views, drawables and ids are resolved by
 * name through one PluginHelper, built lazily from GmLifecycleUtils.application, alongside toasts,
 * logging, throttled clicks, visibility and dp conversion. Many members only forward to one
 * implementation under another name. Where a member and an extension would share a JVM signature,
 * @JvmName keeps them apart.
 */
package com.cydator.toast

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import android.widget.Toast
import com.cydator.log.Logger
import com.cydator.recordcore.ThrottledClickListener
import com.cydator.resource.PluginHelper
import com.cydator.sdk.common.base.lifecycle.GmLifecycleUtils
import com.cydator.text.TextBuilder
import com.velsator.gamesdk.util.YMMetaDataUtil
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

object UiHelper {
    /**
     * Used as the tag for logDebug only; log and logInfo write through Logger instead.
     */
    private const val LOG_TAG = "devlog"
    /**
     * Built once, on first read, under the SDK's base_url setting. The platform API level is
     * appended to the query; SDK_INT 33 ends the URL with "osversion=33".
     */
    val tutorialUrl: String by lazy {
        // removeSuffix drops one trailing slash, so the joined path has a single separator.
        TextBuilder.start(YMMetaDataUtil.readBaseUrl(GmLifecycleUtils.application).removeSuffix("/"))
            .append("/gspeed/c/ldq_tutorial.html?ostype=Android&sdkversion=2.4.7&osversion=")
            .append(Build.VERSION.SDK_INT)
            .toString()
    }
    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads still build one
     * PluginHelper.
     */
    private val resolverLazy = lazy {
        PluginHelper.getInstance(GmLifecycleUtils.application)
    }

    val resolver: PluginHelper
        get() = resolverLazy.value

    @JvmStatic
    fun String.parseIntOrNegative(): Int {
        // Any non-number or value beyond Int range gives -1: "42" is 42, while "4x" and
        // "3000000000" are -1. A real "-1" cannot be told apart from a failure.
        return try {
            toInt()
        } catch (e: Exception) {
            -1
        }
    }

    @JvmStatic
    fun buildTagKey(activity: Activity, name: String): String {
        // Uses the same format as buildTagKeyInstance, which TouchSpotFactory uses for given
        // records while this one builds tags for new ones.
        return activity.javaClass.name + '-'.toString() + name
    }

    @JvmStatic
    fun getLayoutId(name: String): Int {
        return resolver.getLayoutId(name)
    }

    /**
     * @param size dp
     */
    fun dpToPx(size: Float, context: Context): Int {
        val density = context.resources.displayMetrics.density
        // For example, 10 dp at density 2.75 is 27.5, which roundToInt makes 28.
        return (size * density).roundToInt()
    }

    @JvmStatic
    fun findWidgetView(parent: View, name: String): View {
        return resolver.findViewByName(parent, name)
    }

    @JvmStatic
    fun findViewByName(name: String, parent: View): View = findWidgetView(parent, name)

    fun dp(size: Float, context: Context): Int = dpToPx(size, context)

    @JvmStatic
    fun getIdResId(name: String): Int {
        // 先取一次资源助手，保证其已完成初始化
        resolver
        // getIdentifier returns 0 when PluginHelper.context's package has no id of that name.
        return PluginHelper.context.resources.getIdentifier(name, "id", PluginHelper.context.packageName)
    }

    @JvmStatic
    fun getDrawable(name: String): Drawable {
        return resolver.getDrawableByName(name)
    }

    @JvmStatic
    fun inflateLayoutView(layout: String): View {
        return resolver.inflateLayout(layout)
    }

    @JvmStatic
    fun inflateLayout(layout: String, parent: ViewGroup?): View {
        val layoutResId = resolver.getLayoutId(layout)
        // With a non-null parent, the view is attached and the parent is returned; with null, the
        // inflated view itself is returned.
        return LayoutInflater.from(PluginHelper.context)
            .inflate(PluginHelper.context.getResources().getLayout(layoutResId), parent)
    }

    @JvmStatic
    fun inflateLayoutToParent(
        layout: String,
        parent: ViewGroup?,
        attachToRoot: Boolean
    ): View {
        val layoutResId = resolver.getLayoutId(layout)
        // Unlike inflateLayout, the caller decides attachment; with attachToRoot false, the parent
        // only supplies layout params.
        return LayoutInflater.from(PluginHelper.context).inflate(
            PluginHelper.context.getResources().getLayout(layoutResId), parent, attachToRoot
        )
    }

    /**
     * Holds the WebView weakly, so get() returns null once it has been collected.
     */
    @JvmField
    var webViewRef: WeakReference<WebView>? = null

    class ClickListenerWrapper(private val callback: (View) -> Unit) : ThrottledClickListener() {
        override fun onThrottledClick(v: View?) {
            // A null view drops the click.
            v?.let(callback)
        }
    }

    /** gravity is a Gravity value, e.g. 1 (centre horizontally). */
    @JvmStatic
    fun showToastWithDurationAndGravity(message: String, duration: Int, gravity: Int) {
        Toast.makeText(GmLifecycleUtils.application, message, duration).apply { setGravity(gravity, 0, 0) }.show()
    }

    @JvmStatic
    fun String.showToast(context: Context) {
        Toast.makeText(context, this, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun String.showToastWithDuration(duration: Int = Toast.LENGTH_SHORT) {
        Toast.makeText(GmLifecycleUtils.application, this, duration).show()
    }

    inline fun String.buildTagKeyInstance(activity: Activity): String =
        activity.javaClass.name + '-'.toString() + this

    inline fun String.findChildWidget(parent: View): View =
        findWidgetView(parent, this)

    /**
     * noinline is needed because the action is stored in a ClickListenerWrapper rather than called
     * in place.
     */
    inline fun View.setOnClick(noinline action: (View) -> Unit) =
        setOnClickListener(ClickListenerWrapper(action))

    /**
     * Renamed for the JVM because the extension View.setOnClick already compiles to
     * setOnClick(View, Function1).
     */
    @JvmStatic
    @JvmName("setOnClickOf")
    fun setOnClick(view: View, action: (View) -> Unit) = view.setOnClick(action)

    inline fun View.show() {
        visibility = View.VISIBLE
    }

    /**
     * GONE frees the view's layout space, unlike INVISIBLE.
     */
    inline fun View.hide() {
        visibility = View.GONE
    }

    // Plain forms the hub's screens call.
    @JvmStatic
    fun inflate(layout: String): View = inflateLayoutView(layout)

    @JvmStatic
    fun inflateInto(layout: String, parent: ViewGroup): View = inflateLayout(layout, parent)

    @JvmStatic
    fun findView(name: String, parent: View): View = findWidgetView(parent, name)

    @JvmStatic
    @JvmName("findChildWidgetOf")
    fun findChildWidget(id: String, widgetView: View): View = findWidgetView(widgetView, id)

    @JvmStatic
    fun layoutId(name: String): Int = getLayoutId(name)

    fun dp2px(size: Float, context: Context): Int = dpToPx(size, context)

    @JvmStatic
    @JvmName("showOf")
    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    @JvmStatic
    @JvmName("hideOf")
    fun hide(view: View) {
        view.visibility = View.GONE
    }

    @JvmStatic
    fun hideView(view: View) = hide(view)

    fun log(message: String) = Logger.log(message)

    /**
     * Goes to android.util.Log under LOG_TAG, not to Logger as log does.
     */
    fun debugLog(message: String) = message.logDebug()

    /**
     * Renamed because String.logInfo() also compiles to logInfo(String).
     */
    @JvmName("logInfoOf")
    fun logInfo(message: String) = Logger.log(message)

    @JvmStatic
    fun showToast(message: String, duration: Int) = message.showToastWithDuration(duration)

    /**
     * Renamed because the String.showToast(Context) extension shares its JVM signature; a null
     * context falls back to the application.
     */
    @JvmStatic
    @JvmName("showToastOf")
    fun showToast(message: String, context: Context?) = (context ?: GmLifecycleUtils.application).let { message.showToast(it) }

    /** gravity is a Gravity value, e.g. 1 (centre horizontally). */
    @JvmStatic
    fun showToast(message: String, duration: Int, gravity: Int) = showToastWithDurationAndGravity(message, duration, gravity)

    @JvmStatic
    fun showMessage(message: String, duration: Int, gravity: Int) = showToastWithDurationAndGravity(message, duration, gravity)

    @JvmStatic
    fun showToastWithGravity(message: String, duration: Int, gravity: Int) = showToastWithDurationAndGravity(message, duration, gravity)

    /**
     * Keeps the view within fractions of the screen: at most widthMax and heightMax of its width
     * and height in portrait, landscapeWidthMax and landscapeHeightMax in landscape.
     */
    @JvmStatic
    fun adjustLayoutRange(view: View, widthMax: Float, heightMax: Float, landscapeWidthMax: Float, landscapeHeightMax: Float) {
        val metrics = view.resources.displayMetrics
        // Any orientation other than portrait, including undefined, uses the landscape fractions.
        val portrait = view.resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
        val lp = view.layoutParams
        // The current size wins when it is smaller. For example, a portrait width of 1080 px with
        // widthMax 0.8 caps at 864, so a 1000 px view becomes 864 and a 600 px one stays 600.
        // Before layout, view.width is 0, which gives 0.
        lp.width = minOf(view.width, (metrics.widthPixels * if (portrait) widthMax else landscapeWidthMax).toInt())
        lp.height = minOf(view.height, (metrics.heightPixels * if (portrait) heightMax else landscapeHeightMax).toInt())
        view.layoutParams = lp
    }

    fun String.logDebug() {
        Log.d(LOG_TAG, this)
    }

    inline fun String.logInfo() {
        Logger.log(this)
    }

    fun String.showCustomToast(gravity: Int = Gravity.BOTTOM) {
        val context = GmLifecycleUtils.application
        // Inflated with no root, so the toast layout's own root layout params are ignored.
        val view = LayoutInflater.from(context).inflate(getLayoutId("gamehelper_toast"), null)
        (findWidgetView(view, "toast_text") as TextView).text = this
        Toast(context).apply {
            // The duration is always LENGTH_LONG; only gravity can be chosen, with zero offsets.
            duration = Toast.LENGTH_LONG
            setGravity(gravity, 0, 0)
            setView(view)
            show()
        }
    }
}
