/*
 * Writes a dragged spot's position into the config records that carry its tag, and writes its size
 * into the config.
 */
package com.cydator.floatbar

import com.cydator.spot.SpotMoveListener
import com.cydator.sdk.feature.model.GmSpaceLinkerConfig

class RecordPositionListener(private val config: GmSpaceLinkerConfig,private val tag: String?) : SpotMoveListener {
    override fun updatePosition(x: Float, y: Float) {
        for (recordBean in config.recordBeanList) {
            // Every match is updated, not only the first; a null tag matches only null-tagged
            // records.
            if (recordBean.tag == tag) {
                recordBean.x = x
                recordBean.y = y
            }
        }
    }

    override fun updatePosition(x: Float, y: Float, state: Int) {}

    override fun updateSize(size: Int) {
        config.size = size
    }
}
