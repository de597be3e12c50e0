/*
 * Shows a two-column grid of document templates fetched from APi.whiteDataList for one format.
 * onViewCreated posts the format as a JSON body and parses the reply into WhiteData rows when code
 * is 200. It then hands the rows to TemplateAdapter on the UI thread. Tapping a cell plays a click
 * sound and opens WordDetailActivity with that row's fields. Subclasses pick the format by
 * overriding dataFormat, as ExclFragment does with "excel".
 */
package com.selredex.app.activity.word

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.selredex.app.R
import com.selredex.app.activity.ppt.TemplateAdapter
import com.selredex.app.view.SoundEffectManager
import com.selredex.app.view.extend.toast
import com.selredex.config.net.APi
import com.selredex.config.net.Constant
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/** One Word/Excel template of APi.whiteDataList; dataDesc is its preview image. */
data class WhiteData(
    val dataId: String = "",
    val dataName: String = "",
    val dataPrice: String = "",
    val dataCover: String = "",
    val dataDesc: String? = null
)

/** Word templates; a cell opens WordDetailActivity. */
open class WordFragment : Fragment() {
    /**
     * Sent as the request's dataFormat field, so overriding it changes which templates the server
     * lists.
     */
    open val dataFormat = "word"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.home_fragment_word, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The layout's root is cast to RecyclerView, so home_fragment_word must have a
        // RecyclerView as its root or this throws ClassCastException.
        val list = view as RecyclerView
        list.layoutManager = GridLayoutManager(context, 2)
        // Taken before the request so the callback uses this activity directly instead of calling
        // requireActivity, which throws once the fragment is detached.
        val activity = requireActivity()
        // The body is a one-key JSON object, e.g. {"dataFormat":"word"} for this class.
        val json = Gson().toJson(mapOf("dataFormat" to dataFormat))
        Retrofit.Builder().baseUrl(Constant.XyUrl).build().create(APi::class.java)
            .whiteDataList(json.toRequestBody("application/json;charset=utf-8".toMediaType()))
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // A null body returns from onResponse at once, with no toast and an empty
                    // grid.
                    val reply = Gson().fromJson(response.body()?.string() ?: return, JsonObject::class.java)
                    // Rows are parsed only for code 200; any other code leaves rows null, which
                    // selects the toast branch below.
                    val rows = if (reply.get("code").asInt == 200)
                        Gson().fromJson(reply.get("data"), Array<WhiteData>::class.java).toList() else null
                    // Both the toast and the adapter change are posted to the main thread through
                    // the captured activity.
                    activity.runOnUiThread {
                        // isAdded keeps the toast from running once the fragment is detached; a
                        // reply without msg gives a null text.
                        if (rows == null) { if (isAdded) toast(reply.get("msg")?.asString) }
                        else list.adapter = TemplateAdapter(rows, { it.dataName }, { it.dataCover }) {
                            // The click lambda receives the tapped WhiteData; its dataDesc, the
                            // preview image, may be null and is passed on unchanged.
                            SoundEffectManager.playClick()
                            WordDetailActivity.launch(activity, it.dataDesc, it.dataId, it.dataPrice, it.dataName, it.dataCover)
                        }
                    }
                }

                // Network failures are ignored, so the grid simply stays empty.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {}
            })
    }
}
