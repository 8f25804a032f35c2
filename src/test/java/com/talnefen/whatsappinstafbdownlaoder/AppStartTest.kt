/*
 * Robolectric tests of MainActivity's start-up, plus two helpers the other test classes use.
 * startApp launches the manifest's launcher activity with storage permission already granted.
 * waitFor pumps the main looper until a condition holds. The tests check the title and the three
 * tabs, then the permission flow: denial toasts and finishes, a grant adds the tabs, and
 * cancelling the rationale dialog finishes.
 */
package com.talnefen.whatsappinstafbdownlaoder

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Looper
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Starts the launcher activity that the manifest names, storage permission granted. */
fun startApp(): MainActivity {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    // The cast in the next line throws if the manifest's launcher is some other class.
    val launcher = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
    return Robolectric.buildActivity(launcher, launch).setup().get() as MainActivity
}

/** Runs the main looper until the condition holds, for what background threads post to it. */
fun waitFor(condition: () -> Boolean) {
    // Up to 400 rounds of 25 ms each, about ten seconds, before the test fails.
    repeat(400) {
        // Runs whatever background threads have posted to the main looper so far, such as
        // AsyncTask results and database callbacks.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(25)
    }
    fail("condition not met")
}

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startsWithTitleAndThreeTabs() {
        val activity = startApp()
        val tabs = (0..2).map { activity.findViewById<TabLayout>(R.id.tabs).getTabAt(it)!! }
        assertEquals("Social Media Downloader", activity.title)
        assertEquals(listOf("Video/Image", "Status Saver", "Downloaded"), tabs.map { it.text })
        tabs.forEach { assertNotNull(it.icon) }
    }

    @Test
    fun asksForStorageAndClosesWhenDenied() {
        val permission = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Built with no permission granted, so setup must leave a pending storage request.
        val denied = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertArrayEquals(permission, shadowOf(denied).lastRequestedPermission.requestedPermissions)
        denied.onRequestPermissionsResult(1001, permission, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(denied.getString(R.string.info_permission_denied), ShadowToast.getTextOfLatestToast())
        assertTrue(denied.isFinishing)

        val granted = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = granted.findViewById<TabLayout>(R.id.tabs)
        // The tabs are added only after the permission result arrives.
        assertEquals(0, tabs.tabCount)
        granted.onRequestPermissionsResult(1001, permission, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(3, tabs.tabCount)

        // With a rationale due, start-up shows a dialog first. Its negative button must finish the
        // activity, which waitFor allows to happen in a later posted step.
        shadowOf(granted.packageManager).setShouldShowRequestPermissionRationale(permission[0], true)
        val cancelled = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitFor { cancelled.isFinishing }
    }
}
