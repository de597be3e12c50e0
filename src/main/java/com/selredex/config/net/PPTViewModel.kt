/*
 * Loads the PPT type list and publishes it as LiveData for the home categories. getTypeListV2
 * sends a signed GET through a new Retrofit and parses the raw body with Gson into a
 * CategoryResponse. On code 200 the list is posted to observers; otherwise the reply's msg is
 * shown on the passed activity. Network failures are only logged, and the LiveData keeps its last
 * value.
 */
package com.selredex.config.net

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.selredex.app.activity.home.CategoryItem
import com.selredex.app.activity.home.HomeFragmentV2
import com.selredex.app.view.extend.loge
import com.selredex.app.view.extend.toast
import com.selredex.config.util.SignUtils
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/** Loads the PPT type list for the home categories. */
class PPTViewModel : ViewModel() {
    private val typeInfoV2 = MutableLiveData<List<CategoryItem>?>()
    /**
     * Observers get a read-only view, so only this class posts values.
     */
    val mPptTypeInfoV2: LiveData<List<CategoryItem>?> = typeInfoV2

    fun getTypeListV2(activity: Activity) {
        // The timestamp is signed with an empty body and sent along, and the server checks both.
        val timestamp = System.currentTimeMillis().toString()
        Retrofit.Builder().baseUrl(Constant.XyUrl).build().create(APi::class.java)
            .typelist(SignUtils.addSign(timestamp, ""), timestamp)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // With no body (for example on an error status), the reply is ignored.
                    val json = response.body()?.string() ?: return
                    val reply = Gson().fromJson(json, HomeFragmentV2.CategoryResponse::class.java)
                    // postValue works from any thread. A null data list is posted as null, which
                    // the declared type allows.
                    if (reply.code == 200) typeInfoV2.postValue(reply.data)
                    else activity.runOnUiThread { activity.toast(reply.msg) }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    // Only logged, so no value is posted and no toast appears.
                    loge("typelist: $t")
                }
            })
    }
}
