/*
 * Plain setting flags.
 */
package com.bytedance.ads.convert.config

/** Stand-in for ByteDance's ad-conversion SDK config (an ad service, not rebuilt here): the settings it is given. */
class BDConvertConfig {
    var autoSendLaunchEvent = false
    var enableLog = false
    var playSessionEnable = false
    var enableOAID = false
}
