/*
 * Runs the streamed AI result screens end to end. Each screen is opened with its input fields as
 * string extras and reads an event stream, either from server or from a local HttpServer built by
 * local, and the tests wait until the shown text ends with the completion marker. Every test
 * starts logged in, with sticky events cleared in signIn. Besides the text, the tests check that
 * SP.mElvoLiaFreeNumber rises by one per generation started, the copy, share, edit, search and
 * regenerate actions, the back confirmation while a stream is open, and the toast for an error
 * event.
 */
package com.selredex.app.ai

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.elvolia.AiCareerPlanningResultActivity
import com.elvolia.AiEssayResultActivity
import com.elvolia.AiResumeResultActivity
import com.elvolia.AiSpeechResultActivity
import com.elvolia.AiTeachingDesignResultActivity
import com.elvolia.AiThesisDefenseResultActivity
import com.elvolia.AiWorkReviewResultActivity
import com.elvolia.ElvoLiaResultActivity
import com.google.gson.Gson
import com.selredex.app.R
import com.selredex.app.activity.SearchActivity
import com.selredex.app.activity.ai.ElvoLiaEditActivity
import com.selredex.app.activity.ai.ElvoLiaHistoryInfo
import com.selredex.app.testing.AppTest
import com.selredex.app.view.SP
import com.selredex.common.util.SPUtils
import com.selredex.config.net.Constant
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The streamed AI result screens against the stand-in server, behind the free-use check (a logged-in user with uses left). */
class AiStreamTest : AppTest() {

    @Before
    fun signIn() {
        login()
        EventBus.getDefault().removeAllStickyEvents()
    }

    /**
     * Builds an explicit intent from host to the screen and puts each map entry in as a string
     * extra.
     */
    private fun <A : Activity> open(c: Class<A>, extras: Map<String, String>): A =
        open(c, Intent(host, c).apply { extras.forEach { (k, v) -> putExtra(k, v) } })
    /**
     * The shown text with markup already turned into spans; toString drops the spans.
     */
    private fun Activity.result() = findViewById<TextView>(R.id.tv_result).text.toString()
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    /**
     * Types the instruction straight into the dialog's content view, which must be the EditText
     * itself for the cast to hold, then confirms and idles so the click's work runs.
     */
    private fun Activity.regenerate(instruction: String) {
        tap(R.id.rl_regenerate)
        val d = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(d).view as EditText).setText(instruction)
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }
    /** A server on 127.0.0.1 that opens an event stream and hands it to [events]; Constant.XyUrl points at it. */
    private fun local(events: (HttpExchange) -> Unit): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            ex.responseHeaders.add("Content-Type", "text/event-stream")
            ex.sendResponseHeaders(200, 0)
            ex.responseBody.flush()
            events(ex)
            ex.close()
        }
        executor = Executors.newCachedThreadPool()
        start()
        Constant.XyUrl = "http://127.0.0.1:${address.port}/"
    }
    private val topic = mapOf("topic" to "西游记", "desc" to "面向小学生")
    private val speech = mapOf("language" to "中文", "occasion" to "毕业典礼", "keywords" to "感恩")
    /**
     * The empty experience checks that an optional field may be blank.
     */
    private val resume = mapOf("name" to "张三", "experience" to "", "position" to "产品经理")
    private val career = mapOf("educationBackground" to "本科", "workExperience" to "两年开发", "skills" to "Kotlin", "mbti" to "INTJ")

    @Test
    fun streamsThenCopiesSharesEditsSearchesAndRegenerates() {
        val a = open(ElvoLiaResultActivity::class.java, topic)
        // Waits until time is set, the value later saved with the history entry.
        waitUntil { a.time != null }
        val text = a.result()
        // The text itself is the failure message, so a failed check shows what was streamed.
        assertTrue(text, text.startsWith("西游记 · PPT大纲") && text.contains("面向小学生") && text.trim().endsWith("生成完成"))
        // No "#" is left and the TextView holds spans, so the headings were rendered rather than
        // shown as raw markup.
        assertFalse(text.contains("#"))
        assertTrue((a.findViewById<TextView>(R.id.tv_result).text as Spanned).getSpans(0, text.length, Any::class.java).isNotEmpty())
        assertEquals(1, SP.mElvoLiaFreeNumber)

        a.tap(R.id.rl_copy)
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        assertEquals(text.trim(), a.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())
        // By this point the history, a JSON array under AI_PPT_HISTORY_KEY, holds exactly one
        // entry: this generation's time and its trimmed text.
        val saved = Gson().fromJson(SPUtils.getString(a, ElvoLiaResultActivity.AI_PPT_HISTORY_KEY), Array<ElvoLiaHistoryInfo>::class.java)
        assertEquals(listOf(ElvoLiaHistoryInfo(a.time, text.trim())), saved.toList())

        a.tap(R.id.rl_share)
        // The chooser wraps a send intent whose EXTRA_STREAM is a FileProvider URI, and the file
        // holds the untrimmed shown text.
        val share = shadowOf(a).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.selredex.app.fileprovider", uri.authority)
        assertEquals(text, a.contentResolver.openInputStream(uri)!!.reader().readText())

        a.tap(R.id.rl_ppt_search)
        val search = shadowOf(a).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, search.component!!.className)
        assertEquals("西游记", search.getStringExtra("keyword"))

        // The edit screen starts with the trimmed text; saving finishes it, and after an idle the
        // result screen shows the edited text.
        a.tap(R.id.rl_edit)
        val e = open(ElvoLiaEditActivity::class.java, shadowOf(a).nextStartedActivity)
        val box = e.findViewById<EditText>(R.id.et_content)
        assertEquals(text.trim(), box.text.toString())
        box.setText("改写后的大纲")
        e.tap(R.id.tv_save)
        assertTrue(e.isFinishing)
        idle()
        assertEquals("改写后的大纲", a.result())

        // Two characters are under the three-character minimum, so only the toast appears and
        // nothing is sent.
        a.regenerate("短句")
        assertEquals("内容不能少于3个字", ShadowToast.getTextOfLatestToast())
        a.regenerate("更适合初中生")
        // the new stream replaces the earlier text
        waitUntil { a.result().contains("修改要求为：更适合初中生") && a.result().trim().endsWith("生成完成") }
        // Splitting on the marker gives two parts only if it occurs once: "A生成完成\n" splits into
        // "A" and "\n". If the new stream had been appended, the count would be three.
        assertEquals(2, a.result().split("生成完成").size)
        assertEquals(2, SP.mElvoLiaFreeNumber)
        // the edit reached only its own screen: a later one whose stream fails does not show it
        Constant.XyUrl = server.baseUrl + "gone/"
        assertFalse(open(ElvoLiaResultActivity::class.java, topic).result().contains("改写后的大纲"))
    }

    @Test
    fun eachScreenStreamsItsEndpointWithItsFields() {
        // contains("") is always true, so empty optional values such as the blank experience or
        // mbti pass the loop below; only the non-empty values are actually checked.
        listOf(
            // an optional field left empty (no experience, no MBTI) is accepted and left out
            Triple(AiResumeResultActivity::class.java, "简历生成", resume),
            Triple(AiCareerPlanningResultActivity::class.java, "职业规划生成", career + ("mbti" to "")),
            Triple(AiEssayResultActivity::class.java, "学生作文生成", mapOf("carrier" to "记叙文", "number" to "600", "phase" to "初中", "title" to "我的母亲")),
            Triple(AiWorkReviewResultActivity::class.java, "工作总结生成", mapOf("content" to "完成支付模块", "number" to "500", "position" to "工程师")),
            Triple(AiSpeechResultActivity::class.java, "演讲稿生成", speech),
            Triple(AiThesisDefenseResultActivity::class.java, "论文答辩生成", mapOf("language" to "英文", "major" to "计算机", "number" to "3000", "title" to "图像识别")),
            Triple(AiTeachingDesignResultActivity::class.java, "教案设计", mapOf("educationStage" to "小学", "subject" to "数学", "keywords" to "Kotlin的null安全")),
        ).forEach { (screen, title, extras) ->
            SP.mElvoLiaFreeNumber = 0
            val a = open(screen, extras)
            assertEquals(title, a.findViewById<TextView>(R.id.title).text.toString())
            waitUntil { a.result().trim().endsWith("生成完成") }
            val text = a.result()
            extras.values.forEach { assertTrue("${screen.simpleName}: $it in $text", text.contains(it)) }
            assertFalse(text.contains("#"))
            assertEquals(1, SP.mElvoLiaFreeNumber)
            // a regeneration replaces the earlier text
            a.regenerate("更详细一些")
            waitUntil { a.result().contains("更详细一些") && a.result().trim().endsWith("生成完成") }
            assertEquals(2, a.result().split("生成完成").size)
        }
    }

    @Test
    fun backWhileGeneratingAsksFirst() {
        val release = CountDownLatch(1)
        val dropped = CountDownLatch(1)
        // streams that stay open, sending a comment line now and then, until released or dropped by the app
        val held = local { ex ->
            try {
                while (!release.await(50, TimeUnit.MILLISECONDS)) ex.responseBody.apply { write(":\n".toByteArray()); flush() }
            } catch (e: IOException) {
                dropped.countDown()
            }
        }
        try {
            // each screen names its own tool
            SP.mElvoLiaFreeNumber = 0
            val speechScreen = open(AiSpeechResultActivity::class.java, speech)
            // The count rises when a stream starts, so each wait shows that screen's request
            // reached the held server.
            waitUntil { SP.mElvoLiaFreeNumber == 1 }
            val resumeScreen = open(AiResumeResultActivity::class.java, resume)
            waitUntil { SP.mElvoLiaFreeNumber == 2 }
            speechScreen.tap(R.id.back)
            assertEquals("正在生演讲稿中，确定要退出嘛？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
            resumeScreen.tap(R.id.back)
            assertEquals("正在生成简历中，确定要退出嘛？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
            // Built through a controller so that it can be destroyed later in the test.
            val screen = Robolectric.buildActivity(ElvoLiaResultActivity::class.java, Intent(host, ElvoLiaResultActivity::class.java).putExtra("topic", "西游记").putExtra("desc", "面向小学生")).setup()
            val a = screen.get()
            waitUntil { SP.mElvoLiaFreeNumber == 3 }
            a.tap(R.id.rl_copy)
            // Copy is refused while the stream is still open.
            assertEquals("正在生成中...", ShadowToast.getTextOfLatestToast())
            // Back is consumed by the screen, returning true, instead of closing it.
            assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
            a.tap(R.id.back)
            val d = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("正在生成PPT大纲中，确定要退出嘛？", shadowOf(d).message)
            // Only confirming the dialog finishes the screen; the dialog alone leaves it open.
            assertFalse(a.isFinishing)
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
            assertTrue(a.isFinishing)
            // leaving ends the stream
            screen.destroy()
            assertTrue(dropped.await(5, TimeUnit.SECONDS))
        } finally {
            // Releases any stream that is still held and stops the server even when a check
            // failed.
            release.countDown()
            held.stop(0)
        }
    }

    @Test
    fun aServerErrorIsShown() {
        // Sends a single data event with code -1 and an error text, then closes the stream.
        val failing = local { ex -> ex.responseBody.write("data: {\"code\":-1,\"error\":\"今日次数已用完\"}\n\n".toByteArray()) }
        try {
            listOf(
                ElvoLiaResultActivity::class.java to topic,
                AiThesisDefenseResultActivity::class.java to mapOf("language" to "英文", "major" to "计算机", "number" to "3000", "title" to "图像识别"),
                AiResumeResultActivity::class.java to resume,
                AiWorkReviewResultActivity::class.java to mapOf("content" to "完成支付模块", "number" to "500", "position" to "工程师"),
            ).forEach { (screen, extras) ->
                ShadowToast.reset()
                open(screen, extras)
                waitUntil { ShadowToast.getTextOfLatestToast() != null }
                assertEquals(screen.simpleName, "今日次数已用完", ShadowToast.getTextOfLatestToast())
            }
        } finally {
            failing.stop(0)
        }
    }

    @Test
    fun careerPlanRefusesATwoLetterInstructionAndRegeneratesWithThree() {
        val a = open(AiCareerPlanningResultActivity::class.java, career + ("educationBackground" to "本科/自动化"))
        waitUntil { a.time != null }
        // "ab" is under the three-character minimum; "更生动" meets it and starts a new stream.
        a.regenerate("ab")
        assertEquals("内容不能少于3个字", ShadowToast.getTextOfLatestToast())
        a.regenerate("更生动")
        waitUntil { a.result().contains("更生动") && a.result().trim().endsWith("生成完成") }
        // an education with a slash still gives a file to share
        a.tap(R.id.rl_share)
        val share = shadowOf(a).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The shared file must hold exactly the text shown after the regeneration.
        assertEquals(a.result(), a.contentResolver.openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!)!!.reader().readText())
    }
}
