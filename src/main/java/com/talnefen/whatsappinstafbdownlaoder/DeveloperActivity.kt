/*
 * Shows the about_text string with the installed version name filled into its format argument.
 */
package com.talnefen.whatsappinstafbdownlaoder

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** About Us: who made the app and its version. */
class DeveloperActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_developer)
        // Reads versionName from the package manager's entry for this same package, so the text
        // follows the build.
        findViewById<TextView>(R.id.about_txt).text =
            getString(R.string.about_text, packageManager.getPackageInfo(packageName, 0).versionName)
    }
}
