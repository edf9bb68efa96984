/*
 * Performs a blocking HTTP POST, so it has to run off the main thread. It opens the image through
 * the content resolver, writes the text parts, then the file part and the closing boundary, and
 * reads the reply body only on status 200. The reply's data field becomes the uploaded url. Each
 * error branch sends onFailure a short message, with the exception text appended where there is
 * one.
 */
package com.cydator.recordcore

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.cydator.dialog.PublishCallback
import com.cydator.auth.AuthTokens
import com.cydator.util.DeviceIdStore
import com.velsator.gamesdk.util.YMMetaDataUtil
import org.json.JSONObject
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets

/**
 * Posts the image at imageUri as multipart form data with token and uuid fields; listener is told
 * the uploaded image's url or why the upload failed.
 */
class UploadTask(
    private val context: Context,
    private val imageUri: Uri,
    private val listener: PublishCallback,
    private val fileName: String
) : Runnable {


    override fun run() {
        // The metadata base url needs a trailing slash, because the endpoint path is appended to
        // it without a separator.
        val uploadApiUrl = YMMetaDataUtil.readBaseUrl(context) + "business/assistant/upload"

        var fileInputStream: InputStream? = null
        var outputStream: DataOutputStream? = null
        var reader: BufferedReader? = null
        var responseStream: InputStream? = null
        var connection: HttpURLConnection? = null
        val lineEnd = "\r\n"
        val twoHyphens = "--"
        // The same boundary goes into the Content-Type header and into the part separators that
        // MultipartWriter writes.
        val boundary = "*****"

        try {
            // When the resolver returns null, failure is reported and the method returns before
            // anything else opens; the finally block still runs.
            fileInputStream = context.contentResolver.openInputStream(imageUri)
            if (fileInputStream == null) {
                Log.e("gmdebug", "Input stream is null")
                listener.onFailure("图片输入流为空！")
                return
            }

            val url = URL(uploadApiUrl)

            Log.d("gmdebug", imageUri.toString())

            connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.useCaches = false
            connection.setRequestProperty("Connection", "Keep-Alive")
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")

            outputStream = DataOutputStream(connection.outputStream)

            val token = AuthTokens.getToken()
            MultipartWriter.writeTextPart(outputStream, boundary, "token", token)
            val deviceId = DeviceIdStore.loadDeviceId(context)
            // An empty stored device id falls back to DeviceIdStore.getUid(context, true), so the
            // uuid part always gets a value from one of the two sources.
            val effectiveUid = if (TextUtils.isEmpty(deviceId)) {
                DeviceIdStore.getUid(context, true)
            } else {
                deviceId
            }
            MultipartWriter.writeTextPart(outputStream, boundary, "uuid", effectiveUid)

            // The file part goes after both text parts, and the terminator on the next line has to
            // come after the last part.
            MultipartWriter.writeFilePart(outputStream, boundary, "file", fileName, fileInputStream)

            // This writes the closing delimiter: "--" + "*****" + "--" + CRLF gives --*****--\r\n,
            // which ends the multipart body.
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd)

            // Reading responseCode completes the request: the body written so far is sent, and the
            // call then blocks until the status line arrives.
            val response = connection.responseCode
            Log.d("gmdebug", ("Response Code: $response"))

            // Any status other than 200, including other 2xx codes, counts as a failure, and the
            // response body is not read.
            if (response != HttpURLConnection.HTTP_OK) {
                listener.onFailure("上传失败！")
                Log.e("gmdebug", "Upload failed, response code: $response")
            } else {
                responseStream = connection.inputStream
                reader = BufferedReader(InputStreamReader(responseStream, StandardCharsets.UTF_8))
                val sb = StringBuilder()
                var line: String?
                while ((reader.readLine().also { line = it }) != null) {
                    // CRLF is appended after each line, and the JSON parser ignores that
                    // whitespace.
                    sb.append(line).append(lineEnd)
                }

                try {
                    val jo = JSONObject(sb.toString())
                    // With a null fallback, imgUrl is null only when data is missing; any other
                    // value is converted to a string.
                    val imgUrl: String? =  jo.optString("data", null)
                    Log.d("gmdebug", ">>>>>>>>>>>>>> getResponse imgUrl " + imgUrl)
                    if (imgUrl == null) {
                        listener.onFailure("上传失败！")
                    } else {
                        listener.onUploaded(imgUrl)
                    }
                } catch (e: Exception) {
                    listener.onFailure("解析结果异常！" + e.message)
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            // Outer catch: a malformed url, a connection or IO error, or a failure while writing
            // parts ends here, with the exception message appended.
            listener.onFailure("上传异常！" + e.message)
            Log.e("gmdebug", "Error uploading image", e)
        } finally {
            // The file stream, the request stream, the reader and the response stream close in
            // that order, and then the connection disconnects; the first close that throws skips
            // the remaining steps and calls onFailure.
            try {
                fileInputStream?.close()
                outputStream?.close()
                reader?.close()
                responseStream?.close()
                connection?.disconnect()
            } catch (e: Exception) {
                listener.onFailure("流关闭异常！" + e.message)
                Log.e("gmdebug", "Error closing streams", e)
            }
        }
    }
}
