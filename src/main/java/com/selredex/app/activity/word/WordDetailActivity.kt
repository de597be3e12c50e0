/*
 * Shows a document template's detail screen and decides, when the user taps the add button,
 * whether to fetch the file or to send the user to privacy consent, login or the VIP page.
 * onCreate reads the item fields from intent extras that the companion launch helpers set. Those
 * fields feed the background image and the later download call. The download path asks the server
 * for a file URL and extension, then passes them with the name and cover to DownloadWordActivity.
 * A second request path checks per-item permission through a signed request and a decoded reply
 * before reaching the same download step.
 */
package com.selredex.app.activity.word

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.selredex.app.R
import com.selredex.app.activity.base.BaseActivity
import com.selredex.app.activity.download.DownloadWordActivity
import com.selredex.app.activity.login.LoginActivity
import com.selredex.app.activity.vip.VipDetailActivity
import com.selredex.app.databinding.ActivityWordDetailBinding
import com.selredex.app.info.PptDetailsInfo
import com.selredex.app.view.SP
import com.selredex.app.view.SoundEffectManager
import com.selredex.app.view.extend.loge
import com.selredex.app.view.extend.toast
import com.selredex.common.bean.PPtTemplateDetailsBean
import com.selredex.common.param.SPKeys
import com.selredex.common.util.SPUtils
import com.selredex.config.PrivacyDialog3
import com.selredex.config.net.APi
import com.selredex.config.net.AndroidDes3Util
import com.selredex.config.net.Constant
import com.selredex.config.net.base.BaseModel
import com.selredex.config.util.SignUtils
import com.selredex.config.util.VIPUtils
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import me.simple.ktx.isNotNullAndEmpty

class WordDetailActivity :
    BaseActivity<ActivityWordDetailBinding>(ActivityWordDetailBinding::inflate) {

    /**
     * Item fields come from intent extras, and any extra missing from the intent stays null.
     */
    private var dataDesc: String? = null
    private var dataId: String? = null
    private var dataPrice: String? = null
    private var dataName: String? = null
    private var dataCover: String? = null
    var bean1: PPtTemplateDetailsBean.DataBean.ArticleMsgBean =
        PPtTemplateDetailsBean.DataBean.ArticleMsgBean()
    /**
     * Captured once when the activity is constructed, so every permission request from this
     * instance signs with and sends the same value.
     */
    val timestamp: String = System.currentTimeMillis().toString()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataDesc = intent.getStringExtra("dataDesc")
        dataId = intent.getStringExtra("dataId")
        dataPrice = intent.getStringExtra("dataPrice")
        dataName = intent.getStringExtra("dataName")
        dataCover = intent.getStringExtra("dataCover")
        binding.ivBack.setOnClickListener {
            SoundEffectManager.playDialogCancelClick()
            finish()
        }

        // dataDesc is the source for the large background image; dataCover is only passed on to
        // the download screen.
        Glide.with(this)
            .load(dataDesc)
            .into(binding.bgImg)

        binding.rlAdd.setOnClickListener {
            // Checks run in order and the first match wins: privacy consent, then login, then VIP
            // or membership, then a stored per-item flag, then a free price. Anything else opens
            // the VIP page.
            if (SPUtils.getBoolean(this, SPKeys.getPrivacyKey(this))) {
                SoundEffectManager.playClick()
                if (SP.mToken.isNullOrEmpty()) {
                    val intent = Intent(this, LoginActivity::class.java)
                    this.startActivity(intent)
                } else if (VIPUtils.VIP || SP.mMember) {
                    downloadPpt(dataId!!)
                } else if ((kv?.decodeBool(SP.mUserId + dataId) == true)) {
                    downloadPpt(dataId!!)
                } else if (dataPrice == "0.00" || dataPrice == "0.0" || dataPrice == "0") {
                    downloadPpt(dataId!!)
                } else {
                    VipDetailActivity.launch(this)
                }
            } else {
                showDialogPrivcy3()
            }

        }
    }


    // 下载PPT
    private fun downloadPpt(dataId: String) {
        // A new Retrofit instance is built on every call with no converter, so the reply arrives
        // as a raw ResponseBody and is parsed by hand with Gson below.
        val retrofit2 = Retrofit.Builder()
            .baseUrl(Constant.XyUrl)
            .build()
        val apiService2 = retrofit2.create(APi::class.java)
        val map = HashMap<String, String>()
        map.put("dataId", dataId)
        apiService2.downloadWordOrExcl(SP.mToken, dataId).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                try {
                    // string() consumes the body, so it can be read only once; a null body or
                    // malformed JSON throws and is caught below without any message to the user.
                    val json = response.body()!!.string()
                    Log.e("downloadWord:", json)
                    val result = Gson().fromJson(json, WordDownloadResult::class.java)
                    // Only code 200 opens the download screen; any other code shows the server's
                    // msg as a toast.
                    if (result.code == 200) {
                        val downLoadUrl = result.data.downLoadUrl
                        val fileExtension = result.data.fileExtension
                        DownloadWordActivity.launch(this@WordDetailActivity,downLoadUrl,dataName,dataCover,fileExtension)
                    } else
                        toast(result.msg)

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // Network failures such as a lost connection surface only as a toast of the
                // throwable's message.
                toast(t.message)
            }
        })
    }


    // 校验下载权限
    private fun getContentWhiteOne(pptId: String, pptPrice: String) {
        // Asks the server whether the user may fetch this item, and on approval continues into
        // downloadPpt with the same id.
        val retrofit2 = Retrofit.Builder()
            .baseUrl(Constant.XyUrl)
            .build()
        val apiService2 = retrofit2.create(APi::class.java)
        val map = HashMap<String, String>()
        map.put("pptId", pptId)
        // userId is force-unwrapped, so this path expects a user id to be stored before it is
        // called.
        map["userId"] = SP.mUserId!!
        // The JSON of this one map is both signed here and sent as the request body below, which
        // keeps the signature and the body built from the same data.
        val map2 = SignUtils.addSign(timestamp, Gson().toJson(map))
        val time = timestamp
        apiService2.getContentWhiteOne(
            map2, time,
            Gson().toJson(map).toRequestBody("application/json;charset=utf-8".toMediaType())
        ).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                try {
                    val json = response.body()!!.string()
                    val model = Gson().fromJson(
                        json,
                        BaseModel::class.java
                    )
                    // A 200 reply carries an encoded payload, 401 sends the user to log in, and
                    // any other code toasts the server message.
                    when (model.code) {
                        200 -> {
                            // data is encoded and must pass through AndroidDes3Util.decode before
                            // Gson can read it as PptDetailsInfo.
                            val decodemessage = AndroidDes3Util.decode(model.data)
                            loge("getContentWhiteOne:" + decodemessage)
                            val pptDetailsInfo = Gson().fromJson(
                                decodemessage,
                                PptDetailsInfo::class.java
                            )
                            // Access is granted only when isTrue is exactly "1"; null, empty or
                            // any other value opens the VIP page.
                            if (pptDetailsInfo.isTrue.isNotNullAndEmpty() && pptDetailsInfo.isTrue == "1") {
                                downloadPpt(pptId)
                            } else {
                                VipDetailActivity.launch(this@WordDetailActivity)
                            }
                        }

                        401 -> {
                            val intent = Intent(this@WordDetailActivity, LoginActivity::class.java)
                            this@WordDetailActivity.startActivity(intent)
                        }

                        else -> {
                            toast(model.msg)
                        }
                    }
                    loge("getContentWhiteOne:" + json)
                } catch (e: IOException) {
                    loge("getContentWhiteOne:" + e)
                    e.printStackTrace()
                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                loge("orderPpt:" + t)
            }
        })
    }

    private fun showDialogPrivcy3() {
        PrivacyDialog3(this, object : PrivacyDialog3.PrivacyListener3 {
            override fun onCancel() {
                // The choice is saved under the same key the add handler checks, so declining
                // makes the next tap show this dialog again.
                SPUtils.put(this@WordDetailActivity, SPKeys.getPrivacyKey(this@WordDetailActivity), false)
            }

            override fun onAgreed() {
                SPUtils.put(this@WordDetailActivity, SPKeys.getPrivacyKey(this@WordDetailActivity), true)
                // Replaying the click reruns the whole add handler, which now passes the consent
                // check and goes on to login, VIP or download.
                findViewById<RelativeLayout>(R.id.rl_add).callOnClick()
            }

        }).show()
    }

    companion object {
        /**
         * Sets no extras, so every data field in onCreate reads null on a screen started this way.
         */
        fun launch(context: Context) {
            val intent = Intent(context, WordDetailActivity::class.java)
            context.startActivity(intent)
        }

        @JvmStatic
        fun launch(
            context: Context,
            dataDesc: String?,
            dataId: String,
            dataPrice: String,
            dataName: String,
            dataCover: String
        ) {
            // These extra keys must match the names read in onCreate; a key renamed on only one
            // side leaves that field null.
            val intent = Intent(context, WordDetailActivity::class.java)
            intent.putExtra("dataDesc", dataDesc)
            intent.putExtra("dataId", dataId)
            intent.putExtra("dataPrice", dataPrice)
            intent.putExtra("dataName", dataName)
            intent.putExtra("dataCover", dataCover)
            context.startActivity(intent)

        }
    }

}
