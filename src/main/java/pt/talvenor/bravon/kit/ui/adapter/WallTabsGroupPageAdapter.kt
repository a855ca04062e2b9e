/*
 * Provides seven wall tabs, each a WallFragment driven by a WallPresenter and set up by the
 * WallFilters entry for its position. The same filter gives each tab its title and icon.
 * FragmentPagerAdapter calls getItem only when it must create the fragment for a position, and
 * each fragment created this way is stored in fragmentList. onActivityResult forwards results to
 * those stored fragments.
 */
package pt.talvenor.bravon.kit.ui.adapter

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import pt.talvenor.bravon.kit.domain.entity.WallFilters
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views.wall.WallFragment
import pt.talvenor.bravon.kit.ui.views.wall.WallPresenter
import pt.talvenor.tools.TabStrip.PagerSlidingTabStrip

class WallTabsGroupPageAdapter(private val context: Context?, fm: FragmentManager) :
        FragmentPagerAdapter(fm), PagerSlidingTabStrip.IconTextTabProvider {


    /**
     * Indexed by tab position, so its size must match getCount; an entry stays null until that
     * tab's fragment is created through getItem.
     */
    private var fragmentList: Array<WallFragment?> = arrayOfNulls(7)

    override fun getItem(position: Int): Fragment {
        val filters = WallFilters.findFilter(position)
        val fragment = WallFragment.newInstance()

        // The adapter keeps no reference to the presenter; only the fragment is stored and
        // returned.
        WallPresenter(
                fragment,
                filters,
                viewEmbeddedInTabs = true,
                showFilters = true,
                showFloatButton = true,
                showUserCreator = true,
                showListPagerSnap = true,
                wallEventManager = Injection.provideWallEventManager(context),
                authTokenManager = Injection.provideAuthTokenManager(context),
                badgeManager = Injection.provideBadgeManager(context),
                mGameManager = Injection.provideGameManager(context),
                mChatGroupManager = Injection.provideChatGroupManager(context),
                mSurveyManager = Injection.provideSurveyManager(context),
                schedulerProvider = Injection.provideSchedulerProvider())

        fragmentList[position] = fragment

        return fragment
    }

    /**
     * A count above the fragmentList size would make getItem write past the end of the array.
     */
    override fun getCount(): Int = 7

    /**
     * Falls back to an empty title when no context was given.
     */
    override fun getPageTitle(position: Int): CharSequence =
            WallFilters.findFilter(position).let { context?.getString(it.text) ?: "" }

    override fun getPageIconResId(position: Int): Int =
            WallFilters.findFilter(position).icon

    /**
     * Only fragments created so far receive the result; tabs never built are skipped.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val list = fragmentList.filter { it != null }
        for (fragment in list) {
            fragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

}
