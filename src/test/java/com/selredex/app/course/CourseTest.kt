/*
 * Tests the course area: the find home page with its banner images and course list, tiles gated by
 * login and membership, a lesson list that starts a video, and the course detail page whose
 * download button passes privacy consent, login and membership. Before each test Glide is rebuilt
 * with a URL loader that records every requested URL in asked and then fails the load, so tests
 * can check which images were asked for without any network. The home activity is built lazily
 * once per test and its first fragment is taken as the page under test. Started intents are
 * compared by component class name.
 */
package com.selredex.app.course

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.selredex.app.R
import com.selredex.app.activity.PPTVideoActivity01
import com.selredex.app.activity.PptVideoDetailsActivity
import com.selredex.app.activity.download.DownloadCurrentActivity
import com.selredex.app.activity.find.FindActivity
import com.selredex.app.activity.login.LoginActivity
import com.selredex.app.activity.vip.VipDetailActivity
import com.selredex.app.fragment.find.ps.PsHomeFragment
import com.selredex.app.testing.AppTest
import com.selredex.config.net.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowVideoView
import java.io.IOException
import java.io.InputStream
import java.time.Duration

class CourseTest : AppTest() {
    /**
     * Written from Glide's loader threads and read on the test thread, so every access
     * synchronizes on the list itself.
     */
    private val asked = mutableListOf<String>()

    /** Glide's URL loader is swapped for one that records the URL and fails, so no image is fetched. */
    @Before
    fun offlineGlide() {
        // tearDown drops the Glide singleton so that the following get builds a fresh registry in
        // which the replacement loader takes effect for this test.
        Glide.tearDown()
        Glide.get(ApplicationProvider.getApplicationContext()).registry.replace(GlideUrl::class.java, InputStream::class.java,
            object : ModelLoaderFactory<GlideUrl, InputStream> {
                override fun build(f: MultiModelLoaderFactory) = object : ModelLoader<GlideUrl, InputStream> {
                    override fun handles(m: GlideUrl) = true
                    // LoadData is keyed by the GlideUrl itself; the fetcher records the URL before
                    // failing with an IOException, and cleanup and cancel have nothing to release.
                    override fun buildLoadData(m: GlideUrl, w: Int, h: Int, o: Options) = ModelLoader.LoadData(m, object : DataFetcher<InputStream> {
                        override fun loadData(p: Priority, cb: DataFetcher.DataCallback<in InputStream>) {
                            synchronized(asked) { asked += m.toStringUrl() }
                            cb.onLoadFailed(IOException("offline"))
                        }
                        override fun cleanup() {}
                        override fun cancel() {}
                        override fun getDataClass() = InputStream::class.java
                        override fun getDataSource() = DataSource.REMOTE
                    })
                }
                override fun teardown() {}
            })
    }

    /**
     * Being lazy, FindActivity is set up only on the first use of home or page in a test, so a
     * login done earlier in that test is already in place.
     */
    private val home by lazy { Robolectric.buildActivity(FindActivity::class.java).setup().get() }
    /**
     * The cast fails if the activity's first fragment is not a PsHomeFragment.
     */
    private val page get() = home.supportFragmentManager.fragments[0] as PsHomeFragment
    private fun Intent.cls() = component!!.className

    @Test
    fun homeLoadsImagesAndCourseList() {
        // a page removed before its list arrives drops the list (taking it would crash the app)
        val main = Thread.currentThread()
        // The main thread's handler is swapped for one that collects throwables, then a second
        // PsHomeFragment is added and removed at once so its list request finishes after it is
        // gone; the collected list must stay empty.
        val handler = main.uncaughtExceptionHandler
        val crashes = mutableListOf<Throwable>()
        main.setUncaughtExceptionHandler { _, e -> crashes += e }
        val gone = PsHomeFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, gone).commitNow()
        host.supportFragmentManager.beginTransaction().remove(gone).commitNow()
        val rv = page.binding.mRecyclerView3
        // Waits until six course rows are bound and the first six banner URLs have all reached the
        // recording loader.
        waitUntil { (rv.adapter?.itemCount ?: 0) == 6 && synchronized(asked) { asked.containsAll(page.homeBgRUL.take(6)) } }
        // The handler is restored before the assertion so a failure cannot leave the collector
        // installed.
        main.uncaughtExceptionHandler = handler
        assertEquals(listOf<Throwable>(), crashes)
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val open = shadowOf(home).nextStartedActivity
        // The row at position 1 must open CourseDetailActivity with pptId "102".
        assertEquals(CourseDetailActivity::class.java.name to "102", open.cls() to open.getStringExtra("pptId"))
    }

    @Test
    fun tilesNeedLoginAndMembershipExceptShipin05() {
        val b = page.binding
        fun tap(v: View): Intent = v.performClick().let { shadowOf(home).nextStartedActivity }
        // llShipin05 opens its course even when logged out, while llShipin01 goes to login, then
        // to VIP details after login, and opens its course only after makeMember.
        val free = tap(b.llShipin05)
        assertEquals(PptVideoDetailsActivity::class.java.name to "PS从入门到精通.json", free.cls() to free.getStringExtra("type"))
        assertEquals(LoginActivity::class.java.name, tap(b.llShipin01).cls())
        login()
        assertEquals(VipDetailActivity::class.java.name, tap(b.llShipin01).cls())
        makeMember()
        assertEquals("PS肖像美容.json", tap(b.llShipin01).getStringExtra("type"))
    }

    @Test
    fun courseTileListsLessonsAndALessonPlays() {
        page.binding.llShipin05.performClick()
        // The intent the tile started is passed to open, so the details activity gets the same
        // extras, including the course json name in type.
        val act = open(PptVideoDetailsActivity::class.java, shadowOf(home).nextStartedActivity)
        assertEquals("PS从入门到精通", act.findViewById<TextView>(R.id.course_tv_title).text)
        val list = act.findViewById<ListView>(R.id.course_lv_lessons)
        assertTrue(list.adapter.count > 1)
        // Lesson 1 must start PPTVideoActivity01; opening it, the VideoView that is the content
        // view's first child must have picUrl plus the lesson id as its path and be in START
        // state.
        shadowOf(list).performItemClick(1)
        val lesson = shadowOf(act).nextStartedActivity
        assertEquals(PPTVideoActivity01::class.java.name, lesson.cls())
        val player = open(PPTVideoActivity01::class.java, lesson)
        val video = shadowOf(player.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as VideoView)
        assertEquals(Constant.picUrl + lesson.getStringExtra("id"), video.videoPath)
        assertEquals(ShadowVideoView.START, video.currentVideoState)
    }

    @Test
    fun detailRendersAndDownloadGoesPrivacyLoginMember() {
        // opened without an id, or the details answered with an HTTP error: the page stays blank
        start<CourseDetailActivity> { CourseDetailActivity.launch(it) }
        Constant.XyUrl_test = server.baseUrl + "files/x/"
        open(CourseDetailActivity::class.java, Intent().putExtra("pptId", "102"))
        Constant.XyUrl_test = server.baseUrl
        val act = open(CourseDetailActivity::class.java, Intent().putExtra("pptId", "102"))
        waitUntil { act.findViewById<TextView>(R.id.mTextView01).text.contains("本讲讲解职场PPT课程第2讲") }
        fun tap(): Intent? {
            // Each tap first advances the clock one second, so consecutive clicks on rl_add are
            // always a second apart.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
            act.findViewById<View>(R.id.rl_add).performClick()
            return shadowOf(act).nextStartedActivity
        }
        // With no consent the first tap starts nothing; the dialog's positive button must then
        // lead to LoginActivity.
        assertNull(tap())
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(LoginActivity::class.java.name, shadowOf(act).nextStartedActivity.cls())
        login()
        assertEquals(VipDetailActivity::class.java.name, tap()!!.cls())
        makeMember()
        Constant.XyUrl_test = server.baseUrl + "files/x/"
        // As a member, the tap against the erroring URL starts nothing, and the tap with the
        // restored URL also starts nothing at once, so the test polls until the download intent
        // appears carrying the course file URL.
        assertNull(tap())
        Constant.XyUrl_test = server.baseUrl
        assertNull(tap())
        waitUntil { shadowOf(act).peekNextStartedActivity() != null }
        val dl = shadowOf(act).nextStartedActivity
        assertEquals(DownloadCurrentActivity::class.java.name, dl.cls())
        assertEquals(server.baseUrl + "files/course102.pptx", dl.getStringExtra("url"))
    }
}
