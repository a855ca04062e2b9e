/*
 * Supplies the three tabs of a game's detail screen: a leaderboard, a timeline and a stats page,
 * each with its own title and icon. For each tab position, getItem creates a new fragment and
 * hands it, together with the game given to the constructor and dependencies taken from Injection,
 * to a matching presenter. Titles and icons are looked up per position from string and drawable
 * resources, and each lookup falls back to the leaderboard entry for an unknown position.
 */
package pt.talvenor.bravon.kit.ui.adapter.game

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views.games.game_scoring.detail.leaderboard.ScoringGameDetailLeaderBoardPresenter
import pt.talvenor.bravon.kit.ui.views.games.game_scoring.detail.leaderboard.ScoringGameDetailLeaderboardFragment
import pt.talvenor.bravon.kit.ui.views.games.game_scoring.detail.stats.ScoringGameDetailStatsFragment
import pt.talvenor.bravon.kit.ui.views.games.game_scoring.detail.stats.ScoringGameDetailStatsPresenter
import pt.talvenor.bravon.kit.ui.views.games.game_scoring.detail.timeline.ScoringGameDetailTimelineFragment
import pt.talvenor.bravon.kit.ui.views.games.game_scoring.detail.timeline.ScoringGameDetailTimelinePresenter
import pt.talvenor.tools.TabStrip.PagerSlidingTabStrip

class GameDetailPageAdapter(context: Context?, fm: FragmentManager, private val game: Game) : FragmentPagerAdapter(
    fm
), PagerSlidingTabStrip.IconTextTabProvider {

    private val context: Context? = context

    /**
     * Tab positions; getItem, getPageTitle and getPageIconResId all branch on these, and getCount
     * must stay equal to how many there are.
     */
    companion object {
        val PAGE_LEADERBOARD = 0
        val PAGE_TIMELINE = 1
        val PAGE_STATS = 2
    }

    /**
     * The presenter built in each branch is not kept by this adapter; only the fragment is
     * returned. The pager asks for a position's fragment only when it has none for that position
     * yet.
     */
    override fun getItem(position: Int): Fragment {
        when (position) {
            PAGE_LEADERBOARD -> {
                val fragment = ScoringGameDetailLeaderboardFragment.newInstance()

                ScoringGameDetailLeaderBoardPresenter(
                    fragment,
                    game,
                    Injection.provideLeaderBoardManager(context),
                    Injection.provideAuthTokenManager(context),
                    Injection.provideSchedulerProvider()
                )

                return fragment
            }
            PAGE_TIMELINE -> {
                val fragment = ScoringGameDetailTimelineFragment.newInstance()

                ScoringGameDetailTimelinePresenter(
                    fragment,
                    game,
                    Injection.provideGameEventManager(context),
                    Injection.provideSchedulerProvider()
                )

                return fragment
            }
            PAGE_STATS -> {
                val fragment = ScoringGameDetailStatsFragment.newInstance()

                ScoringGameDetailStatsPresenter(
                    fragment,
                    game,
                    Injection.provideGameStatsManager(context),
                    Injection.provideSchedulerProvider()
                )

                return fragment
            }
        }
        // Reached only for a position outside 0..2, which the pager does not request while
        // getCount returns 3.
        return Fragment()
    }

    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            // A null context yields an empty title rather than a crash.
            PAGE_LEADERBOARD -> context?.getString(R.string.leaderboard) ?: ""
            PAGE_TIMELINE -> context?.getString(R.string.timeline) ?: ""
            PAGE_STATS -> context?.getString(R.string.stats) ?: ""
            else -> context?.getString(R.string.leaderboard) ?: ""
        }
    }

    /**
     * Falls back to the leaderboard icon, mirroring getPageTitle.
     */
    override fun getPageIconResId(position: Int): Int {
        return when (position) {
            PAGE_LEADERBOARD -> R.drawable.ic_tab_leaderboard
            PAGE_TIMELINE -> R.drawable.ic_tab_timeline
            PAGE_STATS -> R.drawable.ic_tab_stats
            else -> R.drawable.ic_tab_leaderboard
        }
    }

    override fun getCount(): Int {
        return 3
    }
}
