package com.cydator.recordcore

import com.cydator.sdk.feature.model.GmSpaceLinkerConfig

class PlayLoopRunnable(private val gmSpaceLinkerConfig: GmSpaceLinkerConfig) : Runnable {
    override fun run() {
        // Replays the whole record list over and over until playStatus is false or the thread is
        // interrupted; the flag is checked only between full passes.
        while (gmSpaceLinkerConfig.playStatus && !Thread.currentThread().isInterrupted) {
            try {
                for (record in gmSpaceLinkerConfig.recordBeanList) {
                    Thread.sleep(SimulateClickPlayer.scaleDelay(300L))
                    // Type 4 is replayed as a swipe, every other type as a click.
                    if (record.type == 4) {
                        SimulateClickPlayer.playSwipeRecord(gmSpaceLinkerConfig, record)
                    } else {
                        SimulateClickPlayer.playClickRecord(gmSpaceLinkerConfig, record)
                    }
                }
            } catch (e: InterruptedException) {
                // Interruption ends playback; any other exception only abandons the current pass.
                e.printStackTrace()
                return
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
