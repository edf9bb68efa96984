/*
 * Records each event as its name and arguments in a list, sending nothing.
 */
package com.bytedance.ads.convert.event

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for ByteDance's ad-conversion event reporter (an ad service, not rebuilt here): it keeps
 * each event it is given as its name followed by its arguments.
 */
object ConvertReportHelper {
    @JvmField
    val events = CopyOnWriteArrayList<List<Any>>()

    @JvmStatic
    fun onEventRegister(method: String, isSuccess: Boolean) {
        events.add(listOf("register", method, isSuccess))
    }

    @JvmStatic
    fun onLoginEvent(method: String, isSuccess: Boolean) {
        events.add(listOf("login", method, isSuccess))
    }

    @JvmStatic
    fun onEventPurchase(type: String, name: String, id: String, num: Int, channel: String,
                        currency: String, isSuccess: Boolean, amount: Int) {
        events.add(listOf("purchase", type, name, id, num, channel, currency, isSuccess, amount))
    }
}
