/*
 * Drives the AI history list and the AI draft screens through Robolectric and checks what they
 * render, share, copy and store. Each test logs in, opens one screen with seeded history or intent
 * extras, clicks its controls, and reads back text views, started intents, the clipboard and
 * preferences. The two private helpers build the extras and read the copied text. The work review
 * test advances the main looper clock because its result only appears after a delay. The splash
 * test repoints the business URL at an erroring path to check that the last reply stays on screen.
 */
package com.selredex.app.aiforms

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.dalrezo.yp_ppt_sign.ui.activity.AiResumeResultActivity
import com.elvolia.AIWorkReviewResultActivity2
import com.elvolia.AiResumeResultActivity2
import com.google.gson.Gson
import com.selredex.app.R
import com.selredex.app.activity.SplashActivity2
import com.selredex.app.activity.ai.ElvoLiaHistoryActivity
import com.selredex.app.activity.ai.ElvoLiaHistoryInfo
import com.selredex.app.testing.AppTest
import com.selredex.common.util.SPUtils
import com.selredex.config.net.Constant
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class AiHistoryDraftsTest : AppTest() {

    /**
     * Int values use the Int overload of putExtra and every other value is cast to String, so a
     * value of any other type throws ClassCastException; "wordCount" to 300 goes in as an Int, the
     * names and positions as Strings.
     */
    private fun Intent.extras(vararg kv: Pair<String, Any>) = apply { kv.forEach { (k, v) -> if (v is Int) putExtra(k, v) else putExtra(k, v as String) } }
    /**
     * Reads the text of the first item of the primary clip; the double-bang throws when nothing
     * was copied, so a missing copy fails the test instead of comparing against null.
     */
    private fun clip(a: android.app.Activity) = a.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()

    @Test
    fun historyListsSharesAndClearsASingleEntry() {
        login()
        // History is seeded as the Gson JSON of a one-element list under the activity's own key
        // before it opens, so the list must show exactly one row.
        SPUtils.put(ApplicationProvider.getApplicationContext(), ElvoLiaHistoryActivity.AI_PPT_HISTORY_KEY, Gson().toJson(listOf(ElvoLiaHistoryInfo("2024-05-01 10:00:00", "西游记大纲"))))
        val a = open(ElvoLiaHistoryActivity::class.java)
        val rv = a.findViewById<RecyclerView>(R.id.mRecyclerView)
        waitUntil { rv.adapter?.itemCount == 1 }
        // Measuring and laying out by hand makes the RecyclerView attach a view for its first row;
        // without it getChildAt(0) could return null.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 1000)
        val row = rv.getChildAt(0)
        assertEquals("西游记大纲", row.findViewById<TextView>(R.id.tv_content).text.toString())
        assertEquals("2024-05-01 10:00:00", row.findViewById<TextView>(R.id.tv_time).text.toString())
        row.findViewById<View>(R.id.tv_fz).performClick()
        // The started intent wraps the real send intent in EXTRA_INTENT, and that intent's
        // EXTRA_STREAM uri is opened through the content resolver to prove the shared file holds
        // the entry text.
        val share = shadowOf(a).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("西游记大纲", a.contentResolver.openInputStream(uri)!!.reader().readText())
        a.tap(R.id.tv_clean)
        // Confirming the clear dialog must leave an empty string under the history key and finish
        // the activity; idle() lets the posted work run before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("", SPUtils.getString(a, ElvoLiaHistoryActivity.AI_PPT_HISTORY_KEY))
        assertTrue(a.isFinishing)
    }

    @Test
    fun resumeDraftsBuildFromExtrasRegenerateAndCopy() {
        login()
        val a = open(AiResumeResultActivity::class.java, Intent().extras("name" to "张三", "position" to "产品经理"))
        val text = a.text(R.id.tv_resume_content)
        // The built resume must contain both the name line and the template's job entry carrying
        // the position from the extras.
        assertTrue(text.contains("姓名: 张三") && text.contains("• XX公司 (2020年-至今)\n  职位: 产品经理"))
        // The text tap returns is compared with the copy confirmation, and the clipboard must then
        // hold the whole resume text unchanged.
        assertEquals("已复制到剪贴板", a.tap(R.id.btn_copy))
        assertEquals(text, clip(a))
        val b = open(AiResumeResultActivity2::class.java, Intent().extras("name" to "李四", "position" to "设计师", "experience" to "某公司设计三年"))
        // The experience extra must appear verbatim under the work history heading, followed by a
        // blank line.
        assertTrue(b.text(R.id.tv_resume_content).contains("【工作经历】\n某公司设计三年\n\n"))
        assertEquals("已重新生成", b.tap(R.id.btn_regenerate))
    }

    @Test
    fun workReviewDraftLoadsThenShowsTextOfAboutTheLengthAndSaves() {
        login()
        val a = open(AIWorkReviewResultActivity2::class.java,
            Intent().extras("position" to "工程师", "content" to "完成支付模块重构，优化了首页加载速度", "wordCount" to 300))
        // Right after opening only the loading view shows; the two-second looper advance is what
        // lets the result container appear.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.loading_container).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.result_container).visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.result_container).visibility)
        val text = a.text(R.id.tv_content)
        // With wordCount 300 the length must stay within 20 percent either way, 240 to 360
        // characters, and the text must open with the position from the extras.
        assertTrue(text.length in 240..360 && text.startsWith("作为一名工程师"))
        a.tap(R.id.btn_copy)
        assertEquals(text, clip(a))
        assertEquals("保存成功", a.tap(R.id.btn_save))
    }

    @Test
    fun splashTestSendsTheSignedBusinessRequestAndShowsTheReply() {
        login()
        val a = open(SplashActivity2::class.java)
        a.tap(R.id.tv_add)
        waitUntil { a.text(R.id.tv_add).contains("code") }
        assertTrue(a.text(R.id.tv_add).let { it.contains("\"code\":200") && it.contains("# 写一个西游记的PPT大纲") })
        // an error status with a text body: the screen stays, with the last reply shown
        val shown = a.text(R.id.tv_add)
        // Requests sent under files/x/ reach an erroring path, so after this tap the view must
        // still hold the text captured just before.
        Constant.XyUrl = server.baseUrl + "files/x/"
        a.tap(R.id.tv_add)
        reply()
        assertEquals(shown, a.text(R.id.tv_add))
    }
}
