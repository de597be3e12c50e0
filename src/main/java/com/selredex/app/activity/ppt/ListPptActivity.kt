/*
 * ListPptActivity and SearchActivity both use the home_activity_list layout and fill it through
 * loadPptList. That function signs the fields as JSON and posts them with Retrofit to
 * getContentList. On a 200 code it fills home_list with a two-column grid of TemplateAdapter
 * cells; otherwise it toasts the server's msg. A tap plays the click sound and opens
 * PptDetailActivity with the row's pptId and formType. TemplateAdapter takes name and image
 * getters, so it can show any row type.
 */
package com.selredex.app.activity.ppt

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.selredex.app.R
import com.selredex.app.info.PptContentListInfo
import com.selredex.app.view.SoundEffectManager
import com.selredex.app.view.extend.toast
import com.selredex.config.net.APi
import com.selredex.config.net.Constant
import com.selredex.config.util.SignUtils
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/** Templates of one type. */
class ListPptActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_activity_list)
        findViewById<View>(R.id.home_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.home_title).text = intent.getStringExtra("typeName")
        // The type screen sends only "typeId", while SearchActivity sends "keyword" through the
        // same function.
        loadPptList(this, mapOf("typeId" to intent.getStringExtra("typeId")))
    }

    companion object {
        fun launch(activity: Activity, typeId: String, typeName: String) {
            activity.startActivity(Intent(activity, ListPptActivity::class.java)
                .putExtra("typeId", typeId).putExtra("typeName", typeName))
        }
    }
}

/** Loads templates by the given fields (type or keyword) into the screen's list; a row opens its detail. */
fun loadPptList(activity: Activity, fields: Map<String, String?>) {
    // The signature covers this exact JSON string, which is also the body sent, so the two must
    // stay identical.
    val json = Gson().toJson(fields)
    val timestamp = System.currentTimeMillis().toString()
    // A new Retrofit is built per call with no converter; the APi method returns the raw
    // ResponseBody.
    Retrofit.Builder().baseUrl(Constant.XyUrl).build().create(APi::class.java)
        .getContentList(SignUtils.addSign(timestamp, json), timestamp,
            json.toRequestBody("application/json;charset=utf-8".toMediaType()))
        .enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // A missing body, as on a non-2xx reply, returns without any toast or list change.
                val reply = Gson().fromJson(response.body()?.string() ?: return, JsonObject::class.java)
                // Only code 200 yields rows; any other code leaves rows null and shows the reply's
                // "msg".
                val rows = if (reply.get("code").asInt == 200)
                    Gson().fromJson(reply.get("data"), Array<PptContentListInfo>::class.java).toList() else null
                // runOnUiThread runs at once when already on the UI thread, otherwise it posts
                // there.
                activity.runOnUiThread {
                    if (rows == null) activity.toast(reply.get("msg")?.asString)
                    else activity.findViewById<RecyclerView>(R.id.home_list).apply {
                        // A new layout manager and adapter on each load, so a second search
                        // replaces the grid's rows entirely.
                        layoutManager = GridLayoutManager(activity, 2)
                        adapter = TemplateAdapter(rows, { it.pptName }, { it.pptImg }) {
                            SoundEffectManager.playClick()
                            PptDetailActivity.launch(activity, it.pptId, it.formType)
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                activity.runOnUiThread { activity.toast(t.message) }
            }
        })
}

/** Template cells: cover and name; a tap hands the row on. */
class TemplateAdapter<T>(
    private val rows: List<T>,
    private val name: (T) -> String?,
    private val img: (T) -> String?,
    private val onClick: (T) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The row list is fixed at construction, and a new load builds a new adapter.
     */
    override fun getItemCount() = rows.size

    /**
     * An anonymous holder is enough because each bind looks up its cells by id.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.home_item_template, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        holder.itemView.findViewById<TextView>(R.id.home_name).text = name(row)
        // Loading into the same ImageView replaces a recycled holder's earlier request, so stale
        // covers do not land.
        Glide.with(holder.itemView).load(img(row)).into(holder.itemView.findViewById<ImageView>(R.id.home_img))
        // Reset on each bind so a recycled holder reports the row it now shows.
        holder.itemView.setOnClickListener { onClick(row) }
    }
}
