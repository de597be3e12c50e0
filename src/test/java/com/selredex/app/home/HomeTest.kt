/*
 * Tests the main home screen: the tab strip and the pager stay in step, the category grid places
 * header rows at fixed positions with full-width spans, and an upsell dialog appears after a delay
 * only for a logged-in member who is not SVIP. mainHome builds MainActivity and finds its
 * BaseHomeFragment. upsell hosts BaseHomeFragment alone in a plain FragmentActivity, advances the
 * main looper 2.7 seconds, then looks for an AddVIpDialog fragment. Started intents are checked by
 * class name and extras.
 */
package com.selredex.app.home

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvolia.AddVIpDialog
import com.selredex.app.R
import com.selredex.app.activity.SearchActivity
import com.selredex.app.activity.home.CategoryAdapter
import com.selredex.app.activity.home.HomeFragmentV2
import com.selredex.app.activity.ppt.ListPptActivity
import com.selredex.app.activity.vip.VipUpgradeDetailActivity
import com.selredex.app.activity.word.ExclFragment
import com.selredex.app.fragment.BaseHomeFragment
import com.selredex.app.lly.MainActivity
import com.selredex.app.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class HomeTest : AppTest() {
    private fun mainHome(): Pair<MainActivity, BaseHomeFragment> {
        val act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // first() throws if MainActivity holds no BaseHomeFragment.
        return act to act.supportFragmentManager.fragments.filterIsInstance<BaseHomeFragment>().first()
    }

    /**
     * Throws when no view holder is bound at position i, so callers wait for data before reading
     * rows.
     */
    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView

    @Test
    fun tabsAndPagerFollowEachOther() {
        val (_, home) = mainHome()
        val tabs = home.binding.rvDataTab
        // Each tab row view is itself the TextView holding the tab title.
        assertEquals(listOf("PPT模板", "Word模板", "Excl模板"), (0..2).map { (tabs.row(it) as TextView).text })
        tabs.row(2).performClick()
        idle()
        // Clicking tab 2 must move the pager to page 2; moving the pager to page 1 must then leave
        // only tab 1 selected.
        assertEquals(2, home.binding.vpPager.currentItem)
        // ExclFragment's root view is the RecyclerView, and its first row must show the first
        // Excel item once loaded.
        val excel = home.childFragmentManager.fragments.filterIsInstance<ExclFragment>().single().requireView() as RecyclerView
        waitUntil { (excel.adapter?.itemCount ?: 0) > 0 }
        assertEquals("Excel表格1", excel.row(0).findViewById<TextView>(R.id.home_name).text)
        home.binding.vpPager.currentItem = 1
        idle()
        assertEquals(listOf(false, true, false), (0..2).map { tabs.row(it).isSelected })
    }

    @Test
    fun categoriesHeadersWithChildrenLastSevenFirst() {
        val (act, home) = mainHome()
        val page = home.childFragmentManager.fragments.filterIsInstance<HomeFragmentV2>().single()
        val rv = page.binding.rvCategories
        val adapter = rv.adapter as CategoryAdapter
        waitUntil { adapter.itemCount > 0 }
        // Server types: parents 工作总结/教育课件/商务策划 (parentId 1, typeSort 1-3), three children each; 全部 is the root.
        assertEquals(listOf("语文课件", "数学课件", "英语课件", "商务策划", "商业计划书", "产品发布", "营销策划",
            "工作总结", "年终总结", "述职报告", "工作计划", "教育课件"),
            (0 until adapter.itemCount).map { adapter.getItemAt(it).typeName })
        val lookup = (rv.layoutManager as GridLayoutManager).spanSizeLookup
        // Only positions 3, 7 and 11 take span size 4, and the same positions report isHeader, so
        // spans and header flags must agree.
        assertEquals(listOf(3, 7, 11), (0 until adapter.itemCount).filter { lookup.getSpanSize(it) == 4 })
        assertEquals(listOf(3, 7, 11), (0 until adapter.itemCount).filter { adapter.getItemAt(it).isHeader })
        idle()
        // A header row starts nothing, while the child row at 1 opens ListPptActivity with typeId
        // "32" and its type name.
        rv.row(3).performClick()
        assertNull(shadowOf(act).nextStartedActivity)
        rv.row(1).performClick()
        val list = shadowOf(act).nextStartedActivity
        assertEquals(ListPptActivity::class.java.name, list.component!!.className)
        assertEquals("32" to "数学课件", list.getStringExtra("typeId") to list.getStringExtra("typeName"))
        page.binding.llSousuo.performClick()
        assertEquals(SearchActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
    }

    /** BaseHomeFragment alone in a plain activity, after the upsell's delays. */
    private fun upsell(): Pair<FragmentActivity, AddVIpDialog?> {
        // In a plain FragmentActivity, BaseHomeFragment is the only code that can add the dialog.
        val act = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        act.supportFragmentManager.beginTransaction().add(android.R.id.content, BaseHomeFragment()).commitNow()
        // The clock is advanced 2.7 seconds so any delayed upsell has run before the fragment list
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2700))
        return act to act.supportFragmentManager.fragments.filterIsInstance<AddVIpDialog>().firstOrNull()
    }

    @Test
    fun svipUpsellForLoggedInNonSvipMember() {
        login()
        makeMember()
        val (act, dialog) = upsell()
        // The dialog must be showing, and its upgrade button must open VipUpgradeDetailActivity.
        assertTrue(dialog!!.dialog!!.isShowing)
        dialog.requireView().findViewById<View>(R.id.home_upgrade).performClick()
        assertEquals(VipUpgradeDetailActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        // leaving home (the launcher stopped) before the check runs cancels it
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop()
        // After the same 2.7 seconds the stopped MainActivity must hold no AddVIpDialog; it is
        // then destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2700))
        assertNull(main.get().supportFragmentManager.fragments.filterIsInstance<AddVIpDialog>().firstOrNull())
        main.destroy()
    }

    @Test
    fun svipUpsellNotForOthers() {
        // Each case builds a new host through upsell; the level passed to makeMember here is the
        // one the message labels SVIP.
        assertNull("logged out", upsell().second)
        login()
        assertNull("not a member", upsell().second)
        makeMember(4)
        assertNull("SVIP", upsell().second)
    }
}
