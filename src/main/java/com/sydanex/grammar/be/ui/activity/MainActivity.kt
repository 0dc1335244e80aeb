/*
 * Hosts the main screen: a navigation drawer whose header lists promoted apps, a level label, and
 * a container that shows a CategoryFragment for the chosen level. When PurchaseUtils.hasRemoveAds
 * reports false, it shows the remove-ads menu entry and binds to the billing service, whose
 * connection callback checks items the user already owns. Choosing that entry builds an IabHelper
 * and starts setup. onIabSetupFinished then launches the purchase flow, onActivityResult passes
 * the result back to the helper, and onIabPurchaseFinished ends in onAdsRemoved. onAdsRemoved
 * stores the flag and closes the activity once its dialog is confirmed.
 */
package com.sydanex.grammar.be.ui.activity

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.preference.PreferenceManager
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.android.vending.billing.IInAppBillingService
import com.google.android.gms.ads.MobileAds
import com.sydanex.grammar.be.R
import com.sydanex.grammar.be.ui.fragment.CategoryFragment
import com.sydanex.grammar.be.ui.promote.PromoteApp
import com.sydanex.grammar.be.ui.promote.PromoteAppAdapter
import com.sydanex.grammar.be.utils.AppInitializer
import com.sydanex.grammar.be.utils.purchase.IabHelper
import com.sydanex.grammar.be.utils.purchase.Purchase
import com.sydanex.grammar.be.utils.purchase.PurchaseResult
import com.sydanex.grammar.be.utils.purchase.PurchaseUtils

/**
 * Acts as its own listener for drawer items, promoted-app taps and both IabHelper callbacks, so
 * all of those events arrive in the methods below.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener,
    PromoteAppAdapter.OnAppClickListener, IabHelper.OnPurchaseFinishedListener, IabHelper.OnSetupFinishedListener {

    /**
     * The same string is checked against the owned-item list, passed to launchPurchaseFlow and
     * compared with the finished purchase, so all three paths depend on it matching.
     */
    private val removeAdsSku = "com.sydanex.grammar.be.removeads"
    private val billingPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY"
    /**
     * Non-null only while the billing service is connected; onDestroy uses this to decide whether
     * to unbind.
     */
    private var billingService: IInAppBillingService? = null
    private val billingConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
            billingService = null
        }

        // Queries owned in-app items as soon as the binder arrives. If the response code is 0 and
        // the item list contains removeAdsSku, onAdsRemoved runs once for each matching entry. Any
        // exception, including the one from the !! on a null bundle, is caught and only printed,
        // so a failed query leaves ads in place.
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            billingService = IInAppBillingService.Stub.asInterface(service)
            try {
                val ownedItems = billingService?.getPurchases(3, packageName, "inapp", null)
                val response = ownedItems!!.getInt("RESPONSE_CODE")
                if (response == 0) {
                    val ownedSkus = ownedItems
                        .getStringArrayList("INAPP_PURCHASE_ITEM_LIST")

                    ownedSkus?.indices?.filter { ownedSkus[it] == removeAdsSku }
                        ?.forEach {
                            onAdsRemoved()
                        }

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Null until the remove-ads item is chosen, and while it is null onActivityResult and
     * onIabPurchaseFinished skip all helper work.
     */
    private var iabHelper: IabHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        MobileAds.initialize(this, getString(R.string.app_ads_id))
        // Only users without the purchase see the menu entry and trigger the owned-items check;
        // otherwise no billing binding is made at all.
        if (!PurchaseUtils.hasRemoveAds(this)) {
            val item = findViewById<NavigationView>(R.id.navigationMain).menu.findItem(R.id.action_remove_ads)
            item.isVisible = true

            val serviceIntent =
                Intent("com.android.vending.billing.InAppBillingService.BIND")
            // bindService rejects implicit service intents on current Android, so the intent is
            // restricted to the store package.
            serviceIntent.setPackage("com.android.vending")
            bindService(serviceIntent, billingConnection, 1)
        }

        // The toggle ties the toolbar's drawer icon to the drawer; calling syncState after adding
        // the listener makes the icon match the drawer's current state.
        val toggle = ActionBarDrawerToggle(
            this, findViewById(R.id.drawerMain), findViewById<Toolbar>(R.id.toolbar),
            R.string.drawer_open, R.string.drawer_close
        )
        findViewById<DrawerLayout>(R.id.drawerMain).addDrawerListener(toggle)
        toggle.syncState()

        // The promoted-app list is placed in the drawer header, and each row's tap comes back to
        // onAppClick.
        val headerView = findViewById<NavigationView>(R.id.navigationMain).inflateHeaderView(R.layout.more_app)
        val recyclerView = headerView.findViewById<RecyclerView>(R.id.rcvMoreApp)
        val promoteApps = ArrayList<PromoteApp>()
        promoteApps.add(
            PromoteApp("IELTS Essential Words", R.drawable.ielts_vocabulary_256, getString(R.string.package_ielts_vocab))
        )
        promoteApps.add(
            PromoteApp("English Essays", R.drawable.essay_256, getString(R.string.package_essay))
        )
        promoteApps.add(
            PromoteApp("English Grammar", R.drawable.grammar_icon_256, getString(R.string.package_grammar))
        )
        promoteApps.add(
            PromoteApp("Vocabulary Builder", R.drawable.voca_builder_256, getString(R.string.package_vocab))
        )
        // The trailing true marks this row as highlighted, which makes onAppClick open the
        // developer page instead of a store listing.
        promoteApps.add(PromoteApp("More App", R.drawable.icon_dev, getString(R.string.dev_page), true))
        val adapter = PromoteAppAdapter(promoteApps, this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        findViewById<NavigationView>(R.id.navigationMain)
            .setNavigationItemSelectedListener(this)

        // Starts on the beginner level; later choices go through the same showLevel call.
        showLevel("beginner")

        // Each tap builds a new bottom sheet whose three buttons call showLevel with their level
        // string and then dismiss the sheet.
        findViewById<FrameLayout>(R.id.btnChangeCategory).setOnClickListener {
            val dialog = BottomSheetDialog(this)
            val view = layoutInflater.inflate(R.layout.bottom_sheet_category, null)
            view.findViewById<TextView>(R.id.btnBgn).setOnClickListener {
                showLevel("beginner")
                dialog.dismiss()
            }
            view.findViewById<TextView>(R.id.btnInter).setOnClickListener {
                showLevel("intermediate")
                dialog.dismiss()
            }
            view.findViewById<TextView>(R.id.btnAdv).setOnClickListener {
                showLevel("advance")
                dialog.dismiss()
            }
            dialog.setContentView(view)
            dialog.show()
        }

    }

    /**
     * The label shows the level upper-cased, so "intermediate" becomes "INTERMEDIATE", while the
     * lowercase string goes to CategoryFragment.newInstance. Using replace keeps only one category
     * fragment in mainContainer.
     */
    private fun showLevel(level: String) {
        findViewById<TextView>(R.id.txtLevel).text = level.toUpperCase()
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.mainContainer, CategoryFragment.newInstance(level))
            .commit()
    }

    /**
     * Every branch ends by returning true, so the tapped item is shown as selected; ids not listed
     * here are ignored.
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.action_rate -> {
                if (AppInitializer.isOnline(this)) {
                    // Opening the market: URI throws when no app can handle it, and the catch then
                    // falls back to the web store page.
                    try {
                        val intent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$packageName")
                        )
                        intent.addFlags(2080374784)
                        startActivity(intent)
                    } catch (anfe: Exception) {
                        val intent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                        )
                        startActivity(intent)
                    }
                } else {
                    Toast.makeText(this, getString(R.string.txt_check_internet), Toast.LENGTH_SHORT).show()
                }
            }
            R.id.action_share_app -> {
                // Shares a plain-text web store link built from this app's own package name,
                // through a chooser titled with the app name.
                val downloadLink = "https://play.google.com/store/apps/details?id=$packageName"
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                shareIntent.putExtra(Intent.EXTRA_TEXT, downloadLink)
                startActivity(
                    Intent.createChooser(
                        shareIntent,
                        getString(R.string.app_name)
                    )
                )
            }
            R.id.action_data_policy -> {
                // When offline, tapping the policy item does nothing, unlike the rate item, which
                // shows a toast.
                if (AppInitializer.isOnline(this)) {
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.policy_page))
                    )
                    intent.addFlags(2080374784)
                    startActivity(intent)
                }
            }
            R.id.action_remove_ads -> {
                if (AppInitializer.isOnline(this)) {
                    // A new helper is built on every tap and its setup is started; the purchase
                    // itself is launched only from onIabSetupFinished, after setup succeeds.
                    iabHelper = IabHelper(this, billingPublicKey)
                    iabHelper?.startSetup(this)
                }
            }
        }
        return true
    }

    override fun onAppClick(app: PromoteApp) {
        if (AppInitializer.isOnline(this)) {
            // Highlighted rows link to the developer page. Other rows use appUrl as a package name
            // for a store listing, with the same market-to-web fallback as the rate item.
            if (app.highlighted) {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.dev_page))
                )
                intent.addFlags(2080374784)
                startActivity(intent)
            } else {
                val appPackageName = app.appUrl
                try {
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$appPackageName")
                    )
                    intent.addFlags(2080374784)
                    startActivity(intent)
                } catch (anfe: Exception) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                        )
                    )
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.txt_check_internet), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Back first closes an open drawer. Otherwise AppInitializer.canExit decides whether an exit
     * prompt is shown instead of leaving.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawerMain).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawerMain).closeDrawers()
            return
        }
        if (!AppInitializer.canExit()) {
            AppInitializer.showExitPrompt(this)
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        // If the service has disconnected, billingService is already null, so unbinding happens
        // only while a connection is live.
        if (billingService != null) {
            unbindService(billingConnection)
        }
        super.onDestroy()
    }

    /**
     * Sets hide_ad to true in the default shared preferences. It then shows a non-cancelable
     * dialog whose only button finishes the activity, so the user must leave this screen after ads
     * are removed.
     */
    fun onAdsRemoved() {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
            .putBoolean("hide_ad", true)
            .apply()

        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.title_remove_ads))
        builder.setMessage(getString(R.string.mess_remove_ads))
        builder.setCancelable(false)
        builder.setPositiveButton(
            getString(R.string.ok)
        ) { _, _ -> finish() }
        val alert = builder.create()
        alert.show()
    }

    /**
     * The purchase flow's result has to reach iabHelper for onIabPurchaseFinished to fire; when no
     * helper exists, only the superclass sees the result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        iabHelper?.let {
            if (!it.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onIabSetupFinished(result: PurchaseResult) {
        if (result.isSuccess) {
            try {
                // An IabAsyncInProgressException is only printed, so a tap made while another flow
                // is running starts nothing.
                iabHelper?.launchPurchaseFlow(this, removeAdsSku, this)
            } catch (e: IabHelper.IabAsyncInProgressException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A failure returns early unless its code is item-already-owned, and that code removes ads as
     * if the purchase had succeeded. A successful purchase removes ads only when its SKU is
     * removeAdsSku; any other failure code leaves everything unchanged.
     */
    override fun onIabPurchaseFinished(result: PurchaseResult, info: Purchase?) {
        iabHelper?.let {
            val response = result.responseCode()
            if (result.isFailure) {
                if (response != IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) return
            }
            if (response == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                onAdsRemoved()
                return
            }
            if (info!!.sku != removeAdsSku) return
            onAdsRemoved()
        }
    }

}
