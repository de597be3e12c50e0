/*
 * Shows one PPT's name and price from the launching intent and lets the user pay for it with
 * WeChat or Alipay, then opens its download. Tapping a payment row calls orderPpt, which creates
 * an order on the server. If the server says the PPT is already bought, it goes straight to
 * downloadPpt; otherwise it passes the new order id to postWxPay or postAlipayPay. Those fetch
 * payment parameters, hand them to the payment SDK, and on success call downloadPpt, which decodes
 * the PPT details and launches DownloadCurrentActivity. Every signature the screen computes uses
 * the single timestamp captured when the activity is constructed.
 */
package com.selredex.app.activity.vip

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.lljjcoder.style.citylist.Toast.ToastUtils
import com.selredex.app.activity.CustomerServiceActivity
import com.selredex.app.activity.base.BaseActivity
import com.selredex.app.activity.download.DownloadCurrentActivity
import com.selredex.app.activity.login.LoginActivity
import com.selredex.app.databinding.ActivitySinglePaymentBinding
import com.selredex.app.info.PptBuyInfo
import com.selredex.app.info.PptDetailsInfo
import com.selredex.app.info.WxPayInfo
import com.selredex.app.view.SP
import com.selredex.app.view.SoundEffectManager
import com.selredex.app.view.extend.loge
import com.selredex.app.view.extend.toast
import com.selredex.config.Configs
import com.selredex.config.net.APi
import com.selredex.config.net.AndroidDes3Util
import com.selredex.config.net.Constant
import com.selredex.config.net.base.BaseModel
import com.selredex.config.util.SignUtils
import com.tencent.mmkv.MMKV
import com.xgr.easypay.EasyPay
import com.xgr.easypay.callback.IPayCallback
import com.xgr.wechatpay.wxpay.WXPay
import com.xgr.wechatpay.wxpay.WXPayInfoImpli
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * One instance handles one PPT; the three fields below are read once in initView and reused by
 * every request and callback.
 */
class SinglePaymentActivity : BaseActivity<ActivitySinglePaymentBinding>(ActivitySinglePaymentBinding::inflate) {

    /**
     * Stays null if the intent lacks "ppt_id", so the activity must be started through launch,
     * because the click handlers and payment callbacks dereference these fields with !!.
     */
    private var pptId: String? = null
    private var pptName: String? = null
    private var pptPrice: String? = null
    /**
     * Fixed when the activity object is built, not per request, so orderPpt, postWxPay and
     * downloadPpt all sign with the same value for the life of the screen.
     */
    val timestamp = System.currentTimeMillis().toString()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    companion object {
        private const val SINGLE = "2"
        private const val MEMBER = "1"

        private const val PAYMENT_WX = "PAYMENT_WX"
        private const val PAYMENT_ALIPAY = "PAYMENT_ALIPAY"
        /**
         * The extra keys here must match the ones initView reads back; the price is passed as a
         * display string and is later sent to the server unchanged.
         */
        fun launch(context: Context, pptId: String, pptName: String, pptPrice: String) {
            val intent = Intent(context, SinglePaymentActivity::class.java).apply {
                putExtra("ppt_id", pptId)
                putExtra("ppt_name", pptName)
                putExtra("ppt_price", pptPrice)
            }
            context.startActivity(intent)
        }
    }

    private fun initView() {
        pptId = intent.getStringExtra("ppt_id")
        pptName = intent.getStringExtra("ppt_name")
        pptPrice = intent.getStringExtra("ppt_price")
        binding.back.setOnClickListener {
            finish()
        }
        binding.tvKf.setOnClickListener {
            SoundEffectManager.playClick()
            startActivity(Intent(this,CustomerServiceActivity::class.java))
        }
        // The same price string shown here is sent as userPrice in the order and as amount in the
        // payment request, so no formatting is applied to it.
        binding.vipTopHy.tvPriceNumber1.text = pptPrice
        binding.vipTopHy.tvMemberEquity01.text = pptName
        binding.vipTopHy.rlWxPay.setOnClickListener {
            orderPpt( pptId!!,pptName!!,pptPrice!!,PAYMENT_WX )
        }
        binding.vipTopHy.rlAlipayPay.setOnClickListener {
            orderPpt( pptId!!,pptName!!,pptPrice!!,PAYMENT_ALIPAY)
        }
    }
    /**
     * Builds a fresh Retrofit with no converter, so the call returns a raw ResponseBody that is
     * matched as text before any parsing. The signature covers the Gson JSON of the map, and the
     * body re-serializes the same map, for example {"pptId":"p9","source":…,"userPrice":"9.9"}, so
     * both strings come out identical.
     */
    private fun orderPpt(pptId: String,pptName: String,userPrice: String,payment: String) {
        val retrofit = Retrofit.Builder()
            .baseUrl(Constant.XyUrl)
            .build()
        val pi = retrofit.create(APi::class.java)
        val map = HashMap<String, String>()
        map["pptId"] = pptId
        map["source"] = Configs.channelSC
        map["userPrice"] = userPrice
        val sign =
            SignUtils.addSign(timestamp, Gson().toJson(map))
        pi.buyPPT(sign, timestamp,
            SP.mToken,
            Gson().toJson(map).toRequestBody("application/json;charset=utf-8".toMediaType())
        ).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                try {
                    val string = response.body()!!.string()
                    // The session check is textual: any body containing ":401", such as
                    // "code":401, clears the token and opens login, and the return skips all
                    // further parsing.
                    if (string.contains(":401")) {
                        SP.mToken = null
                        startActivity(Intent(this@SinglePaymentActivity, LoginActivity::class.java))
                        return
                    }
                    val buy = Gson().fromJson(string, PptBuyInfo::class.java)
                    // This check runs before buy.data is read, so an already-bought PPT goes to
                    // download without needing an order id in the response.
                    if (string.contains("该PPT已经购买")){
                        downloadPpt(pptId)
                    }else{
                        // Only the two payment constants from the companion are handled; any other
                        // value creates the order and then does nothing more.
                        if (payment == PAYMENT_WX) {
                            val bizOrderId = buy.data.orderId
                            postWxPay(userPrice, pptName, bizOrderId)
                        }else if (payment == PAYMENT_ALIPAY) {
                            val bizOrderId = buy.data.orderId
                            postAlipayPay(userPrice, pptName, bizOrderId)
                        }
                    }

                    loge("orderPpt:${string}")
                } catch (e: IOException) {
                    loge("orderPpt:${e.toString()}")
                    e.printStackTrace()
                }
            }

            // A network failure is only logged; the user gets no message and can tap a payment row
            // again.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                loge("orderPpt:${t.toString()}")
            }
        })
    }
    /**
     * The "2" default applies only when amount is omitted; orderPpt always passes the PPT price.
     */
    private fun postWxPay(
        amount: String = "2",
        pptName: String,
        bizOrderId: String
    ) {
        val retrofit = Retrofit.Builder()
            .baseUrl(Constant.XyUrl)
            .build()
        val pi = retrofit.create(APi::class.java)
        val map = HashMap<String, String>()
        // Requires a logged-in user id; the account and the order id tie this payment to the order
        // created by orderPpt.
        map["account"] = SP.mUserId!!
        map["amount"] = amount
        map["bizOrderId"] = bizOrderId
        // The description is the PPT name with Configs.channel appended directly, with no
        // separator.
        map["desc"] = pptName + Configs.channel
        map["orderType"] = "2"
        map["source"] = Configs.channelSC
        map["payChannel"] = "WECHAT"
        map["channelSc"] = Configs.channelSC2
        map["versionCode"] = "534"
        val sign =
            SignUtils.addSign(timestamp, Gson().toJson(map))
        pi.payWxPayment(sign, timestamp,
            SP.mToken,
            Gson().toJson(map).toRequestBody("application/json;charset=utf-8".toMediaType())
        ).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                try {
                    val string = response.body()!!.string()
                    if (string.contains(":401")) {
                        SP.mToken = null
                        startActivity(Intent(this@SinglePaymentActivity, LoginActivity::class.java))
                        return
                    }
                    val wx = Gson().fromJson(string, WxPayInfo::class.java)
                    // The parsed response goes straight to the SDK; the same ":401" check as in
                    // orderPpt guards it first.
                    wxPay(wx)
                    loge("postPay:${string}")
                } catch (e: IOException) {
                    loge("postPay:${e.toString()}")
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                loge("postPay:${t.toString()}")
            }
        })
    }
    /**
     * Copies the server-signed fields one by one into the SDK's request object; packageValue is
     * the fixed value the WeChat app-pay API expects, not something the server returns.
     */
    private fun wxPay(data: WxPayInfo) {
        val data1 = data.data
        val instance = WXPay.getInstance()
        val wxPayInfo = WXPayInfoImpli()
        wxPayInfo.timestamp = data1.timestamp
        wxPayInfo.sign = data1.sign
        wxPayInfo.prepayId = data1.prepayid
        wxPayInfo.partnerid = data1.partnerid
        wxPayInfo.appid = data1.appId
        wxPayInfo.nonceStr = data1.noncestr
        wxPayInfo.packageValue = "Sign=WXPay"
        EasyPay.pay(instance, this, wxPayInfo, object : IPayCallback {
            override fun success() {
                // Download starts before the purchase flag is stored, and both use the activity's
                // pptId field rather than an argument.
                downloadPpt(pptId!!)
                val mmkv: MMKV? = getKv()
                // Marks the purchase locally under the user id and PPT id joined with no
                // separator, for example user "u1" and PPT "p9" give key "u1p9".
                mmkv?.encode("${SP.mUserId}${pptId}", true)
                ToastUtils.showShortToast(this@SinglePaymentActivity, "支付成功")
            }

            override fun failed(code: Int, msg: String?) {
                ToastUtils.showShortToast(this@SinglePaymentActivity, "支付失败$code  $msg")
            }

            override fun cancel() {
                ToastUtils.showShortToast(this@SinglePaymentActivity, "支付取消")
            }
        })
    }
    /**
     * Unlike the WeChat path, the request carries only the token header, and the order string for
     * the SDK is read from data.orderStr in the JSON reply.
     */
    private fun postAlipayPay(
        amount: String = "2",
        pptName: String,
        bizOrderId: String
    ) {
        val retrofit = Retrofit.Builder()
            .baseUrl(Constant.XyUrl)
            .build()
        val pi = retrofit.create(APi::class.java)
        val map = HashMap<String, String>()
        map["account"] = SP.mUserId!!
        map["amount"] = amount
        map["bizOrderId"] = bizOrderId
        map["desc"] = pptName + Configs.channel
        map["orderType"] = "2"
        map["payChannel"] = "ALIPAY"
        map["source"] = Configs.channelSC
        SignUtils.addSign(timestamp, Gson().toJson(map))
        pi.payAlipayPayment( SP.mToken,
            Gson().toJson(map).toRequestBody("application/json;charset=utf-8".toMediaType())
        ).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                try {
                    val string = response.body()!!.string()
                    val `object` = JSONObject(string)
                    val data = `object`.getJSONObject("data")
                    val orderStr :String= data.getString("orderStr")
                    // The order string is passed to the SDK unchanged; alipayPay moves the
                    // blocking payment onto a worker thread.
                    alipayPay(orderStr)
                } catch (e: IOException) {
                    ToastUtils.showLongToast(this@SinglePaymentActivity, e.toString())

                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                "postPay:${t.toString()}".toString()
            }
        })
    }
    /**
     * Tags the message that carries the Alipay result from the worker thread to mHandler.
     */
    private val SDK_PAY_FLAG = 1
    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    // The pay thread always puts the result map from payV2 in msg.obj, which makes
                    // this cast match what alipayPay sends.
                    val payResult = PayResult(msg.obj as Map<String?, String?>)
                    val resultInfo: String = payResult.getResult()
                    val resultStatus: String = payResult.getResultStatus()
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        toast("支付成功")
                        downloadPpt(pptId!!)
                    } else {
                        toast("支付失败")
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * 支付宝支付
     */
    fun alipayPay(orderStr:String) {
        // payV2 blocks until the user finishes in the Alipay flow, so it runs on a new thread and
        // its result returns to the main thread through mHandler.
        val runnable = Runnable {
            //支付宝支付
            val alipay = PayTask(this@SinglePaymentActivity)
            val result = alipay.payV2(orderStr, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        val payThread = Thread(runnable)
        payThread.start()
    }
    /**
     * Shared end point of every successful path: already bought, WeChat success and Alipay
     * success. It asks the server for the file details with a signed request.
     */
    private fun downloadPpt(pptId: String) {
        val retrofit = Retrofit.Builder()
            .baseUrl(Constant.XyUrl)
            .build()
        val pi = retrofit.create(APi::class.java)
        val map = HashMap<String, String>()
        map["pptId"] = pptId
        val sign =
            SignUtils.addSign(timestamp, Gson().toJson(map))
        pi.downloadPpt(
            sign,
            timestamp,
            SP.mToken,
            Gson().toJson(map).toRequestBody("application/json;charset=utf-8".toMediaType())
        ).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                try {
                    val string = response.body()!!.string()
                    Log.e("downloadPpt:", string.toString())
                    // The response envelope is parsed first; data holds an encoded payload that is
                    // decoded only when code is 200.
                    val baseModel = Gson().fromJson(string, BaseModel::class.java)
                    when (baseModel.code) {
                        200 -> {
                            // AndroidDes3Util.decode turns data back into plain JSON, which is
                            // then parsed into PptDetailsInfo for the download link, name and
                            // image.
                            val decode = AndroidDes3Util.decode(baseModel.data)
                            val detail =
                                Gson().fromJson(decode, PptDetailsInfo::class.java)
                            val pptDownload = detail.pptDownload
                            DownloadCurrentActivity.launch(
                                this@SinglePaymentActivity,
                                pptDownload,
                                detail.pptName,
                                detail.pptImg
                            )
                            // Finishing here removes the payment screen, so going back from the
                            // download screen does not return to it.
                            finish()
                        }
                        // Unlike the ":401" text check in the order and WeChat calls, this path
                        // reads the parsed code and also closes the payment screen.
                        401 -> {
                            SP.mToken = null
                            startActivity(
                                Intent(
                                    this@SinglePaymentActivity,
                                    LoginActivity::class.java
                                )
                            )
                            finish()
                        }
                        else -> {
                            // Any other code shows the server's message and keeps the screen open
                            // so the user can try again.
                            toast(baseModel.msg)
                        }
                    }
                    loge("downloadPpt${string}")
                } catch (e: IOException) {
                    loge("downloadPpt:${e.toString()}")
                    e.printStackTrace()
                }
            }

            // Only logged; a payment that succeeded but whose download request failed leaves the
            // user on this screen with no message.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                loge("downloadPpt:${t.toString()}")
            }
        })
    }
}
