/*
 * Builds the tab pages of the user's own profile pager. Which tabs appear depends on the
 * organization services that UiCacheMemory reports as enabled. initViews produces the list of page
 * entries keyed by the string constants, and getItemByType then builds the fragment for a type and
 * wires its presenter in the same call. Titles and icons turn a position back into a type with
 * getTypeByPosition, so they follow the list from initViews rather than fixed indices.
 */
package pt.talvenor.bravon.kit.ui.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import pt.talvenor.bravon.core.kit.domain.entity.OrganizationServiceStatus
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.adapter._basic.DynamicFragmentPagerAdapter
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views.performance.metrics.UserPerformanceMetricsFragment
import pt.talvenor.bravon.kit.ui.views.performance.metrics.UserPerformanceMetricsPresenter
import pt.talvenor.bravon.kit.ui.views.users.profile.poster.UserProfilePosterFragment
import pt.talvenor.bravon.kit.ui.views.users.profile.poster.UserProfilePosterPresenter
import pt.talvenor.bravon.kit.ui.views.users.profile.user_profile.UserProfileFragment
import pt.talvenor.bravon.kit.ui.views.users.profile.user_profile.UserProfilePresenter
import pt.talvenor.bravon.kit.ui.views.wallet.WalletFragment
import pt.talvenor.bravon.kit.ui.views.wallet.WalletPresenter
import pt.talvenor.tools.TabStrip.PagerSlidingTabStrip

class UserMePageAdapter(
    private val context: Context?,
    fm: FragmentManager,
    private val user: User
) : DynamicFragmentPagerAdapter(fm), PagerSlidingTabStrip.IconTextTabProvider {

    /**
     * Pages are added in a fixed order: info, performance, poster, wallet. Info is always present,
     * and each later page is added only if its services are enabled. For example, with only
     * Perform and Wallet enabled the list is info, performance, wallet, so the wallet page comes
     * third.
     */
    override fun initViews() : ArrayList<DynamicPager> {
        val out=ArrayList<DynamicPager>()

        // All six flags are read each time initViews runs, always with the same second argument,
        // true.
        val isConnectEnabled= UiCacheMemory.checkServiceIsEnabled(OrganizationServiceStatus.SERVICES.CONNECT,true)
        val isPerformEnabled=UiCacheMemory.checkServiceIsEnabled(OrganizationServiceStatus.SERVICES.PERFORM,true)
        val isCertificatesEnabled=UiCacheMemory.checkServiceIsEnabled(OrganizationServiceStatus.SERVICES.CERTIFICATES,true)
        val isAcademyEnabled=UiCacheMemory.checkServiceIsEnabled(OrganizationServiceStatus.SERVICES.ACADEMY,true)
        val isPosterEnabled=UiCacheMemory.checkServiceIsEnabled(OrganizationServiceStatus.SERVICES.POSTER,true)
        val isWalletEnabled=UiCacheMemory.checkServiceIsEnabled(OrganizationServiceStatus.SERVICES.WALLET,true)

        //info
        out.add(DynamicPager(0, PAGE_INFO))
        //performance
        if(isConnectEnabled||isPerformEnabled||isCertificatesEnabled||isAcademyEnabled) {
            out.add(DynamicPager(0, PAGE_METRICS))
        }
        //poster
        if(isPosterEnabled){
            out.add(DynamicPager(0, PAGE_POSTER))
        }
        //wallet
        if(isWalletEnabled){
            out.add(DynamicPager(0, PAGE_WALLET))
        }
        return out
    }


    /**
     * Unlike UserDetailPageAdapter, the presenter is created here at the same time as its
     * fragment. The presenter object is not kept; only the fragment is returned. An unknown type
     * falls through to a plain Fragment with no presenter.
     */
    override fun getItemByType(type: String): Fragment {
        when(type){
            PAGE_INFO->{
                val view = UserProfileFragment.newInstance(user)
                UserProfilePresenter(view,
                    user,
                    Injection.provideAuthTokenManager(context),
                    Injection.provideUserManager(context),
                    Injection.provideSchedulerProvider())
                return view
            }
            PAGE_METRICS->{
                val view = UserPerformanceMetricsFragment.newInstance(user)
                UserPerformanceMetricsPresenter(
                    view,
                    user,
                    Injection.provideUserStatsManager(context),
                    Injection.provideAuthTokenManager(context),
                    Injection.provideRatingManager(context),
                    Injection.provideUserGameResultsManager(context),
                    Injection.provideCertificateManager(context),
                    Injection.provideSchedulerProvider()
                )
                return view
            }
            PAGE_POSTER->{
                val view=UserProfilePosterFragment.newInstance()
                UserProfilePosterPresenter(view,
                    Injection.provideAuthTokenManager(context),
                    Injection.providePrintManager(context),
                    Injection.provideSchedulerProvider())
                return view
            }
            PAGE_WALLET->{
                val view=WalletFragment.newInstance()
                WalletPresenter(view,
                    Injection.provideCoinStatsManager(context),
                    Injection.provideTipManager(context),
                    Injection.provideSchedulerProvider())
                return view
            }
        }
        return Fragment()
    }

    /**
     * The type is looked up from the position, so icons follow the page list from initViews; an
     * unknown type gets the info icon.
     */
    override fun getPageIconResId(position: Int): Int {
        return when(getTypeByPosition(position)){
            PAGE_INFO->{return R.drawable.ic_tab_info}
            PAGE_METRICS->{return R.drawable.ic_tab_metrics}
            PAGE_POSTER->{return R.drawable.ic_tab_poster}
            PAGE_WALLET->{return R.drawable.ic_tab_coupons}
            else->R.drawable.ic_tab_info
        }
    }

    /**
     * Titles use the same type lookup as icons. A null context gives an empty title for every
     * type, and an unknown type gets the info title.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return when(getTypeByPosition(position)){
            PAGE_INFO->{context?.getString(R.string.info)?:""}
            PAGE_METRICS->{context?.getString(R.string.metrics)?:""}
            PAGE_POSTER->{context?.getString(R.string.poster)?:""}
            PAGE_WALLET->{context?.getString(R.string.wallet)?:""}
            else->{context?.getString(R.string.info)?:""}
        }
    }

    /**
     * These are the type keys shared by initViews, getItemByType and the title and icon lookups; a
     * type string that getItemByType does not handle gets a blank page.
     */
    companion object{
        const val PAGE_INFO="info"
        const val PAGE_METRICS="performance"
        const val PAGE_POSTER="poster"
        const val PAGE_WALLET="wallet"

    }

}
