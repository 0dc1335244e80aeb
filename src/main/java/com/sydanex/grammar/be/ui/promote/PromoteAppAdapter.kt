/*
 * Shows a list of PromoteApp entries in a RecyclerView, one row per entry inflated from
 * item_promote_app. Binding writes the name and icon, makes highlighted entries bold and black,
 * and passes the row's app to the OnAppClickListener when the row is tapped.
 */
package com.sydanex.grammar.be.ui.promote

import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.sydanex.grammar.be.R

class PromoteAppAdapter(private val apps: ArrayList<PromoteApp>, private val listener: OnAppClickListener) :
        RecyclerView.Adapter<PromoteAppAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_promote_app, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = apps.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val app = apps[position]
        with(holder.itemView) {
            if (app.highlighted) {
                findViewById<TextView>(R.id.tvAppName).setTypeface(null, Typeface.BOLD)
                findViewById<TextView>(R.id.tvAppName).setTextColor(ContextCompat.getColor(context, R.color.black))
            }
            findViewById<TextView>(R.id.tvAppName).text = app.appName
            // iconRes must name a drawable resource; it is resolved in the row's own context.
            findViewById<ImageView>(R.id.imgIconApp).setImageDrawable(ContextCompat.getDrawable(context, app.iconRes))
            setOnClickListener { listener.onAppClick(app) }
        }
    }

    /**
     * RecyclerView reuses a holder only for the same view type, so returning the position keeps a
     * holder bound to a highlighted row off every other row, since binding never resets the bold
     * style or black color.
     */
    override fun getItemViewType(position: Int): Int = position

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
    interface OnAppClickListener {
        fun onAppClick(app: PromoteApp)
    }
}
