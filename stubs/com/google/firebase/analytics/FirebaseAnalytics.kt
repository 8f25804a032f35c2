// Stand-in for Firebase Analytics (not served here, not rebuilt): nothing is recorded or sent.
package com.google.firebase.analytics

import android.content.Context

class FirebaseAnalytics {
    companion object {
        /**
         * A new object on each call, unlike the real getInstance, which returns one shared
         * instance.
         */
        fun getInstance(context: Context) = FirebaseAnalytics()
    }
}
