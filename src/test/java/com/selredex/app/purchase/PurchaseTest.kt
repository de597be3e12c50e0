package com.selredex.app.purchase

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.selredex.app.R
import com.selredex.app.activity.download.BuyAndDownloadActivity
import com.selredex.app.activity.download.DownloadCurrentActivity
import com.selredex.app.activity.download.DownloadWordActivity
import com.selredex.app.activity.login.LoginActivity
import com.selredex.app.activity.ppt.BuyPptDialog
import com.selredex.app.activity.ppt.PptDetailActivity
import com.selredex.app.activity.vip.SinglePaymentActivity
import com.selredex.app.activity.vip.VipDetailActivity
import com.selredex.app.activity.vip.VipUpgradeDetailActivity
import com.selredex.app.testing.AppTest
import com.selredex.app.view.ConfigResult
import com.selredex.app.view.SP
import com.selredex.config.net.APi
import com.selredex.config.net.Constant
import com.selredex.config.util.SignUtils
import com.tencent.mmkv.MMKV
import com.xgr.easypay.EasyPay
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.Call
import retrofit2.Retrofit
import java.io.File
import java.time.Duration

class PurchaseTest : AppTest() {
    private val host by lazy { Robolectric.buildActivity(FragmentActivity::class.java).setup().get() }

    private inline fun <reified A : Activity> start(launch: (Activity) -> Unit): A {
        launch(host)
        return Robolectric.buildActivity(A::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    /** A user's tap, a moment after the last one (safe-click listeners drop taps within 500 ms). */
    private fun tap(v: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        v.performClick()
    }

    private fun started(act: Activity): String {
        var next: Intent? = null
        waitUntil { shadowOf(act).nextStartedActivity?.also { next = it } != null }
        return next!!.component!!.className
    }

    private fun toastSoon(text: String) = waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith(text) == true }

    private fun rows(rv: RecyclerView, n: Int): List<String> {
        waitUntil { rv.adapter?.itemCount == n }
        return (0 until n).map { i ->
            rv.scrollToPosition(i)
            waitUntil { rv.findViewHolderForAdapterPosition(i) != null }
            (rv.findViewHolderForAdapterPosition(i)!!.itemView as TextView).text.toString()
        }
    }

    /** A purchase of [pptId] confirmed on the server (order, payment, sync), as made on another device. */
    private fun serverBuy(pptId: String) {
        val api = Retrofit.Builder().baseUrl(Constant.XyUrl).build().create(APi::class.java)
        fun post(call: (String, RequestBody) -> Call<ResponseBody>, field: Pair<String, String>): JsonObject {
            val json = Gson().toJson(mapOf(field))
            val body = call(SignUtils.addSign("1", json), json.toRequestBody("application/json".toMediaType()))
            return JsonParser.parseString(body.execute().body()!!.string()).asJsonObject.getAsJsonObject("data")
        }
        val order = post({ s, b -> api.buyPPT(s, "1", SP.mToken, b) }, "pptId" to pptId)["orderId"].asString
        val trans = post({ s, b -> api.payWxPayment(s, "1", SP.mToken, b) }, "bizOrderId" to order)["transId"].asString
        post({ s, b -> api.syncTrans(s, "1", SP.mToken, b) }, "transId" to trans)
    }

    @Test
    fun pptDetailGatesInOrder() {
        SP.mConfigResult = ConfigResult().apply { isShowSinglePay = "1" }
        val act = start<PptDetailActivity> { PptDetailActivity.launch(it, "2102", "1") }
        waitUntil { act.findViewById<TextView>(R.id.mTextView01).text.contains("年终总结模板2") }
        val add = act.findViewById<View>(R.id.rl_add)
        // no privacy consent: the dialog; agreeing continues the same tap, which sends a guest to log in
        tap(add)
        val privacy = ShadowDialog.getLatestDialog() as AlertDialog
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(LoginActivity::class.java.name, started(act))
        login()
        // neither member, bought nor free, and the server's `one` refuses: single pay offered by the config
        tap(add)
        waitUntil { act.supportFragmentManager.fragments.any { it is BuyPptDialog } }
        val dialog = act.supportFragmentManager.fragments.first { it is BuyPptDialog }.requireView()
        dialog.findViewById<TextView>(R.id.buy_ppt).apply { assertTrue(text.contains("9.90")) }.performClick()
        assertEquals(SinglePaymentActivity::class.java.name, started(act))
        SP.mConfigResult = ConfigResult().apply { isShowSinglePay = "0" }
        tap(add)
        assertEquals(VipDetailActivity::class.java.name, started(act))
        // bought flag, membership, server purchase: each downloads
        MMKV.defaultMMKV().encode(SP.mUserId + "2102", true)
        tap(add)
        assertEquals(DownloadCurrentActivity::class.java.name, started(act))
        MMKV.defaultMMKV().clearAll()
        makeMember()
        tap(add)
        assertEquals(DownloadCurrentActivity::class.java.name, started(act))
        SP.mMember = false
        serverBuy("2102")
        tap(add)
        assertEquals(DownloadCurrentActivity::class.java.name, started(act))
        // a free template downloads for anyone logged in
        val free = start<PptDetailActivity> { PptDetailActivity.launch(it, "2101", "1") }
        waitUntil { free.findViewById<TextView>(R.id.mTextView01).text.isNotEmpty() }
        tap(free.findViewById(R.id.rl_add))
        assertEquals(DownloadCurrentActivity::class.java.name, started(free))
    }

    @Test
    fun downloadSavesTheServedBytesAndShares() {
        val url = server.baseUrl + "files/ppt2101.pptx"
        val act = start<DownloadCurrentActivity> { DownloadCurrentActivity.launch(it, url, "年终总结模板1", null) }
        val share = act.findViewById<View>(R.id.btn_share)
        waitUntil { share.isEnabled }
        assertEquals("年终总结模板1", act.findViewById<TextView>(R.id.tv_name).text)
        val served = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body!!.bytes()
        assertArrayEquals(served, File(act.filesDir, "downloads/年终总结模板1.pptx").readBytes())
        share.performClick()
        val send = shadowOf(act).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("com.selredex.app.fileprovider", send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.authority)
        // a Word file keeps the server's extension
        val word = start<DownloadWordActivity> { DownloadWordActivity.launch(it, server.baseUrl + "files/data5002.docx", "Word文档2", null, "docx") }
        waitUntil { word.findViewById<View>(R.id.btn_open).isEnabled }
        assertTrue(File(act.filesDir, "downloads/Word文档2.docx").length() > 0)
    }

    @Test
    fun singlePaymentStaysUnpaidUntilBillingPays() {
        login()
        val act = start<SinglePaymentActivity> { SinglePaymentActivity.launch(it, "2103", "年终总结模板3", "19.90") }
        assertEquals("19.90", act.findViewById<TextView>(R.id.tv_price_number1).text)
        assertEquals("年终总结模板3", act.findViewById<TextView>(R.id.tv_member_equity01).text)
        tap(act.findViewById(R.id.rl_wx_pay))
        toastSoon("支付失败")
        ShadowToast.reset()
        tap(act.findViewById(R.id.rl_alipay_pay))
        toastSoon("支付失败")
        assertNull(shadowOf(act).nextStartedActivity)
        assertFalse(MMKV.defaultMMKV().decodeBool(SP.mUserId + "2103"))
        EasyPay.paid = true
        tap(act.findViewById(R.id.rl_wx_pay))
        assertEquals(DownloadCurrentActivity::class.java.name, started(act))
        assertTrue(MMKV.defaultMMKV().decodeBool(SP.mUserId + "2103"))
        // bought before: straight to the download, no payment
        EasyPay.paid = false
        serverBuy("2102")
        val bought = start<SinglePaymentActivity> { SinglePaymentActivity.launch(it, "2102", "年终总结模板2", "9.90") }
        tap(bought.findViewById(R.id.rl_wx_pay))
        assertEquals(DownloadCurrentActivity::class.java.name, started(bought))
    }

    @Test
    fun vipPagesListTypesAndStayUnpaid() {
        login()
        val act = start<VipDetailActivity> { VipDetailActivity.launchWithDefaultSelect(it, 2, false) }
        assertEquals(8, rows(act.findViewById(R.id.rv_types), 8).size)
        assertEquals("年度会员", act.findViewById<TextView>(R.id.tv_member_equity01).text)
        assertEquals("89.90", act.findViewById<TextView>(R.id.tv_price_number1).text)
        tap(act.findViewById(R.id.rl_wx_pay))
        toastSoon("支付失败")
        ShadowToast.reset()
        tap(act.findViewById(R.id.rl_alipay_pay))
        toastSoon("支付失败")
        assertFalse(SP.mMember)
        val up = start<VipUpgradeDetailActivity> { VipUpgradeDetailActivity.launch(it) }
        assertEquals(listOf("月度SVIP", "季度SVIP", "年度SVIP", "永久SVIP"),
            rows(up.findViewById(R.id.rv_types), 4).map { it.substringBefore(' ') })
        assertEquals("月度SVIP", up.findViewById<TextView>(R.id.tv_member_equity01).text)
    }

    @Test
    fun boughtAndDownloadedAreListed() {
        login()
        serverBuy("2102")
        File(DownloadCurrentActivity.dir(host), "年终总结模板1.pptx").writeText("pptx")
        val act = start<BuyAndDownloadActivity> { it.startActivity(Intent(it, BuyAndDownloadActivity::class.java)) }
        val bought = act.findViewById<RecyclerView>(R.id.rv_bought)
        assertEquals(listOf("年终总结模板2"), rows(bought, 1))
        val files = act.findViewById<View>(R.id.fl_downloads) as android.view.ViewGroup
        assertEquals(listOf("年终总结模板1.pptx"), rows(files.getChildAt(0) as RecyclerView, 1))
        bought.getChildAt(0).performClick()
        assertEquals(PptDetailActivity::class.java.name, started(act))
    }
}
