package com.cydator.spot

/** Told where a tap spot is dragged (its centre) and its size. */
interface SpotMoveListener {
    fun updatePosition(x: Float, y: Float)

    fun updatePosition(x: Float, y: Float, state: Int)

    fun updateSize(size: Int)
}
