/*
 * Tests how MainActivity applies the AppConfig node from the database and offers updates.
 * useConfig writes the node as a JSON file in a temporary directory and points
 * firebase.database.url at it. startWithConfig launches the app and waits until the maintenance
 * flag flips back to true, which marks the node as applied. The tests check the copied ids, a
 * single banner, and that an ad-free node without ids leaves earlier ids in place.
 */
package com.talnefen.whatsappinstafbdownlaoder

import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.AdView
import com.talnefen.whatsappinstafbdownlaoder.Utilities.ApplicationConstants
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    private fun useConfig(json: String) {
        val database = Files.createTempDirectory("firebase").toFile()
        File(database, "AppConfig.json").writeText(json)
        System.setProperty("firebase.database.url", database.toURI().toString().trimEnd('/'))
        // Reset so that waitFor can tell when the new node has been applied. Every config in these
        // tests sets is_Maintenance to true.
        ApplicationConstants.IS_MAINTENANCE = false
    }

    /** Starts the app on a database whose AppConfig node is json, and waits until it has arrived. */
    private fun startWithConfig(json: String): FrameLayout {
        useConfig(json)
        val banners = startApp().findViewById<FrameLayout>(R.id.ad_view_container)
        waitFor { ApplicationConstants.IS_MAINTENANCE }
        return banners
    }

    @After
    fun clearDatabase() {
        System.clearProperty("firebase.database.url")
    }

    @Test
    fun configSetsConstantsAndOneBannerInTheOpenAppAlone() {
        val config = """{"is_Maintenance": true, "is_Ads_Free": false, "banner_id": "b1", "interstitialID": "i1"}"""
        useConfig(config)
        // Created and destroyed before the config arrives; by the end it must hold no banner while
        // the running activity holds one.
        val closed = Robolectric.buildActivity(MainActivity::class.java).create().destroy().get()
        val banners = startWithConfig(config)
        assertEquals("i1", ApplicationConstants.INTERSTITIAL_ID)
        assertEquals(1, banners.childCount)
        assertEquals("b1", (banners.getChildAt(0) as AdView).adUnitId)
        assertEquals(0, closed.findViewById<FrameLayout>(R.id.ad_view_container).childCount)
    }

    @Test
    fun adFreeConfigWithoutIdsShowsNoBannerAndKeepsTheIds() {
        ApplicationConstants.BANNER_ID = "b0"
        val banners = startWithConfig("""{"is_Maintenance": true, "is_Ads_Free": true}""")
        assertEquals(0, banners.childCount)
        assertEquals("b0", ApplicationConstants.BANNER_ID)
    }

    @Test
    fun newerOnlineVersionOffersTheUpdate() {
        val activity = startApp()
        // onPostExecute isn't public, so it is reached by reflection and given the online version
        // string as the task's result.
        val onPostExecute = MainActivity.GetVersionCode::class.java.getDeclaredMethod("onPostExecute", String::class.java)
        onPostExecute.isAccessible = true
        onPostExecute.invoke(activity.GetVersionCode(), "0.9")
        // 0.9 is older than the app's 1.0, so no dialog appears; 1.0.1 is newer and does get one.
        assertNull(ShadowDialog.getLatestDialog())
        onPostExecute.invoke(activity.GetVersionCode(), "1.0.1")
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.newupdateversion) + " 1.0.1", dialog.findViewById<TextView>(R.id.main_heading).text)
        val update = dialog.findViewById<Button>(R.id.rate_us_btn)
        assertEquals(activity.getString(R.string.updatenow), update.text)
        update.performClick()
        assertEquals("market://details?id=" + activity.packageName, shadowOf(activity).nextStartedActivity.dataString)
    }
}
