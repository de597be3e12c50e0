/*
 * Loads one PPT's details from the server, shows its rich-text description, and decides what
 * tapping the download area does: download, open the download screen, or start a purchase.
 * onCreate reads the intent extras, and initRv then calls getPptDetails. Once the details arrive,
 * that call wires the rl_add click, which checks privacy consent, login, membership, a per-user
 * paid flag and the price. From there it calls downloadPpt directly or calls getContentWhiteOne.
 * orderPpt, postPay, wxPay and syncTrans form a WeChat payment chain that ends in a download.
 * Every request builds its own Retrofit instance and signs with the shared timestamp. A 401 answer
 * sends the user to LoginActivity.
 */
package com.selredex.app.activity.ppt

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout

import com.google.gson.Gson
import com.lljjcoder.style.citylist.Toast.ToastUtils
import com.selredex.app.R
import com.selredex.app.activity.base.BaseActivity
import com.selredex.app.activity.download.DownloadCurrentActivity
import com.selredex.app.activity.login.LoginActivity
import com.selredex.app.activity.vip.SinglePaymentActivity
import com.selredex.app.activity.vip.VipDetailActivity
import com.selredex.app.databinding.ActivityPptDetailBinding
import com.selredex.app.info.PptBuyInfo
import com.selredex.app.info.PptDetailsInfo
import com.selredex.app.info.WxPayInfo
import com.selredex.app.view.ClickUtils
import com.selredex.app.view.SP
import com.selredex.app.view.SoundEffectManager
import com.selredex.app.view.extend.loge
import com.selredex.app.view.extend.toast
import com.selredex.common.bean.PPtTemplateDetailsBean
import com.selredex.common.param.SPKeys
import com.selredex.common.util.SPUtils
import com.selredex.config.Configs
import com.selredex.config.PrivacyDialog3
import com.selredex.config.net.APi
import com.selredex.config.net.AndroidDes3Util
import com.selredex.config.net.Constant
import com.selredex.config.net.base.BaseModel
import com.selredex.config.util.SignUtils
import com.selredex.config.util.VIPUtils
import com.xgr.easypay.EasyPay
import com.xgr.easypay.callback.IPayCallback
import com.xgr.wechatpay.wxpay.WXPay
import com.xgr.wechatpay.wxpay.WXPayInfoImpli
import com.zzhoujay.richtext.RichText

import java.io.IOException

import kotlin.jvm.JvmStatic

import me.simple.ktx.isNotNullAndEmpty

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class PptDetailActivity : BaseActivity<ActivityPptDetailBinding>(
    ActivityPptDetailBinding::inflate
) {
    /**
     * Holds the file, title and image copied on each rl_add click, so later callbacks (orderPpt,
     * wxPay) can open DownloadCurrentActivity without fetching the details again.
     */
    var bean1: PPtTemplateDetailsBean.DataBean.ArticleMsgBean =
        PPtTemplateDetailsBean.DataBean.ArticleMsgBean()

    /**
     * Taken from the "pptId" extra; syncTrans and the wxPay paid-flag key read this field, not the
     * id returned by the server.
     */
    var pptId: String? = null
    /**
     * Only "1" triggers loading in initRv; wxPay's success callback branches on "1" and "2".
     */
    var formType: String? = null
    /**
     * Captured once when the activity is constructed and passed, with the signature built from it,
     * to every request this instance makes.
     */
    val timestamp: String = System.currentTimeMillis().toString()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must be read before initRv, which branches on formType.
        formType = intent.getStringExtra("formType")
        pptId = intent.getStringExtra("pptId")

        findViewById<View>(R.id.iv_back).setOnClickListener {
            SoundEffectManager.playDialogCancelClick()
            finish()
        }
       initRv()
    }

    private fun initRv() {
        // The cache dir is set before RichText.from is used in the details callback.
        RichText.initCacheDir(this);
        // For any other formType no details are fetched, so rl_add never gets a listener.
        if (formType=="1"){
           val pptId= intent.getStringExtra("pptId")
            getPptDetails(pptId)
        }


    }

    companion object {
        /**
         * Passes no extras, so formType is null and initRv fetches nothing.
         */
        fun launch(context: Context) {
            val intent = Intent(context, PptDetailActivity::class.java)
            context.startActivity(intent)
        }
        @JvmStatic
        fun launch(context: Context,pptId: String?,formType:String?) {
            val intent = Intent(context, PptDetailActivity::class.java)
            intent.putExtra("pptId",pptId)
            intent.putExtra("formType",formType)
            context.startActivity(intent)
        }
    }

    //详情
    private fun getPptDetails(pptId: String?) {
        val map = java.util.HashMap<String, String>()
        // The !! makes a non-null pptId a precondition; it throws on the calling thread before any
        // request is sent.
        map["pptId"] = pptId!!
        // Signed over the timestamp and an empty string, unlike the JSON POST calls below, which
        // sign their serialized body.
        val sign = SignUtils.addSign(timestamp,"")
        // No converter factory is added, so each call returns a raw ResponseBody that is parsed by
        // hand with Gson.
        val retrofit = Retrofit.Builder().baseUrl(Constant.XyUrl).build()
        val mService = retrofit.create(APi::class.java)
        mService.getPptDetails(sign,timestamp, pptId)
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                    try {
                        // A null body, for example on an error status, throws here and lands in
                        // the catch at the end.
                        val jsonStr = response.body()!!.string()
                        val baseModel = Gson().fromJson(jsonStr, BaseModel::class.java)
                        // A 401 code opens the login screen and returns before anything is
                        // rendered or wired.
                        if (baseModel.code==401){
                            val intent = Intent(
                                this@PptDetailActivity,
                                LoginActivity::class.java
                            )
                            startActivity(intent)
                            return
                        }

                        // The payload in data is decoded by AndroidDes3Util before it can be
                        // parsed as PptDetailsInfo.
                        val data = AndroidDes3Util.decode(baseModel.data)
                        val gson = Gson().fromJson(data, PptDetailsInfo::class.java)
                        //大内容
                        val pptDesc = gson.pptDesc + ""
                        //名称
                        val pptName = gson.pptName
                        //价格
                        val pptPrice = gson.pptPrice
                        // The button text is set to the download label whatever the price is.
                        binding.tvPrice.text = "立即下载"

                        // This server-side id shadows the field and is the one the click handler
                        // passes to downloadPpt, except in the paid branch.
                        val pptId = gson.pptId
                        if (pptDesc.isNotNullAndEmpty()) {
                            try {
                                // RichText failures are swallowed so the click listener below is
                                // still attached.
                                RichText.from(pptDesc)
                                    .autoPlay(true)
                                    .into(findViewById(R.id.mTextView01))
                            }catch (e:java.lang.Exception){

                            }
                        }
                        val rl_add = findViewById<RelativeLayout>(R.id.rl_add)
                        // The listener is attached only after the details load, so rl_add does
                        // nothing until then.
                        ClickUtils.setSafeOnClickListener(rl_add) {

                            // Without stored consent the privacy dialog is shown; its onAgreed
                            // re-fires this click.
                            if (!SPUtils.getBoolean(this@PptDetailActivity, SPKeys.getPrivacyKey(this@PptDetailActivity))){
                                showDialogPrivcy3()
                                return@setSafeOnClickListener
                            }

                            SoundEffectManager.playClick()
                            // bean1 is filled before any branch so every path below and the
                            // payment callbacks see the current PPT.
                            bean1.file = gson.pptDownload
                            bean1.title = gson.pptName
                            bean1.img = gson.pptImg

                            // An empty or null token means not logged in, so the user goes to
                            // login instead of downloading.
                            val token = SP.mToken
                            if (token.isNullOrEmpty()) {
                                val intent = Intent(
                                    this@PptDetailActivity,
                                    LoginActivity::class.java
                                )
                                startActivity(intent)
                                return@setSafeOnClickListener
                            }
                            // VIP or member users skip every price and purchase check.
                            if (VIPUtils.VIP || SP.mMember) {
                                downloadPpt(pptId!!)
                            } else {

                                // The flag is written in wxPay's success callback under SP.mUserId
                                // + pptId. If it is set and no download file is known, the file is
                                // fetched; otherwise the cached file is opened directly.
                                if (kv?.decodeBool(SP.mUserId + pptId) == true){
                                    if (bean1.file.isNullOrEmpty()) {
                                        downloadPpt(pptId!!)
                                    } else {
                                        DownloadCurrentActivity.launch(this@PptDetailActivity, bean1.file,
                                            bean1.title,bean1.img)
                                    }
                                }else{
                                    // Exact string comparison: "0.00", "0.0" and "0" count as
                                    // free. Any other text, such as "0.000", or a null price takes
                                    // the paid path.
                                    if (pptPrice.equals("0.00") || pptPrice.equals("0.0") || pptPrice.equals("0")) {
                                        downloadPpt(pptId!!)

                                    } else {
                                        val pptId = intent.getStringExtra("pptId")

                                                                                    // getContentWhiteOne asks the server whether this
                                                                                    // user may already download this PPT before offering
                                                                                    // payment.
                                                                                    getContentWhiteOne(
                                                                                        pptId!!,
                                                                                        gson.pptPrice
                                                                                    )

                                    }
                                }

                            }
                        }

                    } catch (e: Exception) {
                        // Parse, decode and UI errors are only printed, leaving the screen without
                        // a working button.
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    // Network failures surface as a toast of the throwable's message.
                    toast(t.message)
                }
            })
    }

    /**
     * Places an order for the PPT. An "already bought" reply goes straight to the download;
     * otherwise payment starts with the server's orderId.
     */
    private fun orderPpt(pptId: String, pptName: String, userPrice: String) {
        val retrofit = Retrofit.Builder().baseUrl(Constant.XyUrl).build()
        val mService = retrofit.create(APi::class.java)
        val map = java.util.HashMap<String, String>()
        map["pptId"] = pptId
        map["source"] = Configs.channelSC
        map["userPrice"] = userPrice
        // Both the signature and the body are Gson().toJson on the same unchanged map, so the
        // signed text matches what is sent.
        val sign = SignUtils.addSign(timestamp,Gson().toJson(map))
        mService.buyPPT(
            sign,
            timestamp,
            SP.mToken,
            Gson().toJson(map).toRequestBody("application/json;charset=utf-8"
                .toMediaType())
        ).enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    val jsonStr = response.body()!!.string()
                    // The 401 is detected by searching the raw JSON for ":401" rather than by
                    // parsing the code; the stored token is cleared first.
                    if (jsonStr.contains(":401")){
                        SP.mToken = null
                        val intent = Intent(
                            this@PptDetailActivity,
                            LoginActivity::class.java
                        )
                        startActivity(intent)
                        return
                    }
                    // Parsed before the message check, but gson.data is only read in the else
                    // branch.
                    val gson = Gson().fromJson(jsonStr, PptBuyInfo::class.java)
                    // Matches the server's literal "this PPT has already been purchased" message
                    // text.
                    if (jsonStr.contains("该PPT已经购买")) {
                        if (bean1.file.isNullOrEmpty()) {
                            downloadPpt(pptId)
                        } else {
                            DownloadCurrentActivity.launch(this@PptDetailActivity, bean1.file,
                                bean1.title,bean1.img)
                        }
                    } else {
                        postPay(userPrice, pptName, gson.data.orderId)
                    }
                    loge("orderPpt:" + jsonStr)
                } catch (e: IOException) {
                    loge("orderPpt:" + e)
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                loge("orderPpt:" + t)
            }
        })
    }


    /**
     * Requests WeChat payment parameters for an order and hands the parsed WxPayInfo to wxPay.
     * amount falls back to "2" only when a caller omits it.
     */
    private fun postPay(amount: String = "2", subject: String, orderId: String) {
        val retrofit = Retrofit.Builder().baseUrl(Constant.XyUrl).build()
        val mService = retrofit.create(APi::class.java)
        val map = HashMap<String, String>()
        // Requires a stored user id; the !! throws otherwise.
        map["account"] = SP.mUserId!!
        map["amount"] = amount
        map["bizOrderId"] = orderId
        // The description is the PPT name followed by Configs.channel.
        map["desc"] = subject + Configs.channel
        map["orderType"] = "2"
        map["source"] = Configs.channelSC
        map["payChannel"] = "WECHAT"
        map["channelSc"] = Configs.channelSC2
        map["versionCode"] = "534"
        val sign = SignUtils.addSign(timestamp,Gson().toJson(map))
        mService.payWxPayment(
            sign,
            timestamp,
            SP.mToken,
            Gson().toJson(map).toRequestBody("application/json;charset=utf-8"
                .toMediaType())
        ).enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    val jsonStr = response.body()!!.string()
                    // Same substring-based 401 handling as orderPpt: clear the token, then go to
                    // login.
                    if (jsonStr.contains(":401")){
                        SP.mToken = null
                        val intent = Intent(
                            this@PptDetailActivity,
                            LoginActivity::class.java
                        )
                        startActivity(intent)
                        return
                    }
                    val gson = Gson().fromJson(jsonStr, WxPayInfo::class.java)
                    // wxPay reads data.data, so a response without that object fails inside wxPay.
                    wxPay(gson)

                    loge("postPay:" + jsonStr)
                } catch (e: IOException) {
                    loge("postPay:" + e)
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                loge("postPay:" + t)
            }
        })
    }

    /**
     * Copies the server's prepay fields into a WXPayInfoImpli and starts payment through EasyPay
     * with the WXPay instance.
     */
    private fun wxPay(data: WxPayInfo) {

        val bean = data.data

        EasyPay
            .pay(
                WXPay.getInstance(),
                this@PptDetailActivity,
                WXPayInfoImpli().apply {
                    timestamp = bean.timestamp
                    sign = bean.sign
                    prepayId = bean.prepayid
                    partnerid = bean.partnerid
                    appid = bean.appId
                    nonceStr = bean.noncestr
                    // "Sign=WXPay" is the fixed package value WeChat Pay expects for app payments.
                    packageValue = "Sign=WXPay"
                },
                object : IPayCallback {
                    override fun success() {

                        // For formType "1" the transaction is synced with the server, and
                        // syncTrans then triggers the download.
                        if (formType == "1"){
                            val sid = bean.transId
                            syncTrans(sid)

                        }
                        // For formType "2" the download screen opens directly from the fields
                        // cached in bean1.
                        if (formType == "2"){
                            DownloadCurrentActivity.launch(this@PptDetailActivity, bean1.file,
                                bean1.title,bean1.img)
                        }
                        // Marks this PPT as paid for this user, which the rl_add handler checks
                        // next time. For example, user "42" and PPT "7" give the key "427".
                        kv?.encode(SP.mUserId + pptId,true)
                        ToastUtils.showShortToast(this@PptDetailActivity, "支付成功")
                    }

                    override fun failed(code: Int, msg: String?) {

                        // The failure toast includes the SDK's code and message.
                        ToastUtils.showShortToast(this@PptDetailActivity, "支付失败$code  $msg")
                    }

                    override fun cancel() {
                        ToastUtils.showShortToast(this@PptDetailActivity, "支付取消")
                    }
                })
    }

    /**
     * Reports a completed WeChat transaction to the server. Any readable response, whatever its
     * content, is followed by downloadPpt.
     */
    private fun syncTrans(transId : String) {
        val retrofit = Retrofit.Builder().baseUrl(Constant.XyUrl).build()
        val mService = retrofit.create(APi::class.java)
        val map = HashMap<String, String>()
        map["transId"] = transId
        map["source"] = Configs.channelSC
        val sign = SignUtils.addSign(timestamp,Gson().toJson(map))
        mService.syncTrans(
            sign,
            timestamp,
            SP.mToken,
            Gson().toJson(map).toRequestBody("application/json;charset=utf-8"
                .toMediaType())
        ).enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    val jsonStr = response.body()!!.string()
                    // Uses the field pptId from the intent extra; the !! requires that extra to
                    // have been set.
                    downloadPpt(pptId!!)
                    loge("syncTrans:" + jsonStr)
                } catch (e: IOException) {
                    loge("syncTrans:" + e)
                    // Read errors are shown to the user as a long toast as well as logged.
                    ToastUtils.showLongToast(this@PptDetailActivity, e.toString())
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                loge("syncTrans:" + t)
            }
        })
    }

    /**
     * Asks the server for the PPT's download data. Code 200 decodes it and opens
     * DownloadCurrentActivity with the URL, name and image; 401 clears the token and opens login;
     * other codes toast the server message.
     */
    private fun downloadPpt(pptId: String) {
        val retrofit = Retrofit.Builder().baseUrl(Constant.XyUrl).build()
        val mService = retrofit.create(APi::class.java)
        val map = java.util.HashMap<String, String>()
        map["pptId"] = pptId
        val sign = SignUtils.addSign(timestamp,Gson().toJson(map))
        mService.downloadPpt(
            sign,
            timestamp,
            SP.mToken,
            Gson().toJson(map).toRequestBody("application/json;charset=utf-8"
                .toMediaType())
        ).enqueue(object : Callback<ResponseBody?> {

            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    val jsonStr = response.body()!!.string()
                    Log.e("downloadPpt:",jsonStr.toString())
                    val baseInfo = Gson().fromJson(jsonStr, BaseModel::class.java)
                    when (baseInfo.code) {
                        200 -> {
                            // This inner jsonStr shadows the raw response, so the log after the
                            // when prints the undecoded text.
                            val jsonStr = AndroidDes3Util.decode(baseInfo.data)
                            val gson = Gson().fromJson(jsonStr, PptDetailsInfo::class.java)
                            val pptDownload = gson.pptDownload
                            DownloadCurrentActivity.launch(this@PptDetailActivity, pptDownload,
                                gson.pptName,gson.pptImg)
                        }
                        401 -> {
                            SP.mToken = null
                            val intent = Intent(
                                this@PptDetailActivity,
                                LoginActivity::class.java
                            )
                            startActivity(intent)
                        }
                        else -> toast(baseInfo.msg)
                    }
                    loge("downloadPpt" + jsonStr)
                } catch (e: Exception) {
                    loge("downloadPpt:" + e)
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                loge("downloadPpt:" + t)
            }
        })
    }

    /**
     * Only delegates to the default back handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Only delegates to the default pause handling.
     */
    override fun onPause() {
        super.onPause()

    }

    /**
     * Checks whether the user may download this PPT without paying. If so, it downloads; if not,
     * it offers single purchase or VIP depending on the remote config flag.
     */
    private fun getContentWhiteOne(pptId: String, pptPrice: String) {
        val retrofit = Retrofit.Builder().baseUrl(Constant.XyUrl).build()
        val mService = retrofit.create(APi::class.java)
        val map = HashMap<String, String>()
        map["pptId"] = pptId
        // Requires a stored user id. Unlike the other POST calls, no token is sent with this
        // request.
        map["userId"] = SP.mUserId!!
        val sign = SignUtils.addSign(timestamp,Gson().toJson(map))
        mService.getContentWhiteOne(
            sign,
            timestamp,
            Gson().toJson(map).toRequestBody("application/json;charset=utf-8"
                .toMediaType())
        ).enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    val jsonStr = response.body()!!.string()
                    val baseInfo = Gson().fromJson(jsonStr, BaseModel::class.java)

                    when (baseInfo.code) {
                        200 -> {
                            val jsonStr = AndroidDes3Util.decode(baseInfo.data)
                            loge("getContentWhiteOne:" + jsonStr)
                            val gson = Gson().fromJson(jsonStr, PptDetailsInfo::class.java)
                            // Only an isTrue of exactly "1" counts as allowed; null, empty or any
                            // other value leads to the purchase options.
                            if (gson.isTrue.isNotNullAndEmpty() && gson.isTrue == "1") {
                                downloadPpt(pptId);
                            } else {
                                // SP.mConfigResult must already be loaded; the !! throws
                                // otherwise.
                                if (SP.mConfigResult!!.isShowSinglePay == "1") {
                                    val dialog = BuyPptDialog()
                                    // Choosing membership in the dialog opens the VIP detail page.
                                    dialog.buyMember = {
                                        VipDetailActivity.launch(this@PptDetailActivity)
                                    }
                                    // Single purchase uses the id, name and price from this
                                    // response.
                                    dialog.tvBuyPpt = {
                                        SinglePaymentActivity.launch(
                                            this@PptDetailActivity,
                                            gson.pptId,
                                            gson.pptName,
                                            gson.pptPrice
                                        )
                                    }
                                    // The dialog shows the price passed in from the details call,
                                    // not the price in this response.
                                    dialog.setPrice(pptPrice)

                                    dialog.show(supportFragmentManager, null)
                                } else {
                                    // When single purchase is switched off, VIP is the only offer.
                                    VipDetailActivity.launch(this@PptDetailActivity)
                                }
                            }
                        }
                        401 -> {
                            SP.mToken = null
                            val intent = Intent(
                                this@PptDetailActivity,
                                LoginActivity::class.java
                            )
                            startActivity(intent)
                        }
                        else -> toast(baseInfo.msg)
                    }

                    // Logs the raw response text, since the decoded jsonStr above is scoped to the
                    // 200 branch.
                    loge("getContentWhiteOne:" + jsonStr)
                } catch (e: IOException) {
                    loge("getContentWhiteOne:" + e)
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                // The log tag reads "orderPpt" here although this is the getContentWhiteOne
                // callback.
                loge("orderPpt:" + t)
            }
        })
    }

    /**
     * Asks for privacy consent. Declining stores false, so the next tap asks again; agreeing
     * stores true and replays the rl_add click so the interrupted download flow continues.
     */
    private fun showDialogPrivcy3() {
        PrivacyDialog3(this,  object : PrivacyDialog3.PrivacyListener3 {
            override fun onCancel() {
                SPUtils.put(this@PptDetailActivity, SPKeys.getPrivacyKey(this@PptDetailActivity), false)
            }

            override fun onAgreed() {
                SPUtils.put(this@PptDetailActivity, SPKeys.getPrivacyKey(this@PptDetailActivity), true)
                // callOnClick invokes the listener set in getPptDetails with the same checks from
                // the start.
                findViewById<RelativeLayout>(R.id.rl_add).callOnClick()
            }
        }).show()
    }
}
