/*
 * Lists the categories of one subject in a RecyclerView and opens TestActivity for the tapped
 * category, waiting for its result. On every return the list is reloaded in place and the adapter
 * is refreshed. For a user without a purchase, every second return with code 1000 shows an
 * interstitial. The Facebook interstitial is created in onViewCreated and preferred; an AdMob one
 * is created only when the Facebook load reports an error. newInstance must set subject before the
 * view is created, and views are read through findCachedView, whose map onDestroyView clears.
 */
package com.sydanex.grammar.be.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.sydanex.grammar.be.R
import com.sydanex.grammar.be.adapter.CategoryAdapter
import com.sydanex.grammar.be.model.Category
import com.sydanex.grammar.be.ui.activity.TestActivity
import com.sydanex.grammar.be.utils.purchase.PurchaseUtils

class CategoryFragment : Fragment(), CategoryAdapter.OnCategoryClickListener {
    private var categories: List<Category>? = null
    private var adapter: CategoryAdapter? = null
    private var adMobAd: InterstitialAd? = null
    private var fbAd: com.facebook.ads.InterstitialAd? = null
    /**
     * Counts returns from TestActivity. It is reset only when an ad is actually shown, so if none
     * is loaded it keeps growing, and any later return with a loaded ad shows one.
     */
    private var tapCount = 0
    /**
     * Used when the fragment is built without newInstance.
     */
    private var subject: String = "beginner"

    // Views looked up by id, kept until the view is destroyed
    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (activity != null) {
            // Created only while attached to an activity; without one, no Facebook ad exists and
            // the AdMob fallback is never set up.
            fbAd = com.facebook.ads.InterstitialAd(activity, getString(R.string.adsFb_Popup))
            fbAd?.setAdListener(object : InterstitialAdListener {
                override fun onInterstitialDismissed(ad: Ad) {
                    // Loads the next Facebook ad as soon as this one closes, so one can be ready
                    // for the next second return.
                    fbAd!!.loadAd()
                }

                override fun onLoggingImpression(ad: Ad?) {}

                override fun onInterstitialDisplayed(ad: Ad) {}

                override fun onAdClicked(ad: Ad?) {}

                override fun onAdLoaded(ad: Ad?) {}

                override fun onError(ad: Ad, adError: AdError) {
                    // Each failure builds a fresh AdMob interstitial, replacing any earlier one in
                    // adMobAd.
                    loadAdMobAd(this@CategoryFragment)
                }
            })
            fbAd?.loadAd()
        }
        categories = Category.getCategoriesBySubject(subject)
        // onActivityResult casts this list to ArrayList and refills it rather than reassigning it,
        // so the list handed to the adapter is the one refreshed; getCategoriesBySubject must
        // return an ArrayList for that cast to hold.
        adapter = CategoryAdapter(activity!!, categories!!)
        adapter?.itemClickListener = this

        (findCachedView(R.id.recycler_view) as RecyclerView).layoutManager = LinearLayoutManager(activity)
        (findCachedView(R.id.recycler_view) as RecyclerView).adapter = adapter
    }

    override fun onCategoryClick(categoryId: Int) {
        val intent = Intent(activity, TestActivity::class.java)
        intent.putExtra("catId", categoryId)
        // 1000 is the request code onActivityResult checks before counting toward an ad.
        startActivityForResult(intent, 1000)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        (categories as ArrayList).clear()
        (categories as ArrayList).addAll(Category.getCategoriesBySubject(subject))
        adapter?.notifyDataSetChanged()

        if (requestCode == 1000) {
            tapCount += 1
            // Example: the first return makes tapCount 1 and shows nothing; the second makes it 2
            // and shows an ad if one is loaded.
            if (tapCount >= 2 && !PurchaseUtils.isPurchased(activity)) {
                try {
                    if (fbAd?.isAdLoaded == true) {
                        fbAd?.show()
                        tapCount = 0
                    } else {
                        if (adMobAd?.isLoaded == true) {
                            adMobAd?.show()
                            tapCount = 0
                        }
                    }
                } catch (e: Exception) {}
            }
        }
    }

    override fun onDestroy() {
        // onDetach repeats this release of both ads.
        adMobAd = null
        fbAd?.destroy()
        super.onDestroy()
    }

    override fun onDetach() {
        adMobAd = null
        fbAd?.destroy()
        super.onDetach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Empties the cache so a recreated view is not served views from the old hierarchy.
        viewCache?.clear()
    }

    /**
     * Returns the cached view or looks it up in the current root on a miss. With no view it
     * returns null without caching, and because a stored null counts as a miss, the lookup is
     * retried on the next call.
     */
    private fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var found = viewCache!![id]
        if (found == null) {
            val root = view ?: return null
            found = root.findViewById(id)
            viewCache!![id] = found
        }
        return found
    }

    companion object {
        /**
         * Creates an AdMob interstitial, starts loading it, and attaches a listener that requests
         * a new ad after each close while none is loading or loaded.
         */
        private fun loadAdMobAd(fragment: CategoryFragment) {
            if (fragment.activity != null) {
                fragment.adMobAd = InterstitialAd(fragment.activity)
                fragment.adMobAd?.adUnitId = fragment.getString(R.string.adsGg_Popup)

                if (!fragment.adMobAd!!.isLoading && !fragment.adMobAd!!.isLoaded) {
                    val adRequest = AdRequest.Builder().build()
                    fragment.adMobAd?.loadAd(adRequest)
                }
                fragment.adMobAd?.adListener = object : AdListener() {
                    override fun onAdClosed() {
                        if (!fragment.adMobAd!!.isLoading && !fragment.adMobAd!!.isLoaded) {
                            val adRequest = AdRequest.Builder().build()
                            fragment.adMobAd?.loadAd(adRequest)
                        }
                    }
                }
            }
        }

        fun newInstance(subject: String): CategoryFragment {
            val instance = CategoryFragment()
            instance.subject = subject
            return instance
        }
    }
}
