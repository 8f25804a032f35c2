/*
 * Sets up the app's main screen. It builds three tabbed pages, first asking for the storage write
 * permission if it is not yet granted. It listens to the "AppConfig" node of Firebase Realtime
 * Database, which sets shared flags and ad unit IDs in ApplicationConstants and then shows a
 * banner ad. A background task reads the store listing page and offers an update dialog when the
 * listed version is newer. Control reaches setlayout either straight from onCreate or later from
 * onRequestPermissionsResult, and the config listener stays attached until onDestroy removes it.
 */
package com.talnefen.whatsappinstafbdownlaoder

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.talnefen.whatsappinstafbdownlaoder.Utilities.ApplicationConstants
import com.talnefen.whatsappinstafbdownlaoder.adapters.Other_option_adapter
import com.talnefen.whatsappinstafbdownlaoder.listener.OtherOptionItemListener
import com.talnefen.whatsappinstafbdownlaoder.utils.IOUtilsClass
import com.talnefen.whatsappinstafbdownlaoder.utils.iUtilsClass
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener

import org.jsoup.Jsoup

/**
 * Implements OtherOptionItemListener so the options list adapter, which receives this activity as
 * its listener, can report which row was tapped through option_item_Clicked.
 */
class MainActivity : AppCompatActivity(), OtherOptionItemListener {
    /**
     * Left uninitialized until a config snapshot arrives with ads enabled; the config listener
     * checks isInitialized so the banner is created only once.
     */
    lateinit var mAdView: AdView
    /**
     * Set to this in onCreate; the share option and the background version check read the package
     * name through it.
     */
    var currentContext: Context? = null

    private var tabLayout: TabLayout? = null
    var viewPager: ViewPager? = null
    /**
     * Holds the most recently shown options dialog, so option_item_Clicked can close it before
     * acting on the choice.
     */
    var Optionmenu_Dialog: Dialog? = null
    var androidDeviceId: String? = null
    /**
     * The installed versionName, read in onCreate and compared part by part with the store version
     * in onPostExecute.
     */
    var currentVersion: String? = null
    /**
     * The query and listener are both kept so that onDestroy removes exactly the listener that
     * onCreate attached.
     */
    var configRef: Query? = null
    var configListener: ValueEventListener? = null
    /**
     * Only results carrying this code are handled in onRequestPermissionsResult; other codes are
     * ignored.
     */
    val REQUEST_PERMISSION_CODE = 1001
    val REQUEST_PERMISSION: String = Manifest.permission.WRITE_EXTERNAL_STORAGE

    /**
     * Every touch anywhere on the screen hides the keyboard whenever some view has focus, then
     * passes the event on unchanged.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (currentFocus != null) {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Hides the keyboard once if a view has focus and does nothing otherwise; onCreate calls it
     * after the layout is set.
     */
    fun hideSoftKeyboard() {
        val view = this.currentFocus
        if (view != null) {
            val imm = ContextCompat.getSystemService(this, InputMethodManager::class.java)!!
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        MobileAds.initialize(this)
        currentContext = this
        title = "Social Media Downloader"
        FirebaseAnalytics.getInstance(this@MainActivity)
        var buildTabsNow = false
        try {
            // buildTabsNow ends up true when no request is needed (pre-Marshmallow or already
            // granted); the tabs are then built at once below, otherwise setlayout waits for
            // onRequestPermissionsResult.
            if (IOUtilsClass.hasMarshmallow() && ContextCompat.checkSelfPermission(this, REQUEST_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
                // True when the user denied the permission before without blocking further
                // requests; a dialog explains why, Grant asks again, and Cancel closes the
                // activity.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, REQUEST_PERMISSION)) {
                    val dialogMessage = String.format(getString(R.string.format_request_permision),
                        getString(R.string.app_name))
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("Permission Required!")
                    builder.setMessage(dialogMessage).setNeutralButton("Grant") { _, _ ->
                        ActivityCompat.requestPermissions(this, arrayOf(REQUEST_PERMISSION), REQUEST_PERMISSION_CODE)
                    }
                        .setNegativeButton("Cancel") { dialog, _ ->
                            dialog.dismiss()
                            finish()
                        }
                    builder.show()
                } else {
                    // Covers the first request and a permanently blocked one; either way the
                    // outcome arrives in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(this, arrayOf(REQUEST_PERMISSION), REQUEST_PERMISSION_CODE)
                }
            } else {
                buildTabsNow = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure during the check falls back to building the tabs at once, so the screen
            // is not left without pages.
            buildTabsNow = true
        }
        if (buildTabsNow) {
            setlayout()
        }
        hideSoftKeyboard()
        try {
            // If the package lookup throws, the empty catch also skips starting the version check.
            currentVersion = packageManager.getPackageInfo(packageName, 0).versionName
            // The store page is fetched on a background thread; the comparison and any dialog
            // happen afterwards on the main thread.
            GetVersionCode().execute()
        } catch (e: Exception) {
        }
        val root = FirebaseDatabase.getInstance()
        val ref: Query = root.getReference("AppConfig")
        configRef = ref
        // addValueEventListener fires once with the current data and again on every later change,
        // so flags and IDs follow the database while the activity lives.
        configListener = ref.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Only a present value overwrites the shared flag, so a snapshot without this
                // child keeps the earlier setting.
                val isMaintenance = dataSnapshot.child("is_Maintenance").value as Boolean?
                if (isMaintenance != null) {
                    ApplicationConstants.IS_MAINTENANCE = isMaintenance
                }
                val isAdFree = dataSnapshot.child("is_Ads_Free").value as Boolean?
                if (isAdFree != null) {
                    ApplicationConstants.IS_AD_FREE = isAdFree
                    Toast.makeText(this@MainActivity, "" + ApplicationConstants.IS_AD_FREE,
                        Toast.LENGTH_LONG).show()
                }
                // A missing child gives a null value and leaves the ID as it was.
                dataSnapshot.child("banner_id").value?.let { ApplicationConstants.BANNER_ID = it.toString() }
                dataSnapshot.child("interstitialID").value?.let { ApplicationConstants.INTERSTITIAL_ID = it.toString() }
                // The banner is set up from the config that arrived, once per launch.
                if (!::mAdView.isInitialized) {
                    setupBanner()
                }
            }

            // A cancelled read changes nothing, and the flags keep the values they already had.
            override fun onCancelled(error: DatabaseError) {
            }
        })
    }

    override fun onDestroy() {
        // The listener would otherwise keep receiving snapshots after the activity is gone.
        configListener?.let { configRef?.removeEventListener(it) }
        super.onDestroy()
    }

    /**
     * Does nothing while IS_AD_FREE is true, and mAdView then stays uninitialized; a later
     * snapshot that turns ads on will therefore reach this method again and add the banner.
     */
    fun setupBanner() {
        if (!ApplicationConstants.IS_AD_FREE) {
            val adContainer: FrameLayout = findViewById(R.id.ad_view_container)
            mAdView = AdView(this)
            mAdView.adUnitId = ApplicationConstants.BANNER_ID
            adContainer.addView(mAdView)
            val adRequest: AdRequest = AdRequest.Builder().build()

            // Adaptive banner sized to the screen width in dp
            val display = windowManager.defaultDisplay
            val displayMetrics = DisplayMetrics()
            display.getMetrics(displayMetrics)
            // Converts the pixel width to dp for the adaptive size, e.g. 1080 px at density 2.625
            // gives 411 dp.
            val adWidth = (displayMetrics.widthPixels / displayMetrics.density).toInt()
            mAdView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth))
            mAdView.loadAd(adRequest)
            mAdView.adListener = object : AdListener() {
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * The action_rate menu item opens the full options dialog rather than the rating dialog
     * itself.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_rate) {
            showOptionMenu(this)
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        try {
            if (requestCode == REQUEST_PERMISSION_CODE) {
                // An empty result array, which happens when the request is interrupted, is treated
                // as a denial and closes the activity.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setlayout()
                } else {
                    iUtilsClass.ShowToast(this, getString(R.string.info_permission_denied))
                    finish()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            iUtilsClass.ShowToast(this, getString(R.string.info_permission_denied))
            finish()
        }
    }

    /**
     * The position matches the row order built in showOptionMenu: 0 privacy policy, 1 share, 2
     * rate, 3 about. The try guards the case where no dialog was ever shown.
     */
    override fun option_item_Clicked(position: Int) {
        try {
            Optionmenu_Dialog!!.cancel()
        } catch (e: Exception) {
        }
        if (position == 0) {
            //PrivacyPolicy
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacylinkurl))))
        } else if (position == 1) {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                "hi Download the Awsome App - All in One Downloader Social Media Photos & Video   \n https://play.google.com/store/apps/details?id=" + this.applicationContext.packageName)
            shareIntent.type = "text/plain"
            // ACTION_SEND with a text/plain type lets the system offer any app that accepts shared
            // text.
            currentContext!!.startActivity(shareIntent)
        } else if (position == 2) {
            RateUsDialog.getInstance().showDialog(this)
        } else if (position == 3) {
            startActivity(Intent(this, DeveloperActivity::class.java))
        }
    }

    /**
     * The fragments are added before the adapter is attached, and setupWithViewPager recreates the
     * tabs from the page titles, so setupTabIcons has to run after it.
     */
    fun setlayout() {
        viewPager = findViewById(R.id.viewpager)
        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFragment(download(), "Video/Image")
        adapter.addFragment(whatsappDownaload(), "Status Saver")
        adapter.addFragment(gallery(), "Downloaded")
        viewPager!!.adapter = adapter
        tabLayout = findViewById(R.id.tabs)
        tabLayout!!.setupWithViewPager(viewPager)
        setupTabIcons()
    }

    fun setupTabIcons() {
        // The tab indices follow the order of the addFragment calls in setlayout.
        tabLayout?.getTabAt(0)?.setIcon(R.drawable.ic_download_color_24dp)
        tabLayout?.getTabAt(1)?.setIcon(R.drawable.whatsapp_ico)
        tabLayout?.getTabAt(2)?.setIcon(R.drawable.ic_gallery_color_24dp)
    }

    /**
     * Reuses the rate_us_dialog layout, swapping its image, heading, description and button so
     * that the button opens this app's store listing.
     */
    fun showNewUpdateMsg(newversion: String) {
        try {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.rate_us_dialog)
            val mainImage = dialog.findViewById<ImageView>(R.id.imageView3)
            mainImage.setImageResource(R.drawable.app_update)
            val mainHeading = dialog.findViewById<TextView>(R.id.main_heading)
            mainHeading.text = getString(R.string.newupdateversion) + " " + newversion
            val description = dialog.findViewById<TextView>(R.id.description_txt)
            description.setText(R.string.updatedesc)
            val rateUsBtn = dialog.findViewById<Button>(R.id.rate_us_btn)
            rateUsBtn.setText(R.string.updatenow)
            rateUsBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Tries the market scheme first; when no installed app handles it, the
                    // ActivityNotFoundException branch opens the web listing instead.
                    val uri = Uri.parse("market://details?id=" + applicationContext.packageName)
                    val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                    try {
                        startActivity(goToMarket)
                    } catch (e: ActivityNotFoundException) {
                        startActivity(Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + applicationContext.packageName)))
                    }
                }
            })
            val window = dialog.window
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setCanceledOnTouchOutside(true)
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The four labels and four icons are parallel by index, and option_item_Clicked relies on that
     * same order.
     */
    fun showOptionMenu(mContext: Context?) {
        try {
            Optionmenu_Dialog = Dialog(mContext!!)
            Optionmenu_Dialog!!.setContentView(R.layout.other_option_dialog)
            val itemlist = arrayListOf<String>()
            itemlist.add("Privacy and Policy")
            itemlist.add("Share App With Your Friends")
            itemlist.add("Rate on Google Play Store")
            itemlist.add("About Us")
            val itemImage = intArrayOf(
                R.drawable.privacy,
                R.drawable.share,
                R.drawable.rating_feedback,
                R.drawable.developer)
            val Option_RV: RecyclerView = Optionmenu_Dialog!!.findViewById(R.id.optipn_RV)
            // Passing this as the listener routes row taps back to option_item_Clicked.
            val adapter = Other_option_adapter(this, itemlist, itemImage, this)
            val mLayoutManager = LinearLayoutManager(this)
            Option_RV.layoutManager = mLayoutManager
            Option_RV.itemAnimator = DefaultItemAnimator()
            Option_RV.adapter = adapter
            val window = Optionmenu_Dialog!!.window
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            Optionmenu_Dialog!!.setCanceledOnTouchOutside(true)
            Optionmenu_Dialog!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stores the pages and their titles in two parallel lists in insertion order, so page index,
     * list index and tab index all match.
     */
    inner class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(
        manager) {
        private val fragmentList: MutableList<Fragment> = ArrayList()
        private val fragmentTitleList: MutableList<String> = ArrayList()
        /**
         * The page returned is always the one stored at this index by addFragment.
         */
        override fun getItem(position: Int): Fragment {
            viewPager!!.currentItem
            when (position) {
                0 -> {
                    download()
                }
                1 -> {
                    whatsappDownaload()
                }
                2 -> {
                    gallery()
                }
                else -> {
                }
            }
            return fragmentList[position]
        }

        /**
         * The count is the number of added pages, which sets how many tabs setupWithViewPager
         * creates.
         */
        override fun getCount(): Int {
            return fragmentList.size
        }

        fun addFragment(fragment: Fragment, title: String) {
            fragmentList.add(fragment)
            fragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return fragmentTitleList[position]
        }
    }

    /**
     * Downloads the store listing page on a worker thread and hands the extracted version text to
     * onPostExecute on the main thread.
     */
    inner class GetVersionCode : AsyncTask<Void?, Void?, String>() {
        override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * Takes the own text of the eighth element matching the selector, with a 30 second
         * timeout; any failure, such as a network error or fewer than eight matches, returns
         * "1.0".
         */
        override fun doInBackground(vararg params: Void?): String? {
            return try {
                Jsoup.connect("https://play.google.com/store/apps/details?id=" + currentContext?.packageName + "&hl=it")
                    .timeout(30000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com")
                    .get()
                    .select(".hAyfc .htlgb")[7]
                    .ownText()
            } catch (e: Exception) {
                "1.0"
            }
        }

        /**
         * Example: installed "1.2" and online "1.10" give parts [1,2] and [1,10], differences
         * [0,8], and the first non-zero value is 8, so the dialog is shown. With installed "2.0"
         * and the fallback "1.0", the difference is -1 and nothing is shown. A non-numeric part
         * throws NumberFormatException, which the empty catch absorbs.
         */
        override fun onPostExecute(onlineVersion: String?) {
            super.onPostExecute(onlineVersion)
            try {
                if (onlineVersion != null && !onlineVersion.isEmpty()) {
                    // Versions are compared part by part as numbers, a missing part counting as 0,
                    // so "1.10" is newer than "1.9" and "1.0.1" newer than "1.0".
                    val current = currentVersion!!.split(".").map { it.toInt() }
                    val online = onlineVersion.split(".").map { it.toInt() }
                    val difference = (0 until maxOf(current.size, online.size))
                        .map { online.getOrElse(it) { 0 } - current.getOrElse(it) { 0 } }.firstOrNull { it != 0 }
                    // A null difference means every part is equal, so no update is offered.
                    if (difference != null && difference > 0) {
                        showNewUpdateMsg(onlineVersion)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

}
