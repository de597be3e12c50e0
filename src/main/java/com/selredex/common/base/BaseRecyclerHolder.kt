/*
 * A RecyclerView holder whose getView looks a child up by id on every call.
 */
package com.selredex.common.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class BaseRecyclerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun getView(id: Int): View = itemView.findViewById<View>(id)
}
