/*
 * Shows one course item's details and lets the user download it, possibly after buying it or
 * joining as a VIP. On creation it reads the "pptId" extra, fetches the details, renders their
 * rich-text content and wires the download button. The button checks privacy consent, then the
 * login token, then VIP or member status before calling downloadPpt. The purchase chain orderPpt →
 * postPay → wxPay ends in DownloadCurrentActivity, and getContentWhiteOne picks between direct
 * download and buying. All signed requests share one timestamp captured when the activity is
 * created. User identity comes from the SP globals, and download metadata can come from bean1.
 */
package com.selredex.app.course

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.lljjcoder.style.citylist.Toast.ToastUtils
import com.selredex.app.R
import com.selredex.app.activity.base.BaseActivity
import com.selredex.app.activity.download.DownloadCurrentActivity
import com.selredex.app.activity.login.LoginActivity
import com.selredex.app.activity.ppt.BuyPptDialog
import com.selredex.app.activity.vip.SinglePaymentActivity
import com.selredex.app.activity.vip.VipDetailActivity
import com.selredex.app.course.bean.CourseDownloadBean
import com.selredex.app.course.bean.CoursePptDetailsInfo
import com.selredex.app.databinding.ActivityCourseDetailBinding
import com.selredex.app.info.PptBuyInfo
import com.selredex.app.info.PptDetailsInfo
import com.selredex.app.info.WxPayInfo
import com.selredex.app.view.ClickUtils.setSafeOnClickListener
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
import java.util.HashMap

import me.simple.ktx.isNotNullAndEmpty

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * The layout is inflated through ActivityCourseDetailBinding; binding.tvPrice and the views looked
 * up by id all come from that layout.
 */
class CourseDetailActivity : BaseActivity<ActivityCourseDetailBinding>(
    ActivityCourseDetailBinding::inflate
) {
    /**
     * Set from the "pptId" extra in onCreate; wxPay's success callback reads this field, not the
     * id from the server reply, when it builds its stored key.
     */
    var pptId: String? = null
    var formType: String? = null
    /**
     * Starts as an empty bean; orderPpt and wxPay pass its file, title and img to
     * DownloadCurrentActivity, and orderPpt falls back to downloadPpt when file is null or empty.
     */
    var bean1=PPtTemplateDetailsBean.DataBean.ArticleMsgBean()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        formType= intent.getStringExtra("formType")
        pptId= intent.getStringExtra("pptId")

        // Plays the cancel sound before finishing so the click feedback matches the other dialogs'
        // cancel action.
        findViewById<View>(R.id.iv_back).setOnClickListener {
            SoundEffectManager.playDialogCancelClick()
            finish()
        }
        initRv()

    }

    /**
     * RichText needs its cache directory set before getPptDetails renders content with it, so that
     * call has to come first.
     */
    private fun initRv() {
        RichText.initCacheDir(this)

        getPptDetails(intent.getStringExtra("pptId"))
    }

    /**
     * Captured once when the activity instance is built, so every signed request from this screen
     * sends the same value as signature input and as header, however long the screen stays open.
     */
    private val timestamp = System.currentTimeMillis().toString()

    /**
     * Returns that fixed creation-time value, not the current time.
     */
    fun getTimestamp(): String {
        return timestamp
    }



    /**
     * Fetches the item by id and, on success, renders its content and attaches the download
     * button's handler; until this reply arrives the button has no handler from here.
     */
    private fun getPptDetails(mainId: String?) {
        val hashMap = HashMap<String, String>()
        if (SP.mUserId.isNullOrEmpty()) {
            hashMap["userId"] = ""
        } else {
            hashMap["userId"] = SP.mUserId!!
        }
        // Without a "pptId" extra there is nothing to load and the page stays empty.
        hashMap["mainId"] = mainId ?: return
        // No converter factory is added, so Retrofit can only return raw ResponseBody, and each
        // callback parses the JSON itself with Gson.
        val retrofit: Retrofit = Retrofit.Builder().baseUrl(Constant.XyUrl_test).build()
        val api = retrofit.create(
            CourseAPi::class.java
        )
        val call = api.getPptDetails(mainId)
        // enqueue runs the request in the background and, on Android, delivers the callbacks on
        // the main thread, so the view updates inside onResponse are allowed.
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    //原始JSON
                    val responseStr = response.body()!!.string()

                    val base: CoursePptDetailsInfo =
                        Gson().fromJson(responseStr, CoursePptDetailsInfo::class.java)
                    // A 401 code opens the login screen and returns early, so no content is
                    // rendered and no click handler is attached.
                    when (base.code) {
                        401 -> {
                            val intent = Intent(this@CourseDetailActivity, LoginActivity::class.java)
                            startActivity(intent)
                            return
                        }
                    }

                    val details = base.data

                    val pptContent: String = (details.pptContent+"")
                    val pptName = details.mainName
                    val pptPrice = details.mainPrice
                    // The button label is set to the download caption whatever the item's price
                    // is.
                    binding.tvPrice.text="立即下载"


                    // This local copy of the id shadows the field and is captured by the click
                    // handler below.
                    val pptId: String = (details.mainId+"")
                    // Rendering errors are swallowed so that bad markup still lets the click
                    // handler below be attached.
                    if (isNotNullAndEmpty(pptContent)) {
                        try {
                            RichText.from(pptContent)
                                .autoPlay(true)
                                .into(findViewById<TextView>(R.id.mTextView01))
                        } catch (e: Exception) {
                        }
                    }
                    findViewById<RelativeLayout>(R.id.rl_add).setSafeOnClickListener {

                        // Checks run in order: privacy consent, then login token, then VIP flag or
                        // member flag. Only a user passing all three downloads directly; without a
                        // token they are sent to login, and without VIP or membership to the VIP
                        // page.
                        if (!SPUtils.getBoolean(this@CourseDetailActivity, SPKeys.getPrivacyKey(this@CourseDetailActivity))){
                            showDialogPrivcy3()
                        }else{
                            SoundEffectManager.playClick()
                            if (SP.mToken.isNullOrEmpty()) {
                                val intent = Intent(this@CourseDetailActivity, LoginActivity::class.java)
                                startActivity(intent)
                            } else if (VIPUtils.VIP || SP.mMember) {
                                downloadPpt(pptId)
                            } else {
                                VipDetailActivity.launch(this@CourseDetailActivity)
                            }
                        }

                    }
                } catch (e: Exception) {
                    // Any failure to read or parse the reply ends here and leaves the page empty.
                    e.printStackTrace()
                }
            }

            // A network-level failure only shows the error message; the page stays empty.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                toast(t.message)
            }
        })
    }


    /**
     * Creates an order for the item and either goes straight to download (already bought) or
     * starts a WeChat payment for the new order. The signature is computed from the JSON of the
     * map plus the shared timestamp, and the body is the same map serialized again.
     */
    private fun orderPpt(pptId: String, pptName: String, userPrice: String) {
        val retrofit: Retrofit = Retrofit.Builder().baseUrl(Constant.XyUrl).build()
        val api = retrofit.create(
            APi::class.java
        )
        val hashMap = HashMap<String, String>()
        // pptId
        hashMap["pptId"] = pptId
        // 来源
        hashMap["source"] = Configs.channelSC
        hashMap["userPrice"] = userPrice
        val json = Gson().toJson(hashMap)
        val params = SignUtils.addSign(timestamp, json)
        val call = api.buyPPT(
            params,
            timestamp,
            SP.mToken,
            Gson().toJson(hashMap)
                .toRequestBody("application/json;charset=utf-8".toMediaType())
        )
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    val responseStr = response.body()!!.string()
                    // A 401 is detected by the ":401" substring in the raw text rather than a
                    // parsed code; the stored token is cleared before login opens.
                    if (responseStr.contains(":401")) {
                        SP.mToken = null
                        val intent = Intent(this@CourseDetailActivity, LoginActivity::class.java)
                        startActivity(intent)
                    } else {
                        val userInfo: PptBuyInfo =
                            Gson().fromJson(responseStr, PptBuyInfo::class.java)
                        // Already-bought is detected from the message text. If bean1 has no file,
                        // downloadPpt asks the server for the link; otherwise the stored file
                        // opens directly.
                        if(responseStr.contains("该PPT已经购买")){ // 已经购买到到这里
                            if (bean1.file.isNullOrEmpty()){
                                downloadPpt(pptId)
                            }else{
                                DownloadCurrentActivity.launch(
                                    this@CourseDetailActivity,
                                    bean1.file,
                                    bean1.title,
                                    bean1.img
                                )
                            }

                        }else{ // 未购买
                            // 提交微信支付 - 将订单ID传递进参数里
                            postPay(userPrice, pptName, userInfo.data.orderId)

                        }

                        // The reply is logged on both the bought and the not-bought branches,
                        // after the action has started.
                        loge("orderPpt:$responseStr")
                    }
                } catch (e: IOException) {
                    loge("orderPpt:$e")
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                loge("orderPpt:$t")
            }
        })
    }
    /**
     * Asks the server for WeChat payment parameters for an existing order; amount falls back to
     * "2" when the caller omits it. Requires SP.mUserId to be set, because the !! below throws
     * otherwise.
     */
    private fun postPay(amount: String = "2", pptName: String, orderId: String) {
        val retrofit: Retrofit = Retrofit.Builder().baseUrl(Constant.XyUrl).build()
        val api = retrofit.create(
            APi::class.java
        )
        val hashMap = HashMap<String, String>()
        // 账号
        hashMap["account"] = SP.mUserId!!
        // 金額
        hashMap["amount"] = amount
        // 業務訂單
        hashMap["bizOrderId"] = orderId
        // 描述
        hashMap["desc"] = pptName + Configs.channel
        // orderTyoe
        hashMap["orderType"] = "2"
        // 来源
        hashMap["source"] = Configs.channelSC
        hashMap["payChannel"] = "WECHAT"
        // 渠道
        hashMap["channelSc"] = Configs.channelSC2
        hashMap["versionCode"] = "534"
        val json = Gson().toJson(hashMap)
        // Signing uses the same shared timestamp as orderPpt, so both requests carry an identical
        // timestamp header.
        val params = SignUtils.addSign(timestamp, json)
        val call = api.payWxPayment(
            params,
            timestamp,
            SP.mToken,
            Gson().toJson(hashMap)
                .toRequestBody("application/json;charset=utf-8".toMediaType())
        )
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    val responseStr = response.body()!!.string()
                    if (responseStr.contains(":401")) {
                        SP.mToken = null
                        val intent = Intent(this@CourseDetailActivity, LoginActivity::class.java)
                        startActivity(intent)
                    } else {
                        val userInfo: WxPayInfo =
                            Gson().fromJson(responseStr, WxPayInfo::class.java)
                        // The parsed reply goes straight to wxPay with no check of its code, so
                        // wxPay reads whatever data the reply holds.
                        wxPay(userInfo)

                        loge("postPay:$responseStr")
                    }
                } catch (e: IOException) {
                    loge("postPay:$e")
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                loge("postPay:$t")
            }
        })
    }
    /**
     * Copies the server's prepay fields into the WeChat Pay SDK request and launches the payment
     * through EasyPay.
     */
    private fun wxPay(data: WxPayInfo) {
        val wxPayInfo = data.data
        val impli = WXPayInfoImpli()
        impli.timestamp = wxPayInfo.timestamp
        impli.sign = wxPayInfo.sign
        impli.prepayId = wxPayInfo.prepayid
        impli.partnerid = wxPayInfo.partnerid
        impli.appid = wxPayInfo.appId
        impli.nonceStr = wxPayInfo.noncestr
        // WeChat Pay app payments expect this fixed package value rather than a server-supplied
        // one.
        impli.packageValue = "Sign=WXPay"
        EasyPay.pay(
            WXPay.getInstance(), this, impli,
            object : IPayCallback {
                // On success the download screen opens with bean1's metadata and a purchase flag
                // is stored.
                override fun success() {

                    DownloadCurrentActivity.launch(
                        this@CourseDetailActivity,
                        bean1.file,
                        bean1.title,
                        bean1.img
                    )
                    // The key is the user id followed by the field pptId; for example, user "42"
                    // and item "7" give "427". Nothing is written when kv is null.
                    kv?.encode(SP.mUserId+pptId, true)

                    ToastUtils.showShortToast(this@CourseDetailActivity, "支付成功")
                }

                // The SDK's error code and message are shown together in the toast.
                override fun failed(code: Int, msg: String) {
                    ToastUtils.showShortToast(
                        this@CourseDetailActivity,
                        "支付失败" + code + "  " + msg
                    )
                }

                override fun cancel() {
                    ToastUtils.showShortToast(this@CourseDetailActivity, "支付取消")
                }
            })
    }

    /**
     * Asks the course API for the item's download link and opens the download screen with the
     * returned link, name and image. Only the token and the id are sent to the server.
     */
    fun downloadPpt(pptId: String) {
        val retrofit: Retrofit = Retrofit.Builder().baseUrl(Constant.XyUrl_test).build()
        val api = retrofit.create(
            CourseAPi::class.java
        )
        val hashMap = HashMap<String, String>()
        // pptId
        hashMap["mainId"] = pptId
        val json = Gson().toJson(hashMap)
        val params = SignUtils.addSign(timestamp, json)
        val call = api.downloadPpt(
            SP.mToken, pptId
        )
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    //原始JSON
                    val responseStr = response.body()!!.string()
                    // The raw reply is logged before parsing, so it appears in the log even when
                    // parsing fails.
                    Log.e("downloadPpt:", responseStr)
                    val bean = Gson().fromJson(
                        responseStr,
                        CourseDownloadBean::class.java
                    )
                    // Any code other than 200 is left with no visible reaction beyond that log
                    // line.
                    if (bean.code == 200) {
                        DownloadCurrentActivity.launch(this@CourseDetailActivity,bean.data.pptDownload,bean.data.mainName,bean.data.mainImg)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // A network failure shows its message as a toast.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                toast(t.message)
            }
        })
    }


    override fun onBackPressed() {
        super.onBackPressed()
    }

    public override fun onPause() {
        super.onPause()
    }

    /**
     * The overload without an id starts the screen with no "pptId" extra.
     */
    companion object {
        @JvmStatic
        fun launch(context: Context, pptId: String) {
            val intent = Intent(context, CourseDetailActivity::class.java).apply { this.putExtra("pptId", pptId) }
            context.startActivity(intent)
        }
        fun launch(context: Context) {
            val intent = Intent(context, CourseDetailActivity::class.java)
            context.startActivity(intent)
        }
    }
    // 查询是否可直接下载，否则引导购买
    private fun getContentWhiteOne(pptId: String, pptPrice: String) {
        // Asks the server whether this user may download the item. If so it downloads; otherwise
        // it offers single purchase or VIP, depending on remote config.
        val retrofit: Retrofit = Retrofit.Builder().baseUrl(Constant.XyUrl).build()
        val api = retrofit.create(
            APi::class.java
        )
        val hashMap = HashMap<String, String>()
        // pptId
        hashMap["pptId"] = pptId
        // 用户id
        hashMap["userId"] = SP.mUserId!!
        val json = Gson().toJson(hashMap)
        val params = SignUtils.addSign(timestamp, json)
        val call = api.getContentWhiteOne(
            params,
            timestamp,
            Gson().toJson(hashMap)
                .toRequestBody("application/json;charset=utf-8".toMediaType())
        )
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    //原始JSON
                    val responseStr = response.body()!!.string()
                    // The cast is unchecked. data holds an encoded string that
                    // AndroidDes3Util.decode turns into the JSON parsed below.
                    val base: BaseModel<String> =
                        Gson().fromJson(responseStr, BaseModel::class.java) as BaseModel<String>
                    when (base.code) {
                        200 -> {
                            val de = AndroidDes3Util.decode(base.data)
                            loge("getContentWhiteOne:$de")
                            val data: PptDetailsInfo =
                                Gson().fromJson(de, PptDetailsInfo::class.java)

                            // Only an isTrue of "1" allows a direct download; null, empty or any
                            // other value takes the purchase path.
                            if (isNotNullAndEmpty(data.isTrue) && data.isTrue=="1"){
                                downloadPpt(pptId)
                            }else {
                                // Requires the remote config to be loaded already, since the !!
                                // throws otherwise. Only an isShowSinglePay of "1" offers the
                                // single-purchase dialog.
                                SP.mConfigResult!!.let{
                                    if (it.isShowSinglePay.equals("1")) {
                                        val buyPptDialog = BuyPptDialog()
                                        buyPptDialog.buyMember = {

                                            VipDetailActivity.launch(this@CourseDetailActivity)
                                        }
                                        buyPptDialog.tvBuyPpt = {
                                            SinglePaymentActivity.launch(
                                                this@CourseDetailActivity,
                                                data.pptId,
                                                data.pptName,
                                                data.pptPrice
                                            )
                                        }
                                        // The dialog shows the caller's price, while
                                        // SinglePaymentActivity receives the price from the
                                        // decoded reply.
                                        buyPptDialog.price = pptPrice
                                        buyPptDialog.show(supportFragmentManager, null)
                                    }else{
                                        VipDetailActivity.launch(this@CourseDetailActivity)
                                    }
                                }
                            }

                        }
                        // Here 401 comes from the parsed code, unlike orderPpt's substring check;
                        // the token is cleared before login opens.
                        401 -> {
                            SP.mToken = null
                            val intent = Intent(this@CourseDetailActivity, LoginActivity::class.java)
                            startActivity(intent)
                        }
                        else -> {
                            toast(base.msg)
                        }
                    }

                    // The reply is logged after every branch above has run.
                    loge("getContentWhiteOne:$responseStr")
                } catch (e: IOException) {
                    loge("getContentWhiteOne:$e")
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                loge("orderPpt:$t")
            }
        })
    }

    /**
     * Asks for privacy consent and stores the answer under the app's privacy key. After a decline,
     * the next tap shows the dialog again.
     */
    fun showDialogPrivcy3() {

        PrivacyDialog3(this, object : PrivacyDialog3.PrivacyListener3 {
            override fun onCancel() {
                SPUtils.put(this@CourseDetailActivity,SPKeys.getPrivacyKey(this@CourseDetailActivity),false)
            }

            override fun onAgreed() {
                SPUtils.put(this@CourseDetailActivity,SPKeys.getPrivacyKey(this@CourseDetailActivity),true)
                // Re-issues the tap on the download button once consent is stored as true, so the
                // click handler's checks continue without a second tap.
                findViewById<RelativeLayout>(R.id.rl_add).callOnClick()
            }

        }
        )
            .show()
    }

}
