/*
 * Tests the options dialog opened from the action_rate menu item. It checks the four rows with
 * titles and icons, and what each row starts: the privacy link, a plain-text share of the store
 * link, the rate dialog, and DeveloperActivity showing the version. Results are read from the
 * activity's next started intent.
 */
package com.talnefen.whatsappinstafbdownlaoder

import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OptionMenuTest {
    /**
     * A field initializer, so JUnit gives each test method its own launched activity.
     */
    private val activity = startApp()

    /** Opens the options dialog from the menu item, taps the row at tap, and returns the rows. */
    private fun options(tap: Int = -1): RecyclerView {
        shadowOf(activity).clickMenuItem(R.id.action_rate)
        val options = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.optipn_RV)
        // The rows are laid out after the dialog shows, so this waits until all four are attached.
        waitFor { options.childCount == 4 }
        // With the default -1, getChildAt returns null and nothing is tapped.
        options.getChildAt(tap)?.performClick()
        return options
    }

    private fun started(): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun listsFourEntriesWithIcons() {
        val rows = options().let { options -> (0..3).map { options.getChildAt(it) } }
        assertEquals(listOf("Privacy and Policy", "Share App With Your Friends", "Rate on Google Play Store", "About Us"),
            rows.map { it.findViewById<TextView>(R.id.option_title).text })
        rows.forEach { assertNotNull(it.findViewById<ImageView>(R.id.option_icon).drawable) }
    }

    @Test
    fun privacyPolicyOpensItsLink() {
        options(0)
        assertEquals(activity.getString(R.string.privacylinkurl), started().dataString)
    }

    @Test
    fun shareSendsTheStoreLink() {
        options(1)
        val share = started()
        assertEquals("text/plain", share.type)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("details?id=" + activity.packageName))
    }

    @Test
    fun rateShowsTheRateDialogThatOpensTheListing() {
        options(2)
        val rate = ShadowDialog.getLatestDialog()
        assertEquals("Enjoying the app?", rate.findViewById<TextView>(R.id.main_heading).text)
        rate.findViewById<Button>(R.id.rate_us_btn).performClick()
        assertEquals("market://details?id=" + activity.packageName, started().dataString)
    }

    @Test
    fun aboutUsShowsTheVersion() {
        options(3)
        // Robolectric only records the started intent, so the About screen is built from it by
        // hand.
        val about = Robolectric.buildActivity(DeveloperActivity::class.java, started()).setup().get()
        assertTrue(about.findViewById<TextView>(R.id.about_txt).text.contains("Version 1.0"))
    }
}
