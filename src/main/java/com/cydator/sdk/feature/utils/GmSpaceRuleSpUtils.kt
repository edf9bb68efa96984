/*
 * Keeps all saved plans as a single JSON array under one preferences key. Each change reads the
 * whole list, edits it and writes the whole list back, so callers never keep a list of their own.
 * Reading chooses the subclass per entry from pathRecord, and writing keeps each plan's runtime
 * fields, so path records and tap-spot plans round-trip in one array.
 */
package com.cydator.sdk.feature.utils

import android.content.Context
import com.cydator.sdk.common.base.lifecycle.GmLifecycleUtils
import com.cydator.sdk.feature.model.GmNormalSimulateClickRecordModel
import com.cydator.sdk.feature.model.GmPathRecordList
import com.cydator.sdk.feature.model.GmSimulateClickRecordBaseModel
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.util.UUID

/** The saved auto-click plans, newest first, as JSON in the app's preferences. */
object GmSpaceRuleSpUtils {
    private val gson = Gson()
    /**
     * A getter rather than a stored field: the preferences are fetched on every use from the
     * application that GmLifecycleUtils holds.
     */
    private val prefs get() = GmLifecycleUtils.application.getSharedPreferences("gamehelper_records", Context.MODE_PRIVATE)

    fun getAllRecordList(): ArrayList<GmSimulateClickRecordBaseModel> {
        // Nothing stored yet gives an empty list. Stored text that is not a JSON array throws.
        val text = prefs.getString("records", null) ?: return ArrayList()
        return JsonParser.parseString(text).asJsonArray.mapTo(ArrayList()) { fromJson(it) }
    }

    /** A plan from its JSON: a path record or a set of tap spots. */
    fun fromJson(json: JsonElement): GmSimulateClickRecordBaseModel =
        if (json.asJsonObject.get("pathRecord")?.asBoolean == true) gson.fromJson(json, GmPathRecordList::class.java)
        else gson.fromJson(json, GmSimulateClickRecordBaseModel::class.java)

    fun fromJson(text: String): GmSimulateClickRecordBaseModel = fromJson(JsonParser.parseString(text))

    /**
     * Gson serializes by the runtime class, so a GmPathRecordList keeps its gestures and settings.
     */
    fun toJson(record: GmSimulateClickRecordBaseModel): String = gson.toJson(record)

    /** Saves the tap spots as a new plan named name. */
    fun saveRule(name: String, beans: List<GmNormalSimulateClickRecordModel>): GmSimulateClickRecordBaseModel {
        val record = GmSimulateClickRecordBaseModel()
        record.name = name
        // Copies the spots, so later changes to beans do not reach the saved plan.
        record.recordBeanList = ArrayList(beans)
        saveOrUpdatePathRecord(record)
        return record
    }

    /** A plan without id is added first under a new id; one with an id replaces the stored one. */
    fun saveOrUpdatePathRecord(record: GmSimulateClickRecordBaseModel) {
        val list = getAllRecordList()
        // Example: with stored [A, B], saving B' with B's id gives [A, B']. Saving C with an empty
        // id gives [C, A, B] under a new UUID.
        val index = list.indexOfFirst { it.id == record.id }
        // A plan whose id is set but not found is also added at the top, keeping its id.
        if (record.id.isNullOrBlank() || index < 0) {
            if (record.id.isNullOrBlank()) record.id = UUID.randomUUID().toString()
            list.add(0, record)
        } else {
            // Replaces the plan in place, so an update does not move it to the top.
            list[index] = record
        }
        store(list)
    }

    /**
     * An unknown id changes nothing, but the list is still written again.
     */
    fun removeRecord(id: String) = store(getAllRecordList().filter { it.id != id })

    private fun store(list: List<GmSimulateClickRecordBaseModel>) {
        val array = JsonArray()
        // toJsonTree uses each plan's runtime class, the same as toJson, so fromJson can rebuild
        // it.
        list.forEach { array.add(gson.toJsonTree(it)) }
        // apply writes in the background; reads made straight after already see the new value.
        prefs.edit().putString("records", array.toString()).apply()
    }
}
