/*
 * Fills a ListView with the download folder's file names, sorted by last-modified time with the
 * newest first. It does this once when the view is created and again each time the tab becomes
 * visible.
 */
package com.talnefen.whatsappinstafbdownlaoder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.talnefen.whatsappinstafbdownlaoder.utils.IOUtilsClass

/** Tab "Downloaded": lists the files in the download folder, newest first. */
class gallery : Fragment() {
    /**
     * Null until onCreateView runs; the visibility hint checks it so it does not refresh a list
     * that doesn't exist yet.
     */
    private var galleryList: ListView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_gallery, container, false)
        galleryList = view.findViewById(R.id.gallery_list)
        showFiles()
        return view
    }

    /** Called each time the tab is shown, so files saved meanwhile appear. */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && galleryList != null) {
            showFiles()
        }
    }

    fun showFiles() {
        // listFiles gives null for an unreadable or missing folder, and orEmpty turns that into an
        // empty list.
        val files = IOUtilsClass.downloadFolder().listFiles().orEmpty().sortedByDescending { it.lastModified() }
        // Needs onCreateView to have run first. A new adapter replaces the old one on every call.
        galleryList!!.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, files.map { it.name })
    }
}
