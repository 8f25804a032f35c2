// Stand-in for Firebase Analytics, which no registry here serves and which is not rebuilt:
// getInstance only; nothing is recorded or sent.
package com.google.firebase.analytics

import android.content.Context

class FirebaseAnalytics {
    companion object {
        fun getInstance(context: Context) = FirebaseAnalytics()
    }
}
