/*
 * ViewPager2 asks createFragment for each position when it needs it. Position 0 also updates
 * firstPage, so callers can reach the matches page in use. Any position from 5 up gives the
 * compare page.
 */
package com.ixdemex.mobiscore.ui.team

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/** The team screen's pages: 0 matches, 1 news, 2 standings, 3 videos, 4 players, 5 compare. */
class TeamPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    /** The matches page last made. */
    var firstPage = TeamMatchesPage()
        private set

    override fun getItemCount() = 6

    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> TeamMatchesPage().also { firstPage = it }
        1 -> TeamNewsPage()
        2 -> TeamStandingsPage()
        3 -> TeamVideosPage()
        4 -> TeamPlayersPage()
        else -> TeamComparePage()
    }
}
