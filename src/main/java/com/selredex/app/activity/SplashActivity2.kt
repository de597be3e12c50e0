/*
 * Sends one signed test request when tvAdd is tapped and shows the raw reply. On every tap,
 * getTest builds an OkHttp client with 300-second timeouts and a Retrofit service for
 * Constant.XyUrl. It signs a fixed JSON body with the current time and posts it with SP.mToken.
 * The callback logs, toasts and displays the body text.
 */
package com.selredex.app.activity

import android.os.Bundle
import com.google.gson.Gson
import com.selredex.app.activity.base.BaseActivity
import com.selredex.app.databinding.ActivitySplash2Binding
import com.selredex.app.view.SP
import com.selredex.app.view.extend.loge
import com.selredex.app.view.extend.toast
import com.selredex.config.net.APi_Locahost
import com.selredex.config.net.Constant
import com.selredex.config.util.SignUtils
import java.util.HashMap
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import timber.log.Timber

class SplashActivity2 : BaseActivity<ActivitySplash2Binding>(ActivitySplash2Binding::inflate) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.tvAdd.setOnClickListener { getTest() }
    }

    private fun getTest() {
        val client:OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(300L, TimeUnit.SECONDS)
            .readTimeout(300L,TimeUnit.SECONDS)
            .writeTimeout(300L,TimeUnit.SECONDS)
            .build()

        val locahost = Retrofit.Builder()
            .baseUrl(Constant.XyUrl)
            .client(client)
            .build()
            .create(APi_Locahost::class.java)

        val map = HashMap<String, String>()
        map["content"] = "写一个西游记的PPT大纲"
        // The signature covers the millisecond timestamp and the exact JSON text, so the sent body
        // must serialize to the same string; for this one-entry map both toJson calls produce the
        // same {"content":...} object.
        val time: String = System.currentTimeMillis().toString()
        val sign: String = SignUtils.addSign(time, Gson().toJson(map))
        locahost.postbusiness(sign,time,SP.mToken, Gson().toJson(map).toRequestBody("application/json;charset=utf-8".toMediaType())).enqueue(object :
            Callback<ResponseBody> {
            // Retrofit delivers this callback on the Android main thread, so the binding can be
            // updated here. A non-2xx reply has a null body, and the resulting exception is only
            // logged.
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    val string = response.body()!!.string()
                    loge("getTest: ${string}")
                    toast("getTest: ${string}")
                    binding.tvAdd.text = string
                } catch (e: Exception) {
                    Timber.tag("getTest：").e(e.toString())
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Timber.tag("getTest：").e(t.toString())
            }
        })
    }
}
