/*
 * Builds the wallet screen's four tabs (coins, coupons, vouchers, tips) for a pager that also
 * draws an icon and a title per tab. getItem creates each tab's fragment and a matching presenter,
 * passing that presenter the fragment plus managers and a scheduler from Injection. getCount,
 * getPageTitle and getPageIconResId all key off the same position constants in the companion
 * object, so adding or reordering a tab means changing all four together.
 */
package pt.talvenor.bravon.kit.ui.adapter.wallet

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views.wallet.coins.UserCoinsFragment
import pt.talvenor.bravon.kit.ui.views.wallet.coins.UserCoinsPresenter
import pt.talvenor.bravon.kit.ui.views.wallet.coupons.UserCouponsFragment
import pt.talvenor.bravon.kit.ui.views.wallet.coupons.UserCouponsPresenter
import pt.talvenor.bravon.kit.ui.views.wallet.tips.TipsListFragment
import pt.talvenor.bravon.kit.ui.views.wallet.tips.TipsListPresenter
import pt.talvenor.bravon.kit.ui.views.wallet.vouchers.UserVouchersFragment
import pt.talvenor.bravon.kit.ui.views.wallet.vouchers.UserVouchersPresenter
import pt.talvenor.tools.TabStrip.PagerSlidingTabStrip

/**
 * The context may be null; titles then fall back to an empty string, and the null is passed on
 * unchanged to the Injection providers.
 */
class UserWalletPageAdapter(private val context: Context?, fm: FragmentManager) :
    FragmentPagerAdapter(fm), PagerSlidingTabStrip.IconTextTabProvider {

    /**
     * FragmentPagerAdapter calls this only when it has no fragment for the position yet, so each
     * fragment gets one presenter. The adapter does not keep the presenter; it only hands the
     * fragment to it.
     */
    override fun getItem(position: Int): Fragment {
        when (position) {
            PAGE_COINS -> {
                val mView = UserCoinsFragment.newInstance()
                // The new presenter is not assigned here; the fragment passed in is the only link
                // kept to it.
                UserCoinsPresenter(
                    mView, Injection.provideVoucherManager(context),
                    Injection.provideWalletGameCoinsManager(context),
                    Injection.provideSchedulerProvider()
                )
                return mView
            }

            PAGE_COUPONS -> {
                val mView = UserCouponsFragment.newInstance()
                UserCouponsPresenter(
                    mView, Injection.provideCouponsManager(context), Injection
                        .provideSchedulerProvider()
                )
                return mView
            }

            PAGE_VOUCHERS -> {
                val mView = UserVouchersFragment.newInstance()
                UserVouchersPresenter(
                    mView,
                    Injection.provideVoucherManager(context),
                    Injection.provideSchedulerProvider()
                )
                return mView
            }

            PAGE_TIPS -> {
                val mView = TipsListFragment.newInstance()
                TipsListPresenter(
                    mView, Injection.provideTipManager(context), Injection.provideAuthTokenManager(
                        context
                    ),
                    Injection.provideSchedulerProvider()
                )
                return mView
            }

            else -> return Fragment()
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            PAGE_COINS -> context?.getString(R.string.coins_upper) ?: ""
            PAGE_COUPONS -> context?.getString(R.string.coupons) ?: ""
            PAGE_VOUCHERS -> context?.getString(R.string.vouchers) ?: ""
            PAGE_TIPS -> context?.getString(R.string.tips_tab) ?: ""
            else -> context?.getString(R.string.coins_upper) ?: ""
        }
    }

    /**
     * Out-of-range positions get the metrics icon, not the coins icon that getPageTitle falls back
     * to.
     */
    override fun getPageIconResId(position: Int): Int {
        return if (position == PAGE_COINS) {
            R.drawable.ic_tab_coins
        } else if (position == PAGE_COUPONS) {
            R.drawable.ic_tab_coupons
        } else if (position == PAGE_VOUCHERS) {
            R.drawable.ic_tab_voucher
        } else if (position == PAGE_TIPS) {
            R.drawable.ic_tab_tips
        } else {
            R.drawable.ic_tab_metrics
        }
    }

    override fun getCount(): Int {
        // Must match the number of PAGE_ constants; the constants below fill positions 0 to 3.
        return 4
    }

    companion object {

        const val PAGE_COINS = 0
        const val PAGE_COUPONS = 1
        const val PAGE_VOUCHERS = 2
        const val PAGE_TIPS = 3
    }
}
