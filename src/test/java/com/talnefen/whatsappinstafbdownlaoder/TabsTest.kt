/*
 * Tests the three tabs against a local JDK HttpServer. A download saves the page's og:video, else
 * its og:image. A blank link, a page without media and a missing page save nothing. A status
 * tapped in Status Saver appears first in Downloaded once that tab is shown again. Each download
 * goes through the real button and is awaited by its toast text.
 */
package com.talnefen.whatsappinstafbdownlaoder

import android.os.Environment
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import com.sun.net.httpserver.HttpServer
import com.talnefen.whatsappinstafbdownlaoder.utils.IOUtilsClass
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class TabsTest {
    /**
     * Port 0 lets the system choose a free port, which is read back through server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() }
    private val site = "http://127.0.0.1:${server.address.port}"
    private val saved = IOUtilsClass.downloadFolder()

    private fun serve(path: String, body: String) {
        server.createContext(path) {
            // Paths with a dot are served as JPEG, the rest as HTML. The page fetch runs without
            // ignoreContentType, so only HTML pages pass it.
            it.responseHeaders.add("Content-Type", if (path.contains('.')) "image/jpeg" else "text/html")
            // body.length counts chars, which equals the byte count only for ASCII bodies like
            // these.
            it.sendResponseHeaders(200, body.length.toLong())
            it.responseBody.use { out -> out.write(body.toByteArray()) }
        }
    }

    private fun download(activity: MainActivity, link: String, message: String) {
        activity.findViewById<EditText>(R.id.link_edit).setText(link)
        activity.findViewById<Button>(R.id.download_btn).performClick()
        // The toast is the task's only sign of completion, so the wait keys on its exact text.
        waitFor { ShadowToast.getTextOfLatestToast() == message }
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    @Test
    fun downloadSavesThePageVideoElseItsPhoto() {
        serve("/photo", "<meta property='og:image' content='/media/cat.jpg'>")
        // The clip page carries both tags and og:video wins. The photo page's relative og:image
        // resolves against the site.
        serve("/clip", "<meta property='og:image' content='/media/cat.jpg'><meta property='og:video' content='$site/media/clip.mp4'>")
        serve("/media/cat.jpg", "JPEG")
        serve("/media/clip.mp4", "MP4")
        val activity = startApp()
        download(activity, "$site/photo", "Saved cat.jpg")
        download(activity, "$site/clip", "Saved clip.mp4")
        assertEquals("JPEG", File(saved, "cat.jpg").readText())
        assertEquals("MP4", File(saved, "clip.mp4").readText())
    }

    @Test
    fun downloadSavesNothingFromAnEmptyLinkOrAPageWithoutMedia() {
        serve("/text", "<p>no media</p>")
        val activity = startApp()
        download(activity, " ", "Please paste a link first")
        download(activity, "$site/text", "No photo or video found at this link")
        // No context handles /missing, so the server answers 404 and the Jsoup fetch throws.
        download(activity, "$site/missing", "Could not download this link")
        assertEquals(0, saved.list()!!.size)
    }

    @Test
    fun savedStatusIsListedInDownloaded() {
        val statuses = File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses")
        statuses.mkdirs()
        listOf("a.jpg", "b.mp4", ".nomedia").forEach { File(statuses, it).writeText(it) }
        // An older file, so the newest-first order can be checked: the copied status must come out
        // at index 0.
        File(saved, "old.jpg").apply { writeText("old") }.setLastModified(1000)
        val activity = startApp()
        val statusList = activity.findViewById<ListView>(R.id.status_list)
        assertEquals(setOf("a.jpg", "b.mp4"), (0..1).map { statusList.adapter.getItem(it) }.toSet())
        activity.viewPager!!.currentItem = 2
        val gallery = activity.findViewById<ListView>(R.id.gallery_list)
        waitFor { gallery.adapter.count == 1 }

        statusList.performItemClick(null, 1, 0)
        val name = statusList.adapter.getItem(1) as String
        assertEquals("Saved $name", ShadowToast.getTextOfLatestToast())
        assertEquals(name, File(saved, name).readText())
        // Leaving the tab and coming back triggers the visibility refresh that picks up the copied
        // file.
        activity.viewPager!!.currentItem = 1
        activity.viewPager!!.currentItem = 2
        waitFor { gallery.adapter.count == 2 }
        assertEquals(name, gallery.adapter.getItem(0))
    }
}
