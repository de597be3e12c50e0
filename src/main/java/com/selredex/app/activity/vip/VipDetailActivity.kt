/*
 * Loads member types through memberTypeList, keeps only the SVIP ids when "svip" is set, and
 * preselects the "index" extra. buy creates an order with buyMember, then requests a WeChat or
 * Alipay payment for it. On success paid confirms the transaction with syncTrans, refetches the
 * user and stores it through MainActivity.storeUserInfo, then finishes. select writes
 * adapter.selected and buy reads it, so the chosen row and the purchased type are always the same
 * entry of types.
 */
package com.selredex.app.activity.vip

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.selredex.app.R
import com.selredex.app.activity.base.BaseActivity
import com.selredex.app.activity.login.LoginActivity
import com.selredex.app.adapter.TextListAdapter
import com.selredex.app.databinding.BuyActivityVipBinding
import com.selredex.app.info.UserInfo
import com.selredex.app.info.WxPayInfo
import com.selredex.app.lly.MainActivity
import com.selredex.app.view.SP
import com.selredex.app.view.extend.toast
import com.selredex.config.Configs
import com.selredex.config.net.callApi
import com.selredex.config.net.str
import com.selredex.config.net.toBody
import com.selredex.config.util.SignUtils
import com.xgr.easypay.EasyPay
import com.xgr.easypay.callback.IPayCallback
import com.xgr.wechatpay.wxpay.WXPay
import com.xgr.wechatpay.wxpay.WXPayInfoImpli
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Member types to buy, one preselected; pays through WeChat or Alipay, then refreshes the membership. */
open class VipDetailActivity : BaseActivity<BuyActivityVipBinding>(BuyActivityVipBinding::inflate) {
    /**
     * One timestamp is made when the activity is created and reused for every signed call on this
     * screen, however long the user stays.
     */
    private val timestamp = System.currentTimeMillis().toString()
    /**
     * Replaced once the type list arrives; until then buy finds no entry and returns.
     */
    private var types = listOf<JsonObject>()
    /**
     * Created with no rows; a row tap passes its position to select.
     */
    private val adapter = TextListAdapter(listOf()) { select(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val svip = intent.getBooleanExtra("svip", false)
        binding.tvTitle.setText(if (svip) R.string.buy_svip else R.string.buy_vip)
        binding.back.setOnClickListener { finish() }
        binding.rvTypes.layoutManager = LinearLayoutManager(this)
        binding.rvTypes.adapter = adapter
        binding.payTop.rlWxPay.setOnClickListener { buy("WECHAT") }
        binding.payTop.rlAlipayPay.setOnClickListener { buy("ALIPAY") }
        launch {
            // Signed over an empty body, since this request sends none.
            val reply = callApi { memberTypeList(SignUtils.addSign(timestamp, ""), timestamp, SP.mToken) } ?: return@launch
            // SVIP types have the ids 20-23
            types = reply.getAsJsonArray("data").map { it.asJsonObject }
                .filter { !svip || it.str("memberId")?.toIntOrNull() in 20..23 }
            // Each label is name, two spaces, then ¥ and price, so "Gold" at "30" shows as "Gold
            // ¥30".
            adapter.items = types.map { "${it.str("memberName")}  ¥${it.str("memberPrice")}" }
            // coerceIn clamps the extra, so index 5 with three types selects 2 and -1 selects 0.
            // It is skipped when the list is empty, because coerceIn on the empty range 0..-1
            // throws.
            if (types.isNotEmpty()) select(intent.getIntExtra("index", 0).coerceIn(types.indices))
        }
    }

    /**
     * Redraws every row so the adapter can mark the new selection, then shows that type's name and
     * price in the payment header.
     */
    private fun select(index: Int) {
        adapter.selected = index
        adapter.notifyDataSetChanged()
        binding.payTop.tvMemberEquity01.text = types[index].str("memberName")
        binding.payTop.tvPriceNumber1.text = types[index].str("memberPrice")
    }

    private fun buy(payChannel: String) {
        // Nothing happens while no type is loaded or the selection is out of range.
        val type = types.getOrNull(adapter.selected) ?: return
        // Without a token the login screen opens instead, and no order is created.
        if (SP.mToken.isNullOrEmpty()) {
            startActivity(Intent(this, LoginActivity::class.java))
            return
        }
        // The same price string goes to the server as userPrice on the order and as amount on the
        // payment.
        val price = type.str("memberPrice")
        launch {
            // Reused below for the payment request body, which is signed the same way.
            var json = Gson().toJson(mapOf("memberId" to type.str("memberId"), "source" to Configs.channelSC, "userPrice" to price))
            // The order reply's data.orderId becomes bizOrderId of the payment request.
            val order = callApi { buyMember(SignUtils.addSign(timestamp, json), timestamp, SP.mToken, json.toBody()) } ?: return@launch
            json = Gson().toJson(mapOf("account" to SP.mUserId, "amount" to price,
                "bizOrderId" to order.getAsJsonObject("data").str("orderId"), "desc" to type.str("memberName") + Configs.channel,
                "orderType" to "1", "source" to Configs.channelSC, "payChannel" to payChannel, "channelSc" to Configs.channelSC2))
            // Any channel other than "WECHAT" takes the Alipay path; this screen only calls buy
            // with "WECHAT" or "ALIPAY".
            if (payChannel == "WECHAT") {
                val pay = callApi { payWxPayment(SignUtils.addSign(timestamp, json), timestamp, SP.mToken, json.toBody()) } ?: return@launch
                // The prepay reply's data supplies every field of WeChat's request, while
                // packageValue is the fixed "Sign=WXPay".
                val bean = Gson().fromJson(pay, WxPayInfo::class.java).data
                EasyPay.pay(WXPay.getInstance(), this@VipDetailActivity, WXPayInfoImpli().apply {
                    timestamp = bean.timestamp
                    sign = bean.sign
                    prepayId = bean.prepayid
                    partnerid = bean.partnerid
                    appid = bean.appId
                    nonceStr = bean.noncestr
                    packageValue = "Sign=WXPay"
                }, object : IPayCallback {
                    // The transId from this same prepay reply is what paid confirms with the
                    // server.
                    override fun success() = paid(bean.transId)
                    override fun failed(code: Int, msg: String?) = toast(getString(R.string.buy_pay_failed))
                    override fun cancel() = toast("支付取消")
                })
            } else {
                // Unlike the other calls, this one is sent without a timestamp or signature.
                val data = (callApi { payAlipayPayment(SP.mToken, json.toBody()) } ?: return@launch).getAsJsonObject("data")
                // payV2 blocks until the Alipay flow ends, so it runs on IO and the result is read
                // back on the main dispatcher.
                val result = withContext(Dispatchers.IO) { PayTask(this@VipDetailActivity).payV2(data.str("orderStr"), true) }
                // Only "9000" counts as paid; a missing status reads as "" and shows the failure
                // toast.
                if (PayResult(result).resultStatus == "9000") paid(data.str("transId"))
                else toast(getString(R.string.buy_pay_failed))
            }
        }
    }

    /** A paid order: confirm it with the server, then store the new membership. */
    private fun paid(transId: String?) {
        // Both calls must succeed; a null reply leaves the stored membership unchanged and the
        // screen open.
        launch {
            val json = Gson().toJson(mapOf("transId" to transId, "source" to Configs.channelSC))
            // The reply is used only as a success check.
            callApi { syncTrans(SignUtils.addSign(timestamp, json), timestamp, SP.mToken, json.toBody()) } ?: return@launch
            val reply = callApi { userInfo(SignUtils.addSign(timestamp, ""), timestamp, SP.mToken, "1") } ?: return@launch
            // Stored through MainActivity's helper so the rest of the app sees the new membership.
            MainActivity.storeUserInfo(Gson().fromJson(reply.get("data"), UserInfo::class.java))
            toast("支付成功")
            finish()
        }
    }

    /**
     * launch sends no extras, so the page opens on index 0 with every type listed.
     */
    companion object {
        @JvmStatic
        fun launch(context: Context) = context.startActivity(Intent(context, VipDetailActivity::class.java))

        /** Opens the page with the type at [index] selected; [svip] lists only the SVIP types. */
        @JvmStatic
        fun launchWithDefaultSelect(activity: Activity, index: Int, svip: Boolean) = activity.startActivity(
            Intent(activity, VipDetailActivity::class.java).putExtra("index", index).putExtra("svip", svip))
    }
}
