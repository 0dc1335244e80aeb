/*
 * Lists a graded answer set as a header row followed by one row per entry, where adapter position
 * i shows resultTestList[i - 1]. The header gives a perfect, passed or failed verdict from the
 * correct count, which is computed once, and it is fully built in onCreateViewHolder. That works
 * because each position has its own view type, so the header holder is created only for position
 * 0. Rows whose selected answer is empty collapse to GONE. A "wrong" heading and a "right" heading
 * can each appear once above the row where they are placed.
 */
package com.sydanex.grammar.be.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.sydanex.grammar.be.R
import com.sydanex.grammar.be.model.AnswerCheck
import com.sydanex.grammar.be.utils.AdManager
import kotlinx.android.synthetic.main.item_result.view.*
import kotlinx.android.synthetic.main.item_result_header.view.*

class ResultAdapter(private val context: Context, private val resultTestList: List<AnswerCheck>, private val showAds: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Fixed at construction time, so later changes to the list do not change the verdict.
    private val correctCount: Int

    init {
        // This counts every entry where selected equals expected, including entries hidden in
        // onBindViewHolder.
        correctCount = resultTestList.count { it.selected == it.expected }
    }

    // One header row plus one row per entry; a row whose selected is empty hides itself on bind.
    override fun getItemCount(): Int = resultTestList.size + 1

    // Because the view type equals the position, type 0 in onCreateViewHolder always means the
    // header.
    override fun getItemViewType(position: Int): Int { return position }

    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): RecyclerView.ViewHolder {
        if (type == 0) {
            val header = LayoutInflater.from(context)
                    .inflate(R.layout.item_result_header, viewGroup, false)

            val layoutNativeAds: CardView = header.findViewById(R.id.resultAdsContainerTop)
            // With showAds, the top ad uses the ResultTestFragmentTop ids and the headerResult
            // layout is made visible. Without it, the Un-prefixed Facebook id is paired with the
            // same Google id and headerResult keeps its inflated visibility.
            if (showAds) {
                if (layoutNativeAds.childCount == 0) {
                    AdManager.loadNativeBannerAd(context, layoutNativeAds, R.string.adsFb_ResultTestFragmentTop, R.string.adsGg_ResultTestFragmentTop)
                }
                header.findViewById<LinearLayout>(R.id.headerResult).visibility = View.VISIBLE
            } else if (layoutNativeAds.childCount == 0){
                AdManager.loadNativeBannerAd(context, layoutNativeAds, R.string.adsFb_UnResultTestFragmentTop, R.string.adsGg_ResultTestFragmentTop)
            }

            // Integer division sets the pass mark. Ten entries need 7 correct, and nine entries
            // need 63 / 10 = 6 correct. An empty list gives 0 >= 0 with every entry correct, so it
            // shows perfect.
            if (correctCount >= (resultTestList.size * 7 / 10)) {
                if (correctCount == resultTestList.size) header.txtResult.text = context.getString(R.string.perfect)
                else header.txtResult.text = context.getString(R.string.passed)
            } else {
                header.txtResult.text = context.getString(R.string.failed)
            }
            header.txtProgress.text = context.getString(R.string.txt_progress, correctCount, resultTestList.size)
            header.resultProgress.progress = correctCount
            header.resultProgress.max = resultTestList.size

            return ResultViewHolder(header)
        } else {
            val item = LayoutInflater.from(context)
                    .inflate(R.layout.item_result, viewGroup, false)
            return ResultViewHolder(item)
        }
    }

    override fun onBindViewHolder(genericViewHolder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = genericViewHolder as ResultViewHolder
        with(viewHolder.itemView) {
            // Position 0 is the header, which was filled in onCreateViewHolder, so it has nothing
            // to bind here.
            if (position > 0) {
                val result = resultTestList[position - 1]
                // An empty selection hides the row and returns early. The row still takes an
                // adapter position, so the heading positions below count it.
                if (result.selected!!.isEmpty()) {
                    visibility = View.GONE
                    return
                }
                //hien thi noi dung cau hoi
                txtQuestion.text = result.text!!.replace("\\n ", System.getProperty("line.separator"))
                //hien thi cau tra loi
                txtUserAns.text = this@ResultAdapter.context.getString(R.string.your_choose, result.selected)
                txtCorrectAns.text = this@ResultAdapter.context.getString(R.string.correct_ans, result.expected)
                // Only the last entry gets a bottom ad, and only when there are at least 6
                // entries. With 5 entries, position 5 is last but gets no ad.
                if (position == resultTestList.size) {
                    if (position >= 6) {
                        val layoutNativeAds: CardView = viewHolder.itemView.findViewById(R.id.resultAdsContainerBottom)
                        if (showAds) {
                            AdManager.loadFbNativeAd(this@ResultAdapter.context, layoutNativeAds, R.string.adsFb_ResultTestFragmentBottom)
                        } else {
                            AdManager.loadFbNativeAd(this@ResultAdapter.context, layoutNativeAds, R.string.adsFb_UnResultTestFragmentBottom)
                        }
                    }
                }
                //tra loi sai
                if (result.expected != result.selected) {
                    txtUserAns.setTextColor(ContextCompat.getColor(this@ResultAdapter.context, R.color.red))
                    // The "wrong" heading appears only when the first entry is incorrect.
                    if (position == 1) {
                        txtHeader.text = this@ResultAdapter.context.getString(R.string.wrong_ans)
                        txtHeader.visibility = View.VISIBLE
                    }
                } else { //tra loi dung
                    // The expected answer is hidden because it matches the selection.
                    txtCorrectAns.visibility = View.GONE
                    // With 10 entries and 7 correct, the "right" heading goes on position 4. That
                    // is the first correct row only when all incorrect entries come before the
                    // correct ones.
                    if (position == resultTestList.size - correctCount + 1) {
                        txtHeader.text = this@ResultAdapter.context.getString(R.string.right_ans)
                        txtHeader.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    // Holds the view only; rows reach their child views through the synthetic view properties.
    inner class ResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
