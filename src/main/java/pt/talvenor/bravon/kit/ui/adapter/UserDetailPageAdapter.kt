/*
 * Supplies the four pages of a user detail pager. It picks own-profile fragments when isUserMe is
 * true and fragments for viewing another user otherwise. Positions are fixed by the four companion
 * constants, and getItem, getPageTitle and getPageIconResId each switch on them. Fragment creation
 * and presenter wiring are split: getItem only builds the fragment, and instantiateItem attaches a
 * presenter, chosen by the fragment's class, to any BaseFragment whose presenter is still null. A
 * tab strip reads each tab's text and icon through the IconTextTabProvider methods.
 */
package pt.talvenor.bravon.kit.ui.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views.performance.metrics.UserPerformanceMetricsFragment
import pt.talvenor.bravon.kit.ui.views.performance.metrics.UserPerformanceMetricsPresenter
import pt.talvenor.bravon.kit.ui.views.users.profile.detail_hardskills.UserDetailHardSkillsFragment
import pt.talvenor.bravon.kit.ui.views.users.profile.detail_hardskills.UserDetailHardSkillsPresenter
import pt.talvenor.bravon.kit.ui.views.users.profile.detail_info.UserDetailInfoFragment
import pt.talvenor.bravon.kit.ui.views.users.profile.detail_info.UserDetailInfoPresenter
import pt.talvenor.bravon.kit.ui.views.users.profile.detail_softskills.UserDetailsSoftSkillsFragment
import pt.talvenor.bravon.kit.ui.views.users.profile.detail_softskills.UserDetailsSoftSkillsPresenter
import pt.talvenor.bravon.kit.ui.views.users.profile.poster.UserProfilePosterFragment
import pt.talvenor.bravon.kit.ui.views.users.profile.poster.UserProfilePosterPresenter
import pt.talvenor.bravon.kit.ui.views.users.profile.user_profile.UserProfileFragment
import pt.talvenor.bravon.kit.ui.views.users.profile.user_profile.UserProfilePresenter
import pt.talvenor.bravon.kit.ui.views.wallet.WalletFragment
import pt.talvenor.bravon.kit.ui.views.wallet.WalletPresenter
import pt.talvenor.tools.TabStrip.PagerSlidingTabStrip
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment

/**
 * context is nullable and is used only to obtain managers from Injection and to resolve title
 * strings. user and isUserMe are fixed for the adapter's life, so the page set cannot change after
 * construction.
 */
class UserDetailPageAdapter(
    private val context: Context?,
    fm: FragmentManager,
    private val user: User,
    private val isUserMe: Boolean
) : FragmentPagerAdapter(fm), PagerSlidingTabStrip.IconTextTabProvider {

    /**
     * FragmentPagerAdapter calls this only when no fragment exists yet for the position, so the
     * fragment built here is kept across tab switches. Its presenter is attached in
     * instantiateItem; the adapter does not store it.
     */
    override fun getItem(position: Int): Fragment {
        // With isUserMe true the pages are profile, metrics, poster and wallet; otherwise they are
        // info, metrics, soft skills and hard skills. Only the metrics page is the same in both
        // cases.
        return when (position) {
            PAGE_INFO ->
                if (isUserMe) UserProfileFragment.newInstance(user) else UserDetailInfoFragment.newInstance(user)
            PAGE_METRICS -> UserPerformanceMetricsFragment.newInstance(user)
            // Unlike the other pages, the poster and wallet fragments and their presenters take no user.
            PAGE_SOFT_SKILLS_OR_POSTER ->
                if (isUserMe) UserProfilePosterFragment.newInstance() else UserDetailsSoftSkillsFragment.newInstance(user)
            PAGE_HARD_SKILLS_OR_WALLET ->
                if (isUserMe) WalletFragment.newInstance() else UserDetailHardSkillsFragment.newInstance(user)
            else -> Fragment()
        }
    }

    /**
     * The count stays 4 whatever isUserMe is, so the pager only asks for positions 0 to 3. As a
     * result, the else branch in getItem, which returns a plain Fragment with no presenter, is not
     * reached.
     */
    override fun getCount(): Int {
        return 4
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // super returns the fragment the FragmentManager already holds for this position, or calls
        // getItem to build one.
        val item = super.instantiateItem(container, position)
        // A fragment from getItem, or one the FragmentManager restored (which skips getItem), gets
        // its presenter here; a kept fragment keeps its own.
        if (item is BaseFragment<*> && item.presenter == null) attachPresenter(item)
        return item
    }

    /**
     * Matching on the fragment's runtime class rather than on position lets a restored fragment
     * still get the presenter that fits it. Every branch passes the fragment itself as the
     * presenter's view, and the adapter keeps no reference to the presenter. A fragment of any
     * other class falls through and stays without a presenter.
     */
    private fun attachPresenter(view: Fragment) {
        when (view) {
            is UserProfileFragment -> UserProfilePresenter(view, user,
                Injection.provideAuthTokenManager(context), Injection.provideUserManager(context),
                Injection.provideSchedulerProvider())
            is UserDetailInfoFragment -> UserDetailInfoPresenter(view, user,
                Injection.provideAuthTokenManager(context), Injection.provideUserManager(context),
                Injection.provideSchedulerProvider())
            is UserPerformanceMetricsFragment -> UserPerformanceMetricsPresenter(view, user,
                Injection.provideUserStatsManager(context), Injection.provideAuthTokenManager(context),
                Injection.provideRatingManager(context), Injection.provideUserGameResultsManager(context),
                Injection.provideCertificateManager(context), Injection.provideSchedulerProvider())
            is UserProfilePosterFragment -> UserProfilePosterPresenter(view,
                Injection.provideAuthTokenManager(context), Injection.providePrintManager(context),
                Injection.provideSchedulerProvider())
            is UserDetailsSoftSkillsFragment -> UserDetailsSoftSkillsPresenter(view, user,
                Injection.provideAuthTokenManager(context), Injection.provideUserManager(context),
                Injection.provideSchedulerProvider())
            is WalletFragment -> WalletPresenter(view,
                Injection.provideCoinStatsManager(context), Injection.provideTipManager(context),
                Injection.provideSchedulerProvider())
            is UserDetailHardSkillsFragment -> UserDetailHardSkillsPresenter(view, user,
                Injection.provideAuthTokenManager(context), Injection.provideAcademyManager(context),
                Injection.provideSchedulerProvider())
        }
    }

    /**
     * Each title follows the same isUserMe choice as getItem, so the tab text matches the fragment
     * shown. A null context gives an empty title, and a position outside 0 to 3 gets the info
     * title.
     */
    override fun getPageTitle(position: Int): CharSequence {
        when(position){
            PAGE_INFO->{return context?.getString(R.string.info)?:""}
            PAGE_METRICS->{return context?.getString(R.string.metrics)?:""}
            PAGE_SOFT_SKILLS_OR_POSTER->{
                return if(isUserMe)
                    context?.getString(R.string.poster)?:""
                else
                    context?.getString(R.string.soft_skills)?:""
            }
            PAGE_HARD_SKILLS_OR_WALLET->{
                return if(isUserMe)
                    context?.getString(R.string.wallet)?:""
                else
                    context?.getString(R.string.hard_skills)?:""
            }
        }
        return context?.getString(R.string.info)?:""
    }

    /**
     * Icons use the same position constants; the last position returns one icon for both isUserMe
     * cases, and positions outside 0 to 3 get the info icon.
     */
    override fun getPageIconResId(position: Int): Int {
        when(position){
            PAGE_INFO->{return R.drawable.ic_tab_info}
            PAGE_METRICS->{return R.drawable.ic_tab_metrics}
            PAGE_SOFT_SKILLS_OR_POSTER->{
                return if(isUserMe)R.drawable.ic_tab_poster
                else R.drawable.ic_tab_soft_skills
            }
            PAGE_HARD_SKILLS_OR_WALLET->{
                return R.drawable.ic_tab_coupons
            }
        }
        return R.drawable.ic_tab_info
    }
    /**
     * These are the position indices shared by all three when blocks; the names containing _OR_
     * mark slots whose page depends on isUserMe.
     */
    companion object{
        const val PAGE_INFO=0
        const val PAGE_METRICS=1
        const val PAGE_SOFT_SKILLS_OR_POSTER=2
        const val PAGE_HARD_SKILLS_OR_WALLET=3

    }

}
