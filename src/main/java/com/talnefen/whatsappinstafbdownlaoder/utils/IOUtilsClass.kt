/*
 * Two storage helpers: an SDK-level check and the shared download folder.
 */
package com.talnefen.whatsappinstafbdownlaoder.utils

import android.os.Build
import android.os.Environment
import java.io.File

object IOUtilsClass {
    /** Runtime permissions exist from Android 6 (Marshmallow) on. */
    fun hasMarshmallow(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    /** The one folder on external storage that every tab saves into and lists; made if missing. */
    fun downloadFolder(): File {
        // mkdirs runs on every call and does nothing when the folder already exists.
        return File(Environment.getExternalStorageDirectory(), "SocialMediaDownloader").apply { mkdirs() }
    }
}
