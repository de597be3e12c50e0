/*
 * Shows string tabs as one row of equal cells. The GridLayoutManager's span count equals the
 * number of tabs present when the adapter is attached. One index is highlighted through isSelected
 * and the text color. Clicks go to an optional listener, and only a true return moves the
 * highlight. Tabs should be added before the adapter is set on the RecyclerView; later additions
 * are inserted but do not change the span count.
 */
package com.selredex.app.fragment.ppt

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selredex.app.R

/** A row of equal tabs; the selected one is highlighted. */
class TabAdapter(private val context: Context) : RecyclerView.Adapter<TabAdapter.Holder>() {
    private val items = ArrayList<String>()
    /**
     * The selected index starts at 0, so the first tab is highlighted before any click.
     */
    private var selected = 0
    private var listener: OnTabListener? = null
    /**
     * The RecyclerView is captured in onAttachedToRecyclerView and passed to the listener on
     * clicks.
     */
    private var recyclerView: RecyclerView? = null

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    interface OnTabListener {
        /** Returns true to move the highlight to the tapped tab. */
        fun onTabSelected(recyclerView: RecyclerView, position: Int): Boolean
    }

    fun addItem(title: String) {
        items.add(title)
        // Only the new row is notified. The grid's column count was fixed at attach time, so a tab
        // added later wraps onto a new row.
        notifyItemInserted(items.size - 1)
    }

    fun setSelectedPosition(position: Int) {
        // Selecting the current index does nothing. Any other index redraws all rows, so both the
        // old and the new tab update their look.
        if (position == selected) return
        selected = position
        notifyDataSetChanged()
    }

    fun setOnTabListener(l: OnTabListener?) {
        listener = l
    }

    override fun onAttachedToRecyclerView(rv: RecyclerView) {
        recyclerView = rv
        // maxOf keeps the span count at 1 or more, since GridLayoutManager rejects 0. For example,
        // 3 tabs give 3 columns, and no tabs give 1.
        rv.layoutManager = GridLayoutManager(context, maxOf(1, items.size))
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.home_item_tab, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = items[position]
        // Both isSelected and the text color follow the selected index, so a selector drawable and
        // the color stay in step.
        holder.text.isSelected = position == selected
        holder.text.setTextColor(ContextCompat.getColor(context,
            if (position == selected) R.color.colorPrimary else R.color.color_6D6E72))
        holder.text.setOnClickListener {
            // The position is read at click time rather than taken from the bind call, so it stays
            // right after rows move.
            val p = holder.bindingAdapterPosition
            // A null listener yields null, which is not true, so the highlight stays put.
            // recyclerView is set while attached, which is when rows can be clicked.
            if (listener?.onTabSelected(recyclerView!!, p) == true) setSelectedPosition(p)
        }
    }
}
