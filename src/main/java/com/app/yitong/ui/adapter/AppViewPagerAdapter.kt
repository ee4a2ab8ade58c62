/*
 * Serves a fixed, caller-supplied list of fragments to a ViewPager2. The page count is the list
 * size, and each position returns the stored fragment instance.
 */
package com.app.yitong.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * Describe: ViewPager2 Adapter
 */
class AppViewPagerAdapter(
    fragmentActivity: FragmentActivity,
    private val mFragments: List<Fragment>
) :
    FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount(): Int = mFragments.size

    override fun createFragment(position: Int): Fragment = mFragments[position]
}
