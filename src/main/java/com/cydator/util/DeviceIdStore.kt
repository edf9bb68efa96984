package com.cydator.util

import android.content.Context
import java.util.UUID

/** The helper's device id, kept in the app's preferences. */
object DeviceIdStore {
    private fun prefs(context: Context) = context.getSharedPreferences("gamehelper_device", Context.MODE_PRIVATE)

    /** The stored id, or null. */
    @JvmStatic
    fun loadDeviceId(context: Context): String? = prefs(context).getString("uid", null)

    /** The stored id; with create, a new one is made and stored when there is none (else ""). */
    @JvmStatic
    fun getUid(context: Context, create: Boolean): String {
        loadDeviceId(context)?.let { return it }
        if (!create) return ""
        val uid = UUID.randomUUID().toString()
        prefs(context).edit().putString("uid", uid).apply()
        return uid
    }
}
