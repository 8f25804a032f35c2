/*
 * Process-wide mutable flags and ad unit ids, read and written directly; the defaults hold until
 * something assigns them.
 */
package com.talnefen.whatsappinstafbdownlaoder.Utilities

/** Settings that MainActivity fills from the remote AppConfig node. */
object ApplicationConstants {
    var IS_MAINTENANCE = false
    var IS_AD_FREE = false
    var BANNER_ID = ""
    var INTERSTITIAL_ID = ""
}
