/*
 * Provides the two tabs of a user performance screen: a wall feed at position 0 and user metrics
 * at position 1. Each fragment is created together with its presenter, using managers that
 * Injection supplies for the adapter's context. The same position split drives getItem, the tab
 * titles and the tab icons, which PagerSlidingTabStrip reads through IconTextTabProvider.
 */
package pt.talvenor.bravon.kit.ui.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.domain.entity.WallFilters
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views.performance.metrics.UserPerformanceMetricsFragment
import pt.talvenor.bravon.kit.ui.views.performance.metrics.UserPerformanceMetricsPresenter
import pt.talvenor.bravon.kit.ui.views.wall.WallFragment
import pt.talvenor.bravon.kit.ui.views.wall.WallPresenter
import pt.talvenor.tools.TabStrip.PagerSlidingTabStrip

class UserPerformancePageAdapter(private val context: Context?, fm: FragmentManager,
                                 private val user: User)
    : FragmentPagerAdapter(fm), PagerSlidingTabStrip.IconTextTabProvider {

    /**
     * FragmentPagerAdapter calls this only when no fragment exists yet for the position. So one
     * presenter is built per created fragment, taking the fragment as its first argument; the
     * adapter does not keep the presenter.
     */
    override fun getItem(position: Int): Fragment {
        when (position) {
            PAGE_WALL -> return WallFragment.newInstance().also {
                // Wall presenter shows WallFilters.ALL, with filters, the floating button, the
                // user creator and list pager snapping turned on.
                WallPresenter(it, WallFilters.ALL, false, showFilters = true,
                        showFloatButton = true, showUserCreator = true, showListPagerSnap = true,
                        wallEventManager = Injection.provideWallEventManager(context),
                        authTokenManager = Injection.provideAuthTokenManager(context),
                        badgeManager = Injection.provideBadgeManager(context),
                        mGameManager = Injection.provideGameManager(context),
                        mChatGroupManager = Injection.provideChatGroupManager(context),
                        mSurveyManager = Injection.provideSurveyManager(context),
                        schedulerProvider = Injection.provideSchedulerProvider())
            }
            PAGE_METRICS -> return UserPerformanceMetricsFragment.newInstance(user).also {
                UserPerformanceMetricsPresenter(it, user,
                        Injection.provideUserStatsManager(context),
                        Injection.provideAuthTokenManager(context),
                        Injection.provideRatingManager(context),
                        Injection.provideUserGameResultsManager(context),
                        Injection.provideCertificateManager(context),
                        Injection.provideSchedulerProvider())
            }
            else -> return Fragment()
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Any position other than PAGE_METRICS gets the news title; with a null context the title
        // is empty.
        return if (position == PAGE_METRICS) context?.getString(R.string.performance) ?: "" else context?.getString(R.string.news) ?: ""
    }

    override fun getPageIconResId(position: Int): Int {
        return if (position == PAGE_METRICS) R.drawable.ic_tab_metrics else R.drawable.ic_tab_wall
    }

    override fun getCount(): Int {
        // Matches the two page constants below.
        return 2
    }

    companion object {
        //Pages of fragments (Tabs)
        const val PAGE_WALL = 0
        const val PAGE_METRICS = 1
    }
}
