/*
 * ViewPager2 adapter over a fixed list of fragments, hosted by either an activity or a fragment.
 * The list is stored at construction, and each position returns its stored fragment instance.
 */
package com.app.yitong.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * Describe: Fragment Adapter
 */
class MyFragmentPagerAdapter : FragmentStateAdapter {
    /**
     * Assigned by both constructors, and read for the page count and each page.
     */
    private var mFragments: List<Fragment>

    constructor(fragmentActivity: FragmentActivity, fragments: List<Fragment>) : super(
        fragmentActivity
    ) {
        mFragments = fragments
    }

    constructor(fragment: Fragment, fragments: List<Fragment>) : super(
        fragment
    ) {
        mFragments = fragments
    }

    override fun getItemCount(): Int = mFragments.size

    override fun createFragment(position: Int): Fragment = mFragments[position]
}
