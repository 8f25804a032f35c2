/*
 * Wraps Toast.makeText with LENGTH_SHORT so a message is one call.
 */
package com.talnefen.whatsappinstafbdownlaoder.utils

import android.content.Context
import android.widget.Toast

object iUtilsClass {
    fun ShowToast(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
