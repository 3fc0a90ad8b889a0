/*
 * Hosts a two-page tabbed pager whose first page is a calculation fragment and second a report
 * fragment, with the tabs and pages kept in step both ways. Through Communicator, respond hands
 * the data, notes count and coins count it receives to the report page, found by the pager's
 * fragment tag. A banner ad loads unless PurchaseHandler reports ads removed. The toolbar save
 * icon opens SavedCashActivity.
 */
package com.zalmelor.gujaratiareacalculator.activities.cash_calculator

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.lazygeniouz.acv.AdContainerView
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.activities.cash_calculator.fragments.CalculationFragment
import com.zalmelor.gujaratiareacalculator.activities.cash_calculator.fragments.ReportFragment
import com.zalmelor.gujaratiareacalculator.utils.cash_calculator.Communicator
import com.zalmelor.gujaratiareacalculator.utils.purchase_handler.PurchaseHandler

/**
 * The suppression covers the deprecated pager adapter, page-change listener and back-press APIs
 * used below.
 */
@Suppress("DEPRECATION")
class CashCalculator : AppCompatActivity(R.layout.activity_cash_calculator), Communicator {

    /**
     * Both lateinit fields are set in onCreate, so reading them before then throws.
     */
    private lateinit var mSectionsPagerAdapter: SectionsPagerAdapter
    private lateinit var mViewPager: ViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val toolbar: Toolbar = findViewById(R.id.toolbar)

        setSupportActionBar(toolbar)
        // setSupportActionBar must run first, or supportActionBar is null and the !! throws.
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = "કેશ કૅલ્ક્યુલેટર"

        mSectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager)

        mViewPager = findViewById(R.id.container)
        mViewPager.adapter = mSectionsPagerAdapter

        val tabLayout: TabLayout = findViewById(R.id.tabs)
        // With both listeners, a swipe moves the tab indicator and a tab tap moves the pager;
        // without one, that direction goes out of sync.
        mViewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(mViewPager))

        val adContainerView: AdContainerView = findViewById(R.id.adContainerView)

        val purchaseHandler = PurchaseHandler(this)
        if (!purchaseHandler.isAdRemoved) {
            adContainerView.loadAdView(getString(R.string.banner))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        val saveIcon = ContextCompat.getDrawable(this, R.drawable.save)
        // The !! throws if the save drawable cannot be loaded.
        DrawableCompat.setTint(saveIcon!!, Color.WHITE)

        // The item has an empty title, so only the icon shows, and only when there is room.
        menu.add("")
            .setIcon(saveIcon)
            .setOnMenuItemClickListener {
                startActivity(Intent(this, SavedCashActivity::class.java))
                // Returning true marks the click as handled.
                return@setOnMenuItemClickListener true
            }
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * With this behaviour only the visible page reaches the resumed state.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            // Any position other than 0 gives a ReportFragment, and getCount keeps positions to 0
            // and 1.
            return if (position == 0)
                CalculationFragment()
            else
                ReportFragment()
        }

        override fun getPageTitle(position: Int): CharSequence? {
            when (position) {
                0 -> {
                    return "Calculations"
                }
                1 -> {
                    return "Report"
                }
            }
            // Positions outside 0 and 1 have no title.
            return null
        }

        override fun getCount(): Int {
            return 2
        }
    }

    override fun respond(data: String, notesCount: String, coinsCount: String) {
        // FragmentPagerAdapter tags its pages as "android:switcher:<pagerId>:<position>"
        val reportFragment: ReportFragment? =
            supportFragmentManager.findFragmentByTag("android:switcher:" + R.id.container + ":1") as? ReportFragment
        // If page 1 has not been created yet, the lookup is null and the data is dropped without
        // error.
        reportFragment?.displayReceivedData(data, notesCount, coinsCount)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar up arrow takes the same path as the back key, so both close this activity.
        onBackPressed()
        return true
    }
}
