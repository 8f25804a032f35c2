/*
 * Builds a plain Dialog from the rate_us_dialog layout. Its one button closes the dialog and opens
 * the app's store listing through a market: link. When no installed app handles that scheme, it
 * opens the web listing instead.
 */
package com.talnefen.whatsappinstafbdownlaoder

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Button

/** Asks the user to rate the app; the button opens the app's store listing. */
class RateUsDialog {
    fun showDialog(activity: Activity) {
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.rate_us_dialog)
        dialog.findViewById<Button>(R.id.rate_us_btn).setOnClickListener {
            dialog.dismiss()
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
            } catch (e: ActivityNotFoundException) {
                // Reached when the first startActivity throws because no activity takes the
                // market: URI. The same details?id= query then goes to the http store page.
                activity.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + activity.packageName)))
            }
        }
        dialog.show()
    }

    companion object {
        /**
         * Created when the companion is first used. The class keeps no state between showDialog
         * calls.
         */
        private val instance = RateUsDialog()

        fun getInstance(): RateUsDialog {
            return instance
        }
    }
}
