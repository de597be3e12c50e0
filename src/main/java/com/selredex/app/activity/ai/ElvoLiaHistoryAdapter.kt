/*
 * Abstract base for history lists. It inflates aif_item_history for every row and leaves binding
 * to subclasses, which read rows from datas. updateData replaces the contents and redraws every
 * row.
 */
package com.selredex.app.activity.ai

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selredex.app.R
import com.selredex.common.base.BaseRecyclerHolder

abstract class ElvoLiaHistoryAdapter(private val activity: Activity) : RecyclerView.Adapter<BaseRecyclerHolder>() {
    /**
     * Public and mutable; changing it directly needs a notify call to refresh the list.
     */
    val datas = ArrayList<Any>()

    /**
     * addAll copies the elements into datas, so later changes to the passed list do not show.
     */
    fun updateData(list: List<Any>) {
        datas.clear()
        datas.addAll(list)
        notifyDataSetChanged()
    }

    abstract fun onBindView(holder: BaseRecyclerHolder, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BaseRecyclerHolder(LayoutInflater.from(activity).inflate(R.layout.aif_item_history, parent, false))

    override fun onBindViewHolder(holder: BaseRecyclerHolder, position: Int) = onBindView(holder, position)

    override fun getItemCount() = datas.size
}
