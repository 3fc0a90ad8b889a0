/*
 * Hosts the home screen: a toolbar with a navigation drawer, a list of tools filled by
 * MainAdapter, two banner ads, an interstitial ad and a remove-ads purchase. onCreate builds
 * PurchaseHandler first, then the drawer, the ads (only while ads are not removed), the list, and
 * finally asks for location and camera permissions. The exit dialog, shown from the back button
 * and from the drawer, reuses the single medium-rectangle banner held in adView, and bannerLoaded
 * decides whether that banner is attached. showAdAndProceed lets other code run an action behind
 * an interstitial, and onRequestPermissionsResult opens tool screens once a permission arrives and
 * the device is online.
 */
package com.zalmelor.gujaratiareacalculator.activities.main

import android.Manifest
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.navigation.NavigationView
import com.lazygeniouz.acv.AdContainerView
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.activities.PrivacyPolicyActivity
import com.zalmelor.gujaratiareacalculator.activities.near_me.NearMeActivity
import com.zalmelor.gujaratiareacalculator.activities.speedometer.SpeedoMeterActivity
import com.zalmelor.gujaratiareacalculator.adapter.MainAdapter
import com.zalmelor.gujaratiareacalculator.utils.extension.isOnline
import com.zalmelor.gujaratiareacalculator.utils.purchase_handler.PurchaseHandler
import com.melderix.bengaliareacalculator.utils.chrome_tabs.ChromeTabHandler

class MainActivity : AppCompatActivity(R.layout.activity_main), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in onCreate and closed after every drawer selection; reading it before onCreate throws
     * because it is lateinit.
     */
    private lateinit var drawer: DrawerLayout
    private lateinit var purchaseHandler: PurchaseHandler
    /**
     * Holds at most one loaded interstitial; set or cleared only by the load callbacks in
     * loadInterstitialAd.
     */
    private var interstitialAd: InterstitialAd? = null
    private var adView: com.google.android.gms.ads.AdView? = null
    /**
     * True only after the dialog banner's last load succeeded; showExitDialog attaches the banner
     * only while this is true.
     */
    private var bannerLoaded = false
    private lateinit var adContainerView: AdContainerView

    /**
     * Built with the activity at construction time and warmed up again on every onStart.
     */
    val chromeTabHandler = ChromeTabHandler(this)
    override fun onStart() {
        super.onStart()
        chromeTabHandler.warmUp()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The callback shows a spinner, then after 1500 ms removes the main banner and shows a
        // toast; that delayed block reads adContainerView, which onCreate assigns further down, so
        // it must not run before that assignment.
        purchaseHandler = PurchaseHandler(this) {
            val dialog = ProgressDialog(this).apply {
                isIndeterminate = true
                setIndeterminateDrawable(ColorDrawable(ContextCompat.getColor(this@MainActivity, R.color.colorPrimary)))
            }
            dialog.show()

            val handler = Handler()
            handler.postDelayed({
                dialog.dismiss()
                adContainerView.removeAd()
                Toast.makeText(this, "Ads Removed Successfully", Toast.LENGTH_SHORT).show()
            }, 1500)

        }.apply { startConn() }


        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        drawer = findViewById(R.id.drawer_layout)
        val nav = findViewById<NavigationView>(R.id.nav_view)
        val toggle = ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        nav.setNavigationItemSelectedListener(this)

        adContainerView = findViewById(R.id.adContainerView)

        // Checked once per onCreate, so neither banner is requested when ads were already removed;
        // a purchase made later only removes the container banner through the callback above.
        if (!purchaseHandler.isAdRemoved) {
            adContainerView.loadAdView(getString(R.string.banner))

            // Banner shown inside the exit dialog
            adView = AdView(this).apply {
                adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
                setAdSize(AdSize.MEDIUM_RECTANGLE)
                adListener = object : AdListener() {
                    override fun onAdLoaded() { bannerLoaded = true }
                    override fun onAdFailedToLoad(adError: LoadAdError) { bannerLoaded = false }
                }
                loadAd(AdRequest.Builder().build())
            }

        }

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@MainActivity)
            adapter = MainAdapter(this@MainActivity)
        }

        // The request is made only when all three permissions are denied; if any one is already
        // granted, nothing is asked here.
        if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.CAMERA ) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.CAMERA,
                ),
                101
            )
        }
    }

    /**
     * Replaces interstitialAd with the new ad on success or clears it on failure, so a failed load
     * leaves showAdAndProceed falling back to running its action straight away.
     */
    private fun loadInterstitialAd() {
        InterstitialAd.load(
            this,
            getString(R.string.interstitial),
            AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) { interstitialAd = ad }
                override fun onAdFailedToLoad(loadAdError: LoadAdError) { interstitialAd = null }
            }
        )
    }

    /**
     * Runs onAdClosed exactly once in each path: after the ad is dismissed, when it fails to show,
     * or at once when no ad is loaded. Inside this class loadInterstitialAd is called only from
     * here, so the first call finds no ad, runs the action and starts the first load.
     */
    fun showAdAndProceed(onAdClosed: () -> Unit) {
        if (interstitialAd != null) {
            interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Reload before running the action so an ad can be ready for the next call;
                    // the failed-to-show path does not start a new load.
                    loadInterstitialAd()
                    onAdClosed() // call after ad closes
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    onAdClosed()
                }
            }
            interstitialAd?.show(this)
        } else {
            // If ad not ready, just proceed
            onAdClosed()
            loadInterstitialAd()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only codes 1780 and 180 lead to an action, and only the first grant result is checked;
        // the 101 request sent from onCreate matches neither and does nothing here.
        if (requestCode == 1780 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            if (isOnline()) {
                startActivity(Intent(this, NearMeActivity::class.java))
            } else {
                Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show()
            }
        }
        if (requestCode == 180 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            if (isOnline()) {
                startActivity(Intent(this, SpeedoMeterActivity::class.java))
            } else {
                Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_rate -> {
                // The market scheme opens the store app; when no app handles it, the catch falls
                // back to the web store page for the same package.
                val uri = Uri.parse("market://details?id=$packageName")
                val goToMarket = Intent(Intent.ACTION_VIEW, uri).apply {
                    addFlags(
                        Intent.FLAG_ACTIVITY_NO_HISTORY or
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    )
                }
                try {
                    startActivity(goToMarket)
                } catch (e: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$packageName")))
                }
            }
            R.id.nav_privacy_policy -> startActivity(Intent(this, PrivacyPolicyActivity::class.java))
            R.id.nav_share -> {
                // Sends a fixed text with the store link as a plain-text ACTION_SEND intent, with
                // no chooser.
                startActivity(Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, " ડડાઉનલોડ કરો અમારી નવી    એપ્લિકેશન 'Map  area calculator in gujarati' ,  (અમારી આ  મોબાઇલ એપ્લિકેશન તમને  જમીન માપવામાં સહાયક  છે.) આ એપ્લિકેશન વિવિધ સુવિધાઓથી બનાવવામાં આવી છે!  જેમ કે કોઈપણ નજીકનું સ્થાન, દિશા કંપાસ, વિભાગ કેલ્ક્યુલેટર, રોકડ કેલ્ક્યુલેટર, ભૂમિતિ,તમારા  વર્તમાન સ્થાનની જાણકારી, ફ્લેશલાઇટ, સ્પિરિટ લેવલ, એકમ કન્વર્ટર, સ્પીડોમીટર વગેરે સેટ કરવું.\n" +
                            "આ તમામ સુવિધાઓ આ એપ્લિકેશનમાં ઉપલબ્ધ છે. ખૂશખબર, એકદમ મફતમાં આ  મોબાઇલ એપ્લિકેશન ડાઉનલોડ કરો. અને તેને તમારા મિત્રો અને પરિવાર સાથે શેયર(વહેચણી)  કરો.\n" +
                            "આભાર.\n " +
                            "https://play.google.com/store/apps/details?id=com.zalmelor.gujaratiareacalculator")
                    type = "text/plain"
                })
            }
            R.id.nav_otherapp -> {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio")))
            }
            R.id.nav_exit -> {
                showExitDialog()
            }
        }
        // Reached for every item, including exit, so the drawer closes behind the exit dialog;
        // returning true marks the item as selected.
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Every back press goes to the confirmation dialog, so the activity only finishes through its
     * Yes button.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
    ): Boolean {
        menuInflater.inflate(R.menu.remove_ads, menu)
        return true
    }

    /**
     * Returns true for every item, handled or not.
     */
    override fun onOptionsItemSelected(item: MenuItem) : Boolean {
        if (item.itemId==R.id.remove_ads){
            purchaseHandler.startBillingFlow()
        } else if (item.itemId==R.id.gamezop){
            chromeTabHandler.launchGamezop()
        }
        return true
    }

    /**
     * Builds a fresh dialog each time; Yes finishes the activity and No only dismisses it.
     */
    private fun showExitDialog() {
        val ctx = this
        val builder = androidx.appcompat.app.AlertDialog.Builder(ctx)
            .setMessage(getString(R.string.exitmsg))
            .setTitle(getString(R.string.app_name))
            .setIcon(R.mipmap.ic_launcher)
            .setPositiveButton(getString(R.string.yes)) { _, _ -> finish() }
            .setNegativeButton(getString(R.string.no), null)

        // A view can have only one parent, so the banner is detached from the previous dialog's
        // container before being added to the new one.
        if (bannerLoaded && adView != null) {
            val parent = adView?.parent as? android.view.ViewGroup
            parent?.removeView(adView)
            adView?.visibility = View.VISIBLE

            val container = FrameLayout(ctx)
            // These padding values are raw pixels, not dp, so the margin around the banner changes
            // with screen density.
            container.setPadding(32, 16, 32, 16)
            container.addView(adView)
            builder.setView(container)
        }

        val dialog = builder.create()
        // Hides the banner once the dialog closes, and retries the load if it had not succeeded so
        // a later dialog may show it.
        dialog.setOnDismissListener {
            adView?.visibility = View.GONE
            if (!bannerLoaded) {
                adView?.loadAd(AdRequest.Builder().build())
            }
        }

        dialog.show()

        // getButton only returns the buttons after show has created them, which is why the styling
        // comes after dialog.show().
        dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE)?.apply {
            setTypeface(Typeface.SERIF, Typeface.BOLD)
            setTextColor(ContextCompat.getColor(ctx, R.color.colorPrimary))
        }
        dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE)?.apply {
            setTypeface(Typeface.SERIF, Typeface.BOLD)
            setTextColor(ContextCompat.getColor(ctx, R.color.colorPrimary))
        }
    }
}
