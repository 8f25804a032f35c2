/*
 * Link-entry tab. The button trims the pasted text and starts a background AsyncTask. The task
 * fetches the page with Jsoup, takes its og:video URL or else its og:image URL, and writes that
 * file into the shared download folder. It returns a message string on every path, including
 * failure, so onPostExecute only has to toast it on the main thread.
 */
package com.talnefen.whatsappinstafbdownlaoder

import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.talnefen.whatsappinstafbdownlaoder.utils.IOUtilsClass
import com.talnefen.whatsappinstafbdownlaoder.utils.iUtilsClass
import org.jsoup.Jsoup
import java.io.File

/** Tab "Video/Image": saves the video, else the photo, named by a page's og:video or og:image tag. */
class download : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_download, container, false)
        val linkEdit = view.findViewById<EditText>(R.id.link_edit)
        view.findViewById<Button>(R.id.download_btn).setOnClickListener {
            val link = linkEdit.text.toString().trim()
            // A link of only spaces is empty after trim and never starts a task.
            if (link.isEmpty()) {
                iUtilsClass.ShowToast(requireContext(), "Please paste a link first")
            } else {
                // Off the serial executor, so a slow version check never holds a download back.
                DownloadTask(requireContext().applicationContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, link)
            }
        }
        return view
    }

    /**
     * A nested, not inner, class, so it holds the application context passed in and no reference
     * to the fragment.
     */
    class DownloadTask(val context: Context) : AsyncTask<String, Void?, String>() {
        override fun doInBackground(vararg params: String): String {
            return try {
                val page = Jsoup.connect(params[0]).get()
                val mediaUrl = page.select("meta[property=og:video]").attr("abs:content")
                    .ifEmpty { page.select("meta[property=og:image]").attr("abs:content") }
                if (mediaUrl.isEmpty()) {
                    "No photo or video found at this link"
                } else {
                    // The file name is the URL's last path segment, such as clip.mp4 for
                    // …/media/clip.mp4. A URL with no path uses the current time in milliseconds.
                    // writeBytes replaces a file with the same name.
                    val file = File(IOUtilsClass.downloadFolder(),
                        Uri.parse(mediaUrl).lastPathSegment ?: System.currentTimeMillis().toString())
                    // maxBodySize(0) removes Jsoup's body size limit so long videos aren't
                    // truncated. ignoreContentType lets image and video bodies through.
                    file.writeBytes(Jsoup.connect(mediaUrl).ignoreContentType(true).maxBodySize(0).execute().bodyAsBytes())
                    "Saved " + file.name
                }
            } catch (e: Exception) {
                "Could not download this link"
            }
        }

        override fun onPostExecute(message: String) {
            iUtilsClass.ShowToast(context, message)
        }
    }
}
