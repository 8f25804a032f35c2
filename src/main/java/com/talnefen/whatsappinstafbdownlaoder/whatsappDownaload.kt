/*
 * Lists the file names in WhatsApp's .Statuses folder on external storage, leaving out the
 * .nomedia marker. A tap copies the chosen file into the download folder, overwriting any file
 * with the same name, and shows a toast for success or failure.
 */
package com.talnefen.whatsappinstafbdownlaoder

import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.talnefen.whatsappinstafbdownlaoder.utils.IOUtilsClass
import com.talnefen.whatsappinstafbdownlaoder.utils.iUtilsClass
import java.io.File

/** Tab "Status Saver": lists the statuses WhatsApp keeps; a tap copies one into the download folder. */
class whatsappDownaload : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_status, container, false)
        val statusList = view.findViewById<ListView>(R.id.status_list)
        // Read once, when the view is created, so statuses added later appear only after the view
        // is rebuilt. A missing folder makes listFiles return null, which orEmpty turns into an
        // empty array. The click position indexes this same array.
        val statuses = File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses")
            .listFiles { file -> file.name != ".nomedia" }.orEmpty()
        statusList.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, statuses.map { it.name })
        statusList.setOnItemClickListener { _, _, position, _ ->
            val status = statuses[position]
            try {
                status.copyTo(File(IOUtilsClass.downloadFolder(), status.name), true)
                iUtilsClass.ShowToast(requireContext(), "Saved " + status.name)
            } catch (e: Exception) {
                iUtilsClass.ShowToast(requireContext(), "Could not save " + status.name)
            }
        }
        return view
    }
}
