/*
 * A callback that receives the whole current list of saved plans as one ArrayList after each
 * change.
 */
package com.cydator.listener

import com.cydator.sdk.feature.model.GmSimulateClickRecordBaseModel

/** Told the saved plans after the list changed. */
interface RecordListChangeListener {
    fun callBack(ruleList: ArrayList<GmSimulateClickRecordBaseModel>)
}
