// Stand-in for Google Mobile Ads (not served here, not rebuilt): no ad is fetched; the AdView is an
// empty view that keeps its unit id.
package com.google.android.gms.ads

import android.content.Context
import android.view.View

object MobileAds {
    fun initialize(context: Context) {}
}

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize {
    companion object {
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize()
    }
}

abstract class AdListener

class AdView(context: Context) : View(context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null

    /**
     * The size is dropped; the real AdView stores it for getAdSize.
     */
    fun setAdSize(adSize: AdSize) {}

    fun loadAd(adRequest: AdRequest) {}
}
