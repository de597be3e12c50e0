/*
 * Renders each string of items in a platform simple_list_item_1 row, tints the row whose index
 * equals selected, and reports taps by position to onClick. items and selected are both mutable,
 * so callers change them and then refresh the adapter.
 */
package com.selredex.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selredex.app.R

/** One text row per item; the row at [selected] is highlighted. */
class TextListAdapter(var items: List<String>, var selected: Int = -1, val onClick: (Int) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = items[position]
        // Resource 0 clears the background, so a recycled row loses an old highlight; the default
        // selected of -1 highlights no row.
        holder.itemView.setBackgroundResource(if (position == selected) R.color.buy_selected else 0)
        // bindingAdapterPosition is read at click time, so the index reflects later shifts in the
        // list; it is NO_POSITION (-1) while the row is being removed.
        holder.itemView.setOnClickListener { onClick(holder.bindingAdapterPosition) }
    }
}
