/*
 * Robolectric tests of MainActivity against the app's test setup. One checks that the three tabs
 * start with only home visible, that the config loads and that the tab buttons switch fragments.
 * One checks that a login event refetches the user info and posts the sticky refresh. One checks
 * the generated ARouter group table.
 */
package com.selredex.app

import android.view.ViewGroup
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.routes.`ARouter$$Group$$app`
import com.elvolia.AiEssayActivity
import com.selredex.app.activity.download.DownloadLIstFragment
import com.selredex.app.data.MsgEvent
import com.selredex.app.data.event.EventConstant
import com.selredex.app.fragment.AiToolsFragment
import com.selredex.app.fragment.BaseHomeFragment
import com.selredex.app.fragment.MineFragment
import com.selredex.app.lly.MainActivity
import com.selredex.app.testing.AppTest
import com.selredex.app.view.SP
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MainActivityTest : AppTest() {
    @Before
    fun clearStickyEvents() = EventBus.getDefault().removeAllStickyEvents()

    /**
     * Returns the msg of the latest sticky MsgEvent, or null if there is none.
     */
    private fun sticky() = EventBus.getDefault().getStickyEvent(MsgEvent::class.java)?.msg

    @Test
    fun start_opensBothTabsAndLoadsTheConfig() {
        // setup runs the activity through create, start and resume, so onCreate's commitNow has
        // already run.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragments = activity.supportFragmentManager.fragments
        val home = fragments.filterIsInstance<BaseHomeFragment>().single()
        val mine = fragments.filterIsInstance<MineFragment>().single()
        assertTrue(home.isVisible)
        assertTrue(mine.isHidden)
        val ai = fragments.filterIsInstance<AiToolsFragment>().single()
        assertTrue(ai.isHidden)
        // The config arrives through an asynchronous callback, so the test waits instead of
        // asserting at once.
        waitUntil { SP.mConfigResult != null }
        // Without a token, getUserInfo returns early and storeUserInfo never posts.
        assertNull("no user info is asked for without a token", sticky())

        activity.binding.tabMine.performClick()
        // The tab switch uses commit, so idle runs the pending transaction before the checks.
        idle()
        assertTrue(mine.isVisible)
        assertTrue(home.isHidden)
        // The signed-out profile shows this login label.
        assertEquals("点击登录/注册", mine.binding.name.text.toString())

        activity.binding.tabAi.performClick()
        idle()
        assertTrue(ai.isVisible && mine.isHidden)
        (ai.view as ViewGroup).getChildAt(0).performClick()
        assertEquals(AiEssayActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun loginEvent_loadsTheUserInfoAndTellsTheProfile() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        login()
        // Emptying the info first makes the final assertion prove it was refilled from the server
        // reply.
        SP.mUserInfo = null
        EventBus.getDefault().post(MsgEvent(EventConstant.LOGIN_SUCCESS_SMS))
        // storeUserInfo is the only shown code that posts REFRESH_USER_INFO.
        waitUntil { sticky() == EventConstant.REFRESH_USER_INFO }
        assertFalse("the server's user info says not a member", SP.mMember)
        assertEquals(SP.mUserId, SP.mUserInfo!!.userId)
    }

    @Test
    fun routeTableNamesTheLauncherAndTheDownloadList() {
        // The generated group class fills the map from route path to RouteMeta.
        val atlas = HashMap<String, RouteMeta>().also { `ARouter$$Group$$app`().loadInto(it) }
        assertEquals(MainActivity::class.java, atlas["/app/MainActivityJava"]!!.destination)
        // The download list route points at a fragment class, not an activity.
        assertEquals(DownloadLIstFragment::class.java, atlas["/app/DownloadLIstActivity"]!!.destination)
    }
}
