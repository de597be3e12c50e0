package com.selredex.app.activity.download

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selredex.app.R

/** Lists the files that DownloadCurrentActivity / DownloadWordActivity saved; a row opens its file. */
class DownloadLIstFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val files = DownloadCurrentActivity.dir(inflater.context).listFiles()!!.sortedBy { it.name }
        return RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = TextListAdapter(files.map { it.name }) {
                DownloadCurrentActivity.open(context, files[it], false)
            }
        }
    }
}

/** One text row per item; the row at [selected] is highlighted. */
class TextListAdapter(var items: List<String>, var selected: Int = -1, val onClick: (Int) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = items[position]
        holder.itemView.setBackgroundResource(if (position == selected) R.color.buy_selected else 0)
        holder.itemView.setOnClickListener { onClick(holder.bindingAdapterPosition) }
    }
}
