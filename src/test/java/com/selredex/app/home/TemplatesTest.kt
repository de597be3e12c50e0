/*
 * Tests template browsing: a type list and a keyword search each open a PPT detail page, and the
 * Word page opens a details page whose download button passes privacy consent, login and
 * membership before starting DownloadWordActivity. tapRow waits until the adapter holds row i,
 * clicks it and returns the intent it started, which the tests check by class and extras. The Word
 * download test switches the base URL to an erroring path for one tap and then restores it.
 */
package com.selredex.app.home

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.selredex.app.R
import com.selredex.app.activity.SearchActivity
import com.selredex.app.activity.download.DownloadWordActivity
import com.selredex.app.activity.login.LoginActivity
import com.selredex.app.activity.ppt.ListPptActivity
import com.selredex.app.activity.ppt.PptDetailActivity
import com.selredex.app.activity.vip.VipDetailActivity
import com.selredex.app.activity.word.WordDetailActivity
import com.selredex.app.activity.word.WordFragment
import com.selredex.app.testing.AppTest
import com.selredex.common.param.SPKeys
import com.selredex.common.util.SPUtils
import com.selredex.config.net.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class TemplatesTest : AppTest() {
    private fun tapRow(act: Activity, rv: RecyclerView, i: Int): Intent {
        // Waits for more than i items, so row i exists in the adapter before its view holder is
        // looked up.
        waitUntil { (rv.adapter?.itemCount ?: 0) > i }
        rv.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        return shadowOf(act).nextStartedActivity
    }

    private fun Intent.cls() = component!!.className

    @Test
    fun typeListRowOpensDetail() {
        // Row 1 of type 22 must show the second template and open PptDetailActivity with pptId
        // "2202" and formType "1".
        val act = start<ListPptActivity> { ListPptActivity.launch(it, "22", "述职报告") }
        assertEquals("述职报告", act.findViewById<TextView>(R.id.home_title).text)
        val rv = act.findViewById<RecyclerView>(R.id.home_list)
        val detail = tapRow(act, rv, 1)
        assertEquals("述职报告模板2", rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.home_name).text)
        assertEquals(PptDetailActivity::class.java.name, detail.cls())
        assertEquals("2202" to "1", detail.getStringExtra("pptId") to detail.getStringExtra("formType"))
    }

    @Test
    fun searchByKeywordAndEmptyRefused() {
        val act = start<SearchActivity> { SearchActivity.launch(it, "营销") }
        // The first result for the keyword must open PptDetailActivity with pptId "4301".
        val detail = tapRow(act, act.findViewById(R.id.home_list), 0)
        assertEquals(PptDetailActivity::class.java.name, detail.cls())
        assertEquals("4301", detail.getStringExtra("pptId"))
        // A keyword of one space must be refused with the prompt toast, like empty input.
        act.findViewById<EditText>(R.id.home_keyword).setText(" ")
        act.findViewById<TextView>(R.id.home_search).performClick()
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun wordTemplateOpensDetailAndDownloads() {
        val page = WordFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        // WordFragment's root view is the RecyclerView, and row 1 must open WordDetailActivity.
        val row = tapRow(host, page.requireView() as RecyclerView, 1)
        assertEquals(WordDetailActivity::class.java.name, row.cls())
        // Id, price and name travel as String extras, and dataDesc must end with the image file
        // named after the id.
        assertEquals(listOf("5002", "4.90", "Word文档2"), listOf("dataId", "dataPrice", "dataName").map { row.getStringExtra(it) })
        assertTrue(row.getStringExtra("dataDesc")!!.endsWith("data5002.png"))
        // Consent, login and membership are set first, so the download taps meet no gate.
        SPUtils.put(host, SPKeys.getPrivacyKey(host), true)
        login()
        makeMember()
        val detail = open(WordDetailActivity::class.java, row)
        Constant.XyUrl = server.baseUrl + "files/x/"
        // The tap against the erroring URL comes first; the tap with the restored URL must start
        // DownloadWordActivity, whose saved file must be non-empty and named after the template.
        detail.binding.rlAdd.performClick()
        Constant.XyUrl = server.baseUrl
        detail.binding.rlAdd.performClick()
        waitUntil { shadowOf(detail).peekNextStartedActivity() != null }
        val dl = open(DownloadWordActivity::class.java, shadowOf(detail).nextStartedActivity)
        waitUntil { dl.file != null }
        assertEquals("Word文档2.docx", dl.file!!.name)
        assertTrue(dl.file!!.length() > 0)
    }

    @Test
    fun wordDetailGatesInOrder() {
        // Each call starts a new WordDetailActivity for id 5003 at the given price.
        fun open(price: String) = start<WordDetailActivity> { WordDetailActivity.launch(it, null, "5003", price, "Word文档3", "") }
        fun tap(price: String): String {
            val act = open(price)
            act.binding.rlAdd.performClick()
            waitUntil { shadowOf(act).peekNextStartedActivity() != null }
            return shadowOf(act).nextStartedActivity.cls()
        }
        val first = open("4.90")
        first.binding.rlAdd.performClick()
        // Without consent the first tap starts nothing and shows the privacy dialog.
        assertNull(shadowOf(first).nextStartedActivity)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("consent continues the tap: login", LoginActivity::class.java.name, shadowOf(first).nextStartedActivity.cls())
        login()
        // A logged-in non-member is sent to VIP details at 4.90, while a price of 0.00 downloads
        // directly.
        assertEquals(VipDetailActivity::class.java.name, tap("4.90"))
        assertEquals("free", DownloadWordActivity::class.java.name, tap("0.00"))
    }
}
