/*
 * Supplies the three tabs of a game detail screen to a ViewPager: leads at position 0, leaderboard
 * at 1 and timeline at 2. Each tab has an icon and a localized title for PagerSlidingTabStrip.
 * getItem builds the fragment for a position and constructs its presenter from the game,
 * dependencies from Injection and a scheduler provider, and the adapter keeps no reference to it.
 * The companion constants drive the fragment, icon and title lookups, and getCount must agree with
 * them.
 */
package pt.talvenor.bravon.kit.ui.adapter

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views.games.game_crosselling.crosselling_detail.lead_list.LeadListFragment
import pt.talvenor.bravon.kit.ui.views.games.game_crosselling.crosselling_detail.lead_list.LeadListPresenter
import pt.talvenor.bravon.kit.ui.views.games.game_scoring.detail.leaderboard.ScoringGameDetailLeaderBoardPresenter
import pt.talvenor.bravon.kit.ui.views.games.game_scoring.detail.leaderboard.ScoringGameDetailLeaderboardFragment
import pt.talvenor.bravon.kit.ui.views.games.game_scoring.detail.timeline.ScoringGameDetailTimelineFragment
import pt.talvenor.bravon.kit.ui.views.games.game_scoring.detail.timeline.ScoringGameDetailTimelinePresenter
import pt.talvenor.tools.TabStrip.PagerSlidingTabStrip

class CrossellingGameDetailPageAdapter(private val context: Context?, fm: FragmentManager, private val game : Game, private val user: User) : FragmentPagerAdapter(fm) , PagerSlidingTabStrip.IconTextTabProvider {
    /**
     * Positions outside the three constants fall back to the leaderboard icon.
     */
    override fun getPageIconResId(position: Int): Int {
        when(position) {
            PAGE_LEADERBOARD -> {
                return R.drawable.ic_tab_leaderboard
            }

            PAGE_TIMELINE -> {
                return R.drawable.ic_tab_timeline
            }

            PAGE_LEADS -> {
                return R.drawable.ic_tab_lead
            }

            else -> {
                return R.drawable.ic_tab_leaderboard

            }
        }
    }

    /**
     * These constants set the tab order. They must cover 0 until getCount() with no gaps, or a tab
     * gets the fallback fragment, icon and title.
     */
    companion object {
        val PAGE_LEADS = 0
        val PAGE_LEADERBOARD = 1
        val PAGE_TIMELINE = 2
    }
    /**
     * FragmentPagerAdapter calls this only when it has no fragment stored for the position, so a
     * new presenter is built each time a fragment is created.
     */
    override fun getItem(position: Int): Fragment {
        if(position == PAGE_LEADERBOARD) {
            val fragment = ScoringGameDetailLeaderboardFragment.newInstance()
            ScoringGameDetailLeaderBoardPresenter(fragment, game,Injection.provideLeaderBoardManager(context),Injection.provideAuthTokenManager(context), Injection.provideSchedulerProvider())
            return fragment
        } else if(position == PAGE_TIMELINE) {
            val fragment = ScoringGameDetailTimelineFragment.newInstance()
            ScoringGameDetailTimelinePresenter(fragment, game,Injection.provideGameEventManager(context), Injection.provideSchedulerProvider())
            return fragment
        } else if(position == PAGE_LEADS) {
            val fragment = LeadListFragment.newInstance()
            // The leads presenter is the only one that receives the user.
            LeadListPresenter(fragment, game,user,Injection.provideLeadManager(context), Injection.provideSchedulerProvider())
            return fragment
        }
        // A position that matches none of the constants gets an empty Fragment.
        return Fragment()

    }

    /**
     * A null context gives an empty title instead of failing, and unknown positions use the
     * leaderboard title.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        when(position) {
            PAGE_LEADERBOARD -> {
                return context?.getString(R.string.leaderboard) ?: ""
            }

            PAGE_TIMELINE -> {
                return context?.getString(R.string.timeline) ?: ""
            }

            PAGE_LEADS -> {
                return context?.getString(R.string.leads) ?: ""
            }

            else -> {
                return context?.getString(R.string.leaderboard) ?: ""

            }
        }
    }
    /**
     * The count is fixed at three, one for each page constant.
     */
    override fun getCount(): Int {
        return 3
    }
}
