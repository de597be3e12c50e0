/*
 * Binds course rows of the home list into a RecyclerView: each row shows a title and a
 * center-cropped image loaded with Glide. Tapping a row opens CourseDetailActivity with the row's
 * id. updateData replaces the backing list but sends no change notification, so callers refresh
 * the adapter afterwards for the rows to redraw.
 */
package com.selredex.app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.selredex.app.R
import com.selredex.app.course.CourseDetailActivity
import com.selredex.common.data.PptHomeListBean

/** Course rows of the 1pwang home list; a row opens its course detail. */
open class HomePptListAdapter(private val activity: Activity) : RecyclerView.Adapter<HomePptListAdapter.Holder>() {
    /**
     * The adapter's own list: updateData clears and refills it rather than keeping the caller's
     * list, so later changes to that list do not show here.
     */
    private val datas = ArrayList<PptHomeListBean.DataBean>()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val img: ImageView = view.findViewById(R.id.course_iv_img)
        val title: TextView = view.findViewById(R.id.course_tv_title)
    }

    fun updateData(list: List<PptHomeListBean.DataBean>) {
        datas.clear()
        datas.addAll(list)
    }

    override fun getItemCount() = datas.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(activity).inflate(R.layout.course_item_home_ppt, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = datas[position]
        holder.title.text = bean.title
        Glide.with(activity).load(bean.img).centerCrop().into(holder.img)
        // bean is captured at bind time, so a tap opens the course that was bound to this holder
        // most recently.
        holder.itemView.setOnClickListener { CourseDetailActivity.launch(activity, bean.id) }
    }
}
