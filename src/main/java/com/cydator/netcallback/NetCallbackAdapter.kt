/*
 * Turns NetCallback results into GmNetCallback<Boolean> calls: a network exception or any result
 * other than a GmResponseModel with code 0 goes to onError, and code 0 goes to onSuccess(true).
 */
package com.cydator.netcallback

import com.cydator.callback.NetCallback
import com.cydator.sdk.common.base.inerface.GmNetCallback
import com.cydator.sdk.feature.model.GmResponseModel

/**
 * 网络请求回掉数据转换
 *
 * @param callback GmNetCallback<Boolean>
 */
class NetCallbackAdapter(private val callback: GmNetCallback<Boolean>) :
    NetCallback<Any?> {
    override fun onNetException(e: Exception) {
        callback.onError("请求异常~")
    }

    override fun onResult(result: Any?) {
        val response = result as GmResponseModel?
        if (response != null && response.code == 0) {
            callback.onSuccess(true)
        } else {
            callback.onError("数据异常~")
        }
    }
}
