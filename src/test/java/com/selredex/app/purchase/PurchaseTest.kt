/*
 * Tests buying and downloading: the gates on the PPT detail page, saving and sharing a download,
 * single payment for one template, the VIP purchase pages, and the list of bought and downloaded
 * templates. Tests set the static paid flags on EasyPay or PayTask before a tap they expect to
 * succeed and reset EasyPay's afterwards, and they set SP.mConfigResult to choose whether single
 * pay is offered. Since results arrive asynchronously, the helpers poll with waitUntil for started
 * intents, toasts and bound rows. buy drives the single-payment page so later steps see a template
 * as bought.
 */
package com.selredex.app.purchase

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.selredex.app.R
import com.selredex.app.activity.download.BuyAndDownloadActivity
import com.selredex.app.activity.download.DownloadCurrentActivity
import com.selredex.app.activity.login.LoginActivity
import com.selredex.app.activity.ppt.BuyPptDialog
import com.selredex.app.activity.ppt.PptDetailActivity
import com.selredex.app.activity.vip.SinglePaymentActivity
import com.selredex.app.activity.vip.VipDetailActivity
import com.selredex.app.activity.vip.VipUpgradeDetailActivity
import com.selredex.app.testing.AppTest
import com.selredex.app.view.ConfigResult
import com.selredex.app.view.SP
import com.selredex.config.net.Constant
import com.tencent.mmkv.MMKV
import com.xgr.easypay.EasyPay
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

class PurchaseTest : AppTest() {
    private fun started(act: Activity): String {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so the first non-null one is kept in
        // next rather than read twice.
        waitUntil { shadowOf(act).nextStartedActivity?.also { next = it } != null }
        return next!!.component!!.className
    }

    /**
     * Matches on the prefix, so a toast with more text after it still passes.
     */
    private fun toastSoon(text: String) = waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith(text) == true }

    private fun rows(rv: RecyclerView, n: Int): List<String> {
        waitUntil { rv.adapter?.itemCount == n }
        return (0 until n).map { i ->
            rv.scrollToPosition(i)
            waitUntil { rv.findViewHolderForAdapterPosition(i) != null }
            (rv.findViewHolderForAdapterPosition(i)!!.itemView as TextView).text.toString()
        }
    }

    /** Buys [pptId] as a user does: the single-payment page's WeChat button, the billing stand-in set paid. */
    private fun buy(pptId: String, name: String) {
        // The price passed is always 9.90, whatever the template.
        val pay = start<SinglePaymentActivity> { SinglePaymentActivity.launch(it, pptId, name, "9.90") }
        EasyPay.paid = true
        tap(pay.findViewById(R.id.rl_wx_pay))
        assertEquals(DownloadCurrentActivity::class.java.name, started(pay))
        // Resetting paid after the tap makes later payments in the same test fail again unless set
        // anew.
        EasyPay.paid = false
    }

    @Test
    fun pptDetailGatesInOrder() {
        // isShowSinglePay "1" makes the buy dialog offer single pay; with "0" the same tap goes to
        // VIP details instead.
        SP.mConfigResult = ConfigResult().apply { isShowSinglePay = "1" }
        // details answered with an HTTP error: the page stays blank
        Constant.XyUrl = server.baseUrl + "files/x/"
        start<PptDetailActivity> { PptDetailActivity.launch(it, "2102", "1") }
        Constant.XyUrl = server.baseUrl
        val act = start<PptDetailActivity> { PptDetailActivity.launch(it, "2102", "1") }
        val desc = act.findViewById<TextView>(R.id.mTextView01)
        waitUntil { desc.text.contains("年终总结模板2") }
        assertTrue(desc.text.toString(), desc.text.contains("分类：年终总结"))
        // The price view shows the download label rather than an amount.
        assertEquals("立即下载", act.findViewById<TextView>(R.id.tv_price).text.toString())
        val add = act.findViewById<View>(R.id.rl_add)
        // no privacy consent: the dialog; agreeing continues the same tap, which sends a guest to log in
        tap(add)
        val privacy = ShadowDialog.getLatestDialog() as AlertDialog
        // The looper is idled one second before the dialog's positive button is pressed.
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
        // bought, free, then (another template) membership: each downloads
        buy("2102", "年终总结模板2")
        // Once buy has run for 2102, the same page's tap goes straight to download.
        tap(add)
        assertEquals(DownloadCurrentActivity::class.java.name, started(act))
        // a free template downloads for anyone logged in
        val free = start<PptDetailActivity> { PptDetailActivity.launch(it, "2101", "1") }
        waitUntil { free.findViewById<TextView>(R.id.mTextView01).text.isNotEmpty() }
        tap(free.findViewById(R.id.rl_add))
        assertEquals(DownloadCurrentActivity::class.java.name, started(free))
        val other = start<PptDetailActivity> { PptDetailActivity.launch(it, "2103", "1") }
        waitUntil { other.findViewById<TextView>(R.id.mTextView01).text.isNotEmpty() }
        // Membership is granted after the third page has loaded; its tap against the erroring URL
        // comes first, and the tap with the restored URL must then start the download.
        makeMember()
        Constant.XyUrl = server.baseUrl + "files/x/"
        tap(other.findViewById(R.id.rl_add))
        Constant.XyUrl = server.baseUrl
        tap(other.findViewById(R.id.rl_add))
        assertEquals(DownloadCurrentActivity::class.java.name, started(other))
    }

    @Test
    fun downloadSavesTheServedBytesAndShares() {
        val url = server.baseUrl + "files/ppt2101.pptx"
        val act = start<DownloadCurrentActivity> { DownloadCurrentActivity.launch(it, url, "年终总结模板1", null) }
        val share = act.findViewById<View>(R.id.btn_share)
        waitUntil { share.isEnabled }
        assertEquals("年终总结模板1", act.findViewById<TextView>(R.id.tv_name).text)
        // The expected bytes are fetched straight from the test server with a new OkHttpClient and
        // compared with the file saved under filesDir/downloads, named by title plus .pptx.
        val served = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body!!.bytes()
        assertArrayEquals(served, File(act.filesDir, "downloads/年终总结模板1.pptx").readBytes())
        share.performClick()
        val send = shadowOf(act).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The shared stream uri must come from the app's file provider authority.
        assertEquals("com.selredex.app.fileprovider", send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.authority)
        // a file the server does not hold fails and saves nothing
        val missing = start<DownloadCurrentActivity> { DownloadCurrentActivity.launch(it, server.baseUrl + "files/ppt9999.pptx", "不存在", null) }
        // Waits for the failure text in the state view; afterwards no file may exist for the
        // missing title.
        waitUntil { missing.findViewById<TextView>(R.id.tv_state).text == missing.getString(R.string.buy_failed) }
        assertFalse(File(act.filesDir, "downloads/不存在.pptx").exists())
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
        // The bought flag lives in MMKV under the user id joined to the template id, and must turn
        // true only after the paid tap.
        assertFalse(MMKV.defaultMMKV().decodeBool(SP.mUserId + "2103"))
        EasyPay.paid = true
        tap(act.findViewById(R.id.rl_wx_pay))
        assertEquals(DownloadCurrentActivity::class.java.name, started(act))
        assertTrue(MMKV.defaultMMKV().decodeBool(SP.mUserId + "2103"))
        // bought before: the server says so, straight to the download, no payment
        EasyPay.paid = false
        // A new page for the same template, with paid reset to false, must still start the
        // download.
        val bought = start<SinglePaymentActivity> { SinglePaymentActivity.launch(it, "2103", "年终总结模板3", "19.90") }
        tap(bought.findViewById(R.id.rl_alipay_pay))
        assertEquals(DownloadCurrentActivity::class.java.name, started(bought))
    }

    @Test
    fun vipPagesListTypesAndStayUnpaid() {
        login()
        val act = start<VipDetailActivity> { VipDetailActivity.launchWithDefaultSelect(it, 2, false) }
        // The page must list eight types and show the annual plan and its price 89.90 as selected.
        assertEquals(8, rows(act.findViewById(R.id.rv_types), 8).size)
        assertEquals("年度会员", act.findViewById<TextView>(R.id.tv_member_equity01).text)
        assertEquals("89.90", act.findViewById<TextView>(R.id.tv_price_number1).text)
        tap(act.findViewById(R.id.rl_wx_pay))
        toastSoon("支付失败")
        ShadowToast.reset()
        tap(act.findViewById(R.id.rl_alipay_pay))
        toastSoon("支付失败")
        assertFalse(SP.mMember)
        PayTask.paid = true
        tap(act.findViewById(R.id.rl_alipay_pay))
        // With PayTask.paid set the Alipay tap finishes the page, and SP must then record
        // membership with the annual plan's name.
        waitUntil { act.isFinishing }
        assertEquals(true to "年度会员", SP.mMember to SP.mMemberName)
        val up = start<VipUpgradeDetailActivity> { VipUpgradeDetailActivity.launch(it) }
        assertEquals(listOf("月度SVIP", "季度SVIP", "年度SVIP", "永久SVIP"),
            rows(up.findViewById(R.id.rv_types), 4).map { it.substringBefore(' ') })
        assertEquals("月度SVIP", up.findViewById<TextView>(R.id.tv_member_equity01).text)
    }

    @Test
    fun boughtAndDownloadedAreListed() {
        login()
        buy("2102", "年终总结模板2")
        // A file written directly into the downloads directory must be listed beside the bought
        // template.
        File(DownloadCurrentActivity.dir(host), "年终总结模板1.pptx").writeText("pptx")
        val act = start<BuyAndDownloadActivity> { it.startActivity(Intent(it, BuyAndDownloadActivity::class.java)) }
        val bought = act.findViewById<RecyclerView>(R.id.rv_bought)
        assertEquals(listOf("年终总结模板2"), rows(bought, 1))
        val files = act.findViewById<View>(R.id.fl_downloads) as android.view.ViewGroup
        assertEquals(listOf("年终总结模板1.pptx"), rows(files.getChildAt(0) as RecyclerView, 1))
        // Clicking the bought row must open PptDetailActivity.
        bought.getChildAt(0).performClick()
        assertEquals(PptDetailActivity::class.java.name, started(act))
    }
}
