/*
 * Sends every request to the helper server and hands the reply back. Each public method only picks
 * a path under business/assistant/ and passes its request model to post. post serializes the model
 * with Gson, sends it from a fresh thread and turns the JSON reply into a GmResponseModel. The
 * main-thread Handler and the Gson instance are the only shared state. Each call runs on its own
 * thread, so replies to several calls may arrive in any order, whatever order the calls were made
 * in.
 */
package com.cydator.sdk.feature.http

import android.os.Handler
import android.os.Looper
import com.cydator.callback.NetCallback
import com.cydator.sdk.common.base.lifecycle.GmLifecycleUtils
import com.cydator.sdk.feature.model.GmResponseModel
import com.cydator.sdk.feature.model.GmSimulateClickPlanPublishModel
import com.cydator.sdk.feature.model.GmSimulateClickPlanReviewCodeModel
import com.cydator.sdk.feature.model.GmSimulateClickPublishPlansModel
import com.cydator.sdk.feature.model.GmSimulateClickRemotePlanOperateModel
import com.cydator.sdk.feature.model.GmSimulateClickRemotePlansModel
import com.google.gson.Gson
import com.velsator.gamesdk.util.YMMetaDataUtil
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * The helper server's API under the SDK's base_url (business/assistant/…): each request is posted
 * as JSON on a worker thread; the answer {code, msg, data} or the failure reaches the callback on
 * the main thread.
 */
object HttpApi {
    /**
     * Both the result and the failure are posted through this handler, so NetCallback code always
     * runs on the main thread even though the request itself does not.
     */
    private val main = Handler(Looper.getMainLooper())
    private val gson = Gson()

    private fun post(path: String, body: Any, callback: NetCallback<*>?) {
        // The callback's type argument is dropped so that GmResponseModel can be passed to
        // onResult. A null callback is allowed: the request is still sent and its outcome is
        // simply discarded.
        @Suppress("UNCHECKED_CAST") val cb = callback as NetCallback<Any?>?
        Thread {
            try {
                // The base URL is read again on every call and joined by plain concatenation, so
                // it must end with a slash. For example, a base ending in "api/" and the path
                // "plan/list" give "…api/business/assistant/plan/list".
                val url = YMMetaDataUtil.readBaseUrl(GmLifecycleUtils.application) + "business/assistant/" + path
                val conn = URL(url).openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.doOutput = true
                // Connecting and each read may take up to 10 seconds before the timeout exception
                // is routed to onNetException.
                conn.connectTimeout = 10000
                conn.readTimeout = 10000
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // The whole model becomes the UTF-8 JSON body, including the common fields set by
                // GmSimulateClickRequestModel.fill.
                conn.outputStream.use { it.write(gson.toJson(body).toByteArray(Charsets.UTF_8)) }
                // Any status other than 200 counts as a failure, even another 2xx. It reaches
                // onNetException with the status in the message, and the body is not read.
                if (conn.responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP " + conn.responseCode)
                val json = JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
                // A missing or JSON-null data field becomes null. An object or array becomes its
                // JSON text and a string stays as it is, so callers parse data themselves.
                val data = json.opt("data")?.takeIf { it != JSONObject.NULL }?.toString()
                // A reply without code gets -1, so it can never read as success (code 0). A
                // missing msg becomes an empty string.
                val response = GmResponseModel(json.optInt("code", -1), json.optString("msg"), data)
                main.post { cb?.onResult(response) }
            } catch (e: Exception) {
                // Every exception goes here, including a reply body that is not a JSON object.
                // onResult and onNetException are never both called for one request.
                main.post { cb?.onNetException(e) }
            }
        }.start()
    }

    /** The publish state of this device's plans; data is AES cipher text. */
    fun getSimulateClickPublishPlans(model: GmSimulateClickPublishPlansModel, callback: NetCallback<*>?) =
        post("plan/publish-state", model, callback)

    /**
     * Sends a reviewer's code. Whether the code was accepted comes back only as the reply's code
     * and msg.
     */
    fun doSimulateClickPlanReviewCode(model: GmSimulateClickPlanReviewCodeModel, callback: NetCallback<*>?) =
        post("plan/review-code", model, callback)

    /**
     * Reports a use of a published plan or a vote on it; the kind of operation is set by the
     * model's type.
     */
    fun doSimulateClickRemotePlanOperate(model: GmSimulateClickRemotePlanOperateModel, callback: NetCallback<*>?) =
        post("plan/operate", model, callback)

    /**
     * Sends a plan to publish. Its later state is read back through getSimulateClickPublishPlans.
     */
    fun publishSimulateClickPlan(model: GmSimulateClickPlanPublishModel, callback: NetCallback<*>?) =
        post("plan/publish", model, callback)

    /** A page of published plans, or of those waiting for review: data {list, reviewer, hasMore}. */
    fun getSimulateClickRemotePlans(model: GmSimulateClickRemotePlansModel, callback: NetCallback<*>?) =
        post("plan/list", model, callback)
}
