// Stand-in for com.hjq.base (AndroidProject base library): a ViewPager adapter over a fragment's child fragments.
package com.hjq.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter as XFragmentPagerAdapter

open class FragmentPagerAdapter<F : Fragment>(fragment: Fragment) :
    XFragmentPagerAdapter(fragment.childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val fragments = ArrayList<F>()

    fun addFragment(fragment: F, title: CharSequence?) {
        fragments.add(fragment)
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
