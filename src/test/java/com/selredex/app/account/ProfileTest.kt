/*
 * Checks the profile tab of MainActivity: which screen each header view and list row opens when
 * logged out and when logged in, plus the membership text in tvDate. openProfile clears any sticky
 * MsgEvent, builds MainActivity through its full start-up, switches to the mine tab and takes the
 * single MineFragment; every test must call it before ctl, act or mine are used, and close
 * destroys the activity after each test. reshow switches tabs away and back so the fragment
 * redraws from SP values changed in between. row taps the list item at an adapter position and
 * returns the intent it started.
 */
package com.selredex.app.account

import android.content.ClipboardManager
import android.content.Intent
import com.selredex.app.activity.CustomerServiceActivity
import com.selredex.app.activity.EnterpriseWechatActivity
import com.selredex.app.activity.download.BuyAndDownloadActivity
import com.selredex.app.activity.find.FindActivity
import com.selredex.app.activity.login.LoginActivity
import com.selredex.app.activity.login.SetVoiceActivity
import com.selredex.app.activity.login.UserInfoActivity
import com.selredex.app.activity.vip.VipDetailActivity
import com.selredex.app.activity.vip.VipUpgradeDetailActivity
import com.selredex.app.data.MsgEvent
import com.selredex.app.data.event.EventConstant
import com.selredex.app.fragment.MineFragment
import com.selredex.app.lly.MainActivity
import com.selredex.app.testing.AppTest
import com.selredex.app.view.SP
import com.selredex.common.user.activity.FeedbackActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.android.controller.ActivityController
import java.time.ZonedDateTime

class ProfileTest : AppTest() {
    /**
     * Set only by openProfile; close reads it after every test.
     */
    private lateinit var ctl: ActivityController<MainActivity>
    private lateinit var act: MainActivity
    private lateinit var mine: MineFragment

    private fun openProfile() {
        // Sticky events are delivered again to each new subscriber, so one left over from an
        // earlier test would otherwise update the new fragment.
        EventBus.getDefault().removeStickyEvent(MsgEvent::class.java)
        ctl = Robolectric.buildActivity(MainActivity::class.java).setup()
        act = ctl.get()
        act.binding.tabMine.performClick()
        idle()
        // single() fails unless the tab click added exactly one MineFragment.
        mine = act.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
    }

    @After
    fun close() {
        ctl.pause().stop().destroy()
    }

    private fun reshow() {
        // Idle after each tab click so the fragment transaction commits and the tab is shown
        // again.
        act.binding.tabHome.performClick(); idle()
        act.binding.tabMine.performClick(); idle()
    }

    /**
     * Intents started from the fragment are recorded on act, so the next started activity is read
     * there.
     */
    private fun next(v: android.view.View): Intent = v.performClick().let { shadowOf(act).nextStartedActivity }
    /**
     * findViewHolderForAdapterPosition returns null for positions that are not laid out, so rows
     * past the visible ones must be scrolled to first.
     */
    private fun row(i: Int): Intent = next(mine.binding.rvMine.findViewHolderForAdapterPosition(i)!!.itemView)
    private fun opened(v: android.view.View) = next(v).component!!.className
    private fun date() = mine.binding.tvDate.text.toString()

    @Test
    fun loggedOutRowsOpenTheirScreens() {
        openProfile()
        // Logged out, the header, data statistics and dress views all lead to the login screen,
        // and rows 0 to 9 each have their own target.
        assertEquals("点击登录/注册", mine.binding.name.text)
        assertEquals("开通永久会员", date())
        val login = LoginActivity::class.java.name
        assertEquals(login, opened(mine.binding.loginInfo))
        assertEquals(login, opened(mine.binding.rlDataSta))
        assertEquals(login, opened(mine.binding.rlDress))
        assertEquals(FindActivity::class.java.name, row(0).component!!.className)
        assertEquals(login, row(1).component!!.className)
        assertEquals(Intent.ACTION_VIEW, row(2).action)
        assertEquals(SetVoiceActivity::class.java.name, row(3).component!!.className)
        assertEquals("market://details?id=com.selredex.app", row(4).dataString)
        // With activity checking on, an intent that no installed app resolves throws instead of
        // being recorded, so the market row falls back to its toast; it is switched off again so
        // later rows record their intents.
        shadowOf(act.application).checkActivities(true) // no store app is installed here
        mine.binding.rvMine.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        assertEquals("未安装应用市场", ShadowToast.getTextOfLatestToast())
        shadowOf(act.application).checkActivities(false)
        assertEquals(CustomerServiceActivity::class.java.name, row(5).component!!.className)
        assertEquals("https://beian.miit.gov.cn/", row(6).dataString)
        assertEquals(FeedbackActivity::class.java.name, row(7).component!!.className)
        // Positions 8 and 9 are off-screen, so each is scrolled to and laid out before row() reads
        // its view holder.
        mine.binding.rvMine.scrollToPosition(8)
        idle()
        assertEquals(EnterpriseWechatActivity::class.java.name, row(8).component!!.className)
        mine.binding.rvMine.scrollToPosition(9)
        idle()
        // the designer id configured on the server, loaded at start
        val designer = open(EnterpriseWechatActivity::class.java, row(9))
        assertEquals(android.view.View.VISIBLE, designer.binding.llPptDesigner.visibility)
        assertEquals("点击复制设计师微信号:ppt_designer_01", designer.binding.saveWx.text.toString())
        designer.binding.saveWx.performClick()
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        assertEquals("ppt_designer_01", act.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun loggedInShowsUserAndMembershipThenLogsOut() {
        login()
        openProfile()
        // Waits for the sticky event that follows loading the user info at start, then idles so
        // the fragment applies it before the checks.
        waitUntil { EventBus.getDefault().getStickyEvent(MsgEvent::class.java) != null }
        idle()
        assertEquals(SP.mUserInfo!!.userNickname, mine.binding.name.text)
        assertEquals(UserInfoActivity::class.java.name, opened(mine.binding.loginInfo))
        assertEquals(UserInfoActivity::class.java.name, row(1).component!!.className)
        assertEquals(BuyAndDownloadActivity::class.java.name, opened(mine.binding.rlDataSta))
        assertEquals(VipDetailActivity::class.java.name, opened(mine.binding.rlDress))
        makeMember()
        reshow()
        assertEquals("已开通会员", date())
        assertEquals("月度会员", mine.binding.title3.text)
        assertEquals(VipUpgradeDetailActivity::class.java.name, opened(mine.binding.rlDress))
        // No reshow is needed here, because the dress row picks its target when it is clicked;
        // with makeMember(4) it leads to VipDetailActivity again.
        makeMember(4)
        assertEquals(VipDetailActivity::class.java.name, opened(mine.binding.rlDress))

        open(UserInfoActivity::class.java).binding.logout.performClick()
        reshow()
        assertEquals("点击登录/注册", mine.binding.name.text)
        assertEquals(LoginActivity::class.java.name, opened(mine.binding.loginInfo))
    }

    @Test
    fun expiryTextsFromMemberTimeThenMemberTimeStr() {
        openProfile()
        val day = 86_400_000L
        // Sets both expiry fields, redraws the tab and returns the shown text.
        fun case(time: String?, timeStr: String?): String {
            SP.mMemberTime = time; SP.mMemberTimeStr = timeStr
            reshow()
            return date()
        }
        // Two days before now, so an mMemberTime in milliseconds is already past.
        val past = "${System.currentTimeMillis() - 2 * day}"
        assertEquals("会员已到期", case(past, null))
        // An mMemberTime of the current moment still shows the not-expired text.
        assertEquals("开通永久会员", case("${System.currentTimeMillis()}", null))
        // An mMemberTime of "0" hands the decision to mMemberTimeStr; a zoned time an hour ago
        // counts as expired, a day ahead does not, and a date-only string shows the not-expired
        // text.
        assertEquals("会员已到期", case("0", ZonedDateTime.now().minusHours(1).toString()))
        assertEquals("开通永久会员", case(null, ZonedDateTime.now().plusDays(1).toString()))
        assertEquals("开通永久会员", case(null, "2020-01-01"))
        // The user info the start loads refreshes the shown profile through the sticky event.
        SP.mToken = "t"
        SP.mMemberTime = past
        EventBus.getDefault().postSticky(MsgEvent(EventConstant.REFRESH_USER_INFO))
        idle()
        assertEquals("会员已到期", date())
    }
}
