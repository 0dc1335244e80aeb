/*
 * Shows each category as a card with its title and a progress bar of its best score against the
 * number of tests in that category. That test count comes from a Realm query made on every bind. A
 * native banner ad is loaded into every sixth card, and taps are passed on as the category id
 * through the optional listener.
 */
package com.sydanex.grammar.be.adapter

import android.content.Context
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sydanex.grammar.be.R
import com.sydanex.grammar.be.model.Category
import com.sydanex.grammar.be.model.Test
import com.sydanex.grammar.be.utils.AdManager
import com.vicpin.krealmextensions.query
import kotlinx.android.synthetic.main.item_category.view.*

class CategoryAdapter(private val context: Context, private val categoryList: List<Category>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // While this is null, taps on a card do nothing.
    var itemClickListener: OnCategoryClickListener? = null

    override fun getItemCount(): Int = categoryList.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): RecyclerView.ViewHolder {
        return CategoryViewHolder(LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_category, viewGroup, false))
    }

    override fun onBindViewHolder(genericViewHolder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = genericViewHolder as CategoryViewHolder
        val category = categoryList[position]

        with(viewHolder.itemView) {
            txtName.text = category.title
            // number of tests that belong to this category
            val testCount = Test().query { equalTo("categoryId", category.id) }.size
            // The progress text takes the best score first and the test count second, for example
            // 3 and 10.
            txtProgress.text = this@CategoryAdapter.context.getString(R.string.txt_progress, category.timestamp, testCount)
            // Max is set before progress because a ProgressBar clamps progress to its current max.
            questionProgress.max = testCount
            // category.timestamp (the best score) must be non-null for every bound category.
            questionProgress.progress = category.timestamp!!.toInt()
        }

        // Any exception from finding the ad container or loading the ad is caught and dropped, so
        // the card still shows without an ad.
        try {
            // Positions 5, 11, 17 and so on, which are the 6th, 12th and 18th cards, get an ad
            // slot.
            if ((position + 1) % 6 == 0) {
                val layoutNativeAds: CardView = viewHolder.itemView.findViewById(R.id.adsContainer)
                // A container that already holds a child is not loaded again when the same holder
                // is rebound.
                if (layoutNativeAds.childCount == 0) {
                    AdManager.loadNativeBannerAd(context, layoutNativeAds, R.string.adsFb_ListTestFragment, R.string.adsGg_ListTestFragment)
                }
            }
        } catch (e: Exception) {
        }
    }

    // Each position has its own view type, so RecyclerView never reuses a holder from another
    // position. A loaded ad therefore stays with its own card.
    override fun getItemViewType(position: Int): Int { return position }

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            with(itemView) {
                btnItem.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Reads adapterPosition at tap time rather than the position the holder
                        // was bound with, then narrows the Long id to Int.
                        itemClickListener?.onCategoryClick(categoryList[adapterPosition].id.toInt())
                    }
                })
            }
        }
    }

    interface OnCategoryClickListener {
        fun onCategoryClick(categoryId: Int)
    }
}
