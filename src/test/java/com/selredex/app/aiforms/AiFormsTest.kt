/*
 * Tests the AI input forms that come before the result screens: the free-use gate, each form's
 * validation toasts in order, option highlighting, live word counters and the string extras handed
 * to the result screen. The top-level helpers work on any Activity; tap clicks, runs the main
 * looper and returns the latest toast, and started pops the next started intent and asserts its
 * target class. Each test opens a form, fills fields with type, and taps btn_generate until it
 * starts the result screen, whose intent is then checked.
 */
package com.selredex.app.aiforms

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elvolia.AIWorkReviewActivity
import com.elvolia.AiCareerPlanningActivity
import com.elvolia.AiCareerPlanningResultActivity
import com.elvolia.AiEssayActivity
import com.elvolia.AiEssayResultActivity
import com.elvolia.AiInputActivity
import com.elvolia.AiResumeFormActivity
import com.elvolia.AiResumeResultActivity
import com.elvolia.AiSpeechResultActivity
import com.elvolia.AiWorkReviewResultActivity
import com.selredex.app.R
import com.selredex.app.activity.ai.ElvoLiaHistoryActivity
import com.selredex.app.activity.login.LoginActivity
import com.selredex.app.activity.vip.VipDetailActivity
import com.selredex.app.activity.vip.VipUpgradeDetailActivity
import com.selredex.app.fragment.AiToolsFragment
import com.selredex.app.lly.MainActivity
import com.selredex.app.testing.AppTest
import com.selredex.app.view.SP
import com.selredex.config.Configs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

fun Activity.type(id: Int, s: String) = findViewById<TextView>(id).setText(s)
fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
/**
 * Returns the latest toast even when this click raised none, so a click that only starts a screen
 * may return an older text.
 */
fun Activity.tap(id: Int): String? {
    findViewById<View>(id).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    return ShadowToast.getTextOfLatestToast()
}
/**
 * If nothing was started, the !! on a null intent throws and the test fails.
 */
fun Activity.started(c: Class<*>): Intent = shadowOf(this).nextStartedActivity.also { assertEquals(c.name, it.component!!.className) }

class AiFormsTest : AppTest() {

    @Test
    fun freeUseGateStopsLoggedOutAndUsersPastTheLimit() {
        val a = open(AiEssayActivity::class.java)
        a.tap(R.id.btn_generate)
        a.started(LoginActivity::class.java)
        login()
        SP.mElvoLiaFreeNumber = Configs.elvoLiaFreeNumber + 1
        assertEquals("免费次数已用尽，请升级超级会员", a.tap(R.id.btn_generate))
        a.started(VipDetailActivity::class.java)
        makeMember()
        a.tap(R.id.btn_generate)
        a.started(VipUpgradeDetailActivity::class.java)
        makeMember(4)
        assertEquals("请输入作文字数", a.tap(R.id.btn_generate))
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun essayHighlightsOptionsValidatesAndHandsOnExtras() {
        login()
        val a = open(AiEssayActivity::class.java)
        val red = a.getColor(android.R.color.holo_red_light)
        // Custom education is highlighted red by default; picking junior moves the red to it and
        // keeps the custom input hidden.
        assertEquals(red, a.findViewById<TextView>(R.id.tv_custom_edu).currentTextColor)
        a.tap(R.id.tv_junior)
        assertEquals(red, a.findViewById<TextView>(R.id.tv_junior).currentTextColor)
        assertEquals(a.getColor(R.color.text_primary), a.findViewById<TextView>(R.id.tv_custom_edu).currentTextColor)
        assertEquals(View.GONE, a.findViewById<View>(R.id.et_custom_edu).visibility)
        // Validation order: word count empty, not a number, outside 1 to 2000, so 2001 fails, then
        // title, style, the custom style text and the custom education text.
        assertEquals("请输入作文字数", a.tap(R.id.btn_generate))
        a.type(R.id.et_word_count, "abc")
        assertEquals("请输入有效的字数", a.tap(R.id.btn_generate))
        a.type(R.id.et_word_count, "2001")
        assertEquals("字数需要在1-2000之间", a.tap(R.id.btn_generate))
        a.type(R.id.et_word_count, "800")
        assertEquals("请输入作文题目", a.tap(R.id.btn_generate))
        a.type(R.id.et_essay_title, "春天")
        assertEquals("请选择作文体裁", a.tap(R.id.btn_generate))
        a.tap(R.id.tv_custom_style)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.et_custom_style).visibility)
        assertEquals("请输入自定义作文体裁", a.tap(R.id.btn_generate))
        a.tap(R.id.tv_custom_edu)
        assertEquals("请输入自定义教育阶段", a.tap(R.id.btn_generate))
        a.type(R.id.et_custom_edu, "高三")
        a.type(R.id.et_custom_style, "诗歌")
        a.tap(R.id.btn_generate)
        val i = a.started(AiEssayResultActivity::class.java)
        // The custom texts typed by the user are passed on in place of preset options.
        assertEquals(listOf("诗歌", "800", "高三", "春天"), listOf("carrier", "number", "phase", "title").map { i.getStringExtra(it) })
    }

    @Test
    fun careerPlanningCountsRequiresAndHandsOnExtras() {
        login()
        val a = open(AiCareerPlanningActivity::class.java)
        assertEquals("请输入教育背景", a.tap(R.id.btn_generate))
        a.type(R.id.et_education_background, "本科 计算机")
        // The counter counts characters including the space: 本, 科, space, 计, 算, 机 makes 6.
        assertEquals("字数 6", a.text(R.id.tv_education_word_count))
        assertEquals("请输入工作经验", a.tap(R.id.btn_generate))
        a.type(R.id.et_work_experience, "三年开发")
        assertEquals("请输入个人技能", a.tap(R.id.btn_generate))
        a.type(R.id.et_skills, "Java")
        a.tap(R.id.btn_generate)
        val i = a.started(AiCareerPlanningResultActivity::class.java)
        // MBTI is left blank and is passed as an empty string rather than omitted.
        assertEquals(listOf("本科 计算机", "三年开发", "Java", ""),
            listOf("educationBackground", "workExperience", "skills", "mbti").map { i.getStringExtra(it) })
    }

    @Test
    fun workReviewCountersClearHistoryAndValidation() {
        login()
        val a = open(AIWorkReviewActivity::class.java)
        a.type(R.id.et_position, "工程师")
        a.type(R.id.et_work_content, "写代码，修缺陷")
        // "工程师" is 3 characters, and "写代码，修缺陷" is 7 because the full-width comma counts too.
        assertEquals("字数 3", a.text(R.id.tv_position_word_count))
        assertEquals("字数 7", a.text(R.id.tv_content_word_count))
        // Each clear button empties its field and resets its counter to 0.
        a.tap(R.id.ll_clear_position)
        a.tap(R.id.ll_clear_content)
        assertEquals("" to "字数 0", a.text(R.id.et_work_content) to a.text(R.id.tv_content_word_count))
        assertEquals("" to "字数 0", a.text(R.id.et_position) to a.text(R.id.tv_position_word_count))
        a.tap(R.id.tv_history)
        assertEquals("work_review", a.started(ElvoLiaHistoryActivity::class.java).getStringExtra("type"))
        assertEquals("请输入职位", a.tap(R.id.btn_generate))
        a.type(R.id.et_position, "工程师")
        assertEquals("请输入工作内容", a.tap(R.id.btn_generate))
        a.type(R.id.et_work_content, "写代码")
        assertEquals("请输入结果字数", a.tap(R.id.btn_generate))
        a.type(R.id.et_result_word_count, "0")
        // "0" parses but must be greater than 0; "八百" does not parse as a number and gets the
        // invalid-count toast.
        assertEquals("字数必须大于0", a.tap(R.id.btn_generate))
        a.type(R.id.et_result_word_count, "八百")
        assertEquals("请输入有效的字数", a.tap(R.id.btn_generate))
        a.type(R.id.et_result_word_count, "800")
        a.tap(R.id.btn_generate)
        val i = a.started(AiWorkReviewResultActivity::class.java)
        assertEquals(listOf("work_review", "工程师", "写代码", "800"),
            listOf("type", "position", "content", "number").map { i.getStringExtra(it) })
    }

    @Test
    fun resumeFormRequiresNameAndPosition() {
        val a = open(AiResumeFormActivity::class.java)
        // As on the other forms, a logged-out user is sent to login before any field is checked.
        a.tap(R.id.btn_generate)
        a.started(LoginActivity::class.java)
        login()
        assertEquals("请输入姓名", a.tap(R.id.btn_generate))
        a.type(R.id.et_name, "张三")
        assertEquals("请输入目标职位", a.tap(R.id.btn_generate))
        a.type(R.id.et_position, "产品经理")
        a.type(R.id.et_experience, "两年产品")
        // Experience is optional, but its value is still passed on when filled in.
        a.tap(R.id.btn_generate)
        val i = a.started(AiResumeResultActivity::class.java)
        assertEquals(listOf("张三", "产品经理", "两年产品"), listOf("name", "position", "experience").map { i.getStringExtra(it) })
    }

    @Test
    fun formlessScreenOpensThroughTheInputScreenFromTheAiTab() {
        login()
        val main = open(MainActivity::class.java)
        main.binding.tabAi.performClick()
        val tools = main.supportFragmentManager.fragments.filterIsInstance<AiToolsFragment>().single().view as ViewGroup
        // The tools fragment's root is a ViewGroup whose sixth child opens the generic input
        // screen.
        tools.getChildAt(5).performClick()
        val a = open(AiInputActivity::class.java, main.started(AiInputActivity::class.java))
        // The input screen builds its fields in ll_fields in the order language, occasion,
        // keywords; leaving the third empty gives the keyword toast.
        val fields = a.findViewById<ViewGroup>(R.id.ll_fields)
        val values = listOf("中文", "毕业典礼", "感恩")
        (fields.getChildAt(0) as TextView).text = values[0]
        (fields.getChildAt(1) as TextView).text = values[1]
        assertEquals("请输入关键词", a.tap(R.id.btn_generate))
        (fields.getChildAt(2) as TextView).text = values[2]
        a.tap(R.id.btn_generate)
        val i = a.started(AiSpeechResultActivity::class.java)
        assertEquals(values, listOf("language", "occasion", "keywords").map { i.getStringExtra(it) })
        // Opening the result screen with the handed-on intent shows that each field value reaches
        // the streamed text.
        val r = open(AiSpeechResultActivity::class.java, i)
        waitUntil { r.text(R.id.tv_result).trim().endsWith("生成完成") }
        values.forEach { assertTrue(r.text(R.id.tv_result).contains(it)) }
    }
}
