/*
 * Holds a list set wholesale by setData and renders every entry as a single TextView. Headers are
 * drawn bold and children normal. Every row, header or child, passes its item to the click
 * listener when one is set.
 */
package com.selredex.app.activity.home

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selredex.app.R

/** Category grid: headers in bold, children as tappable cells. */
class CategoryAdapter : RecyclerView.Adapter<CategoryAdapter.Holder>() {
    private var items: List<CategoryItem> = emptyList()
    private var listener: ((CategoryItem) -> Unit)? = null

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    fun setData(list: List<CategoryItem>) {
        items = list
        notifyDataSetChanged()
    }

    /**
     * Throws for a position outside the current list.
     */
    fun getItemAt(position: Int) = items[position]

    fun setOnItemClickListener(l: (CategoryItem) -> Unit) {
        listener = l
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(parent.context).inflate(R.layout.home_item_category, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.text.text = item.typeName
        // Both typefaces are set because holders are recycled; otherwise a child row could keep a
        // header's bold.
        holder.text.setTypeface(null, if (item.isHeader) Typeface.BOLD else Typeface.NORMAL)
        // Rebound on every bind so a recycled holder reports its current item; with no listener a
        // tap does nothing.
        holder.text.setOnClickListener { listener?.invoke(item) }
    }
}
