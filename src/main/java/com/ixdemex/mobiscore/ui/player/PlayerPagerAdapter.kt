/*
 * FragmentStateAdapter asks createFragment for a new page per position, so getItemCount must match
 * the branches below.
 */
package com.ixdemex.mobiscore.ui.player

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/** The player screen's pages: 0 news, 1 videos, 2 profile. */
class PlayerPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    override fun getItemCount() = 3

    /**
     * Every position past 1 falls to the profile page.
     */
    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> PlayerNewsFragment()
        1 -> PlayerVideosFragment()
        else -> PlayerProfileFragment()
    }
}
