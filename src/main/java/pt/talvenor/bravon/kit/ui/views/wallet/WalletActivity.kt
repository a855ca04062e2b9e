/*
 * Hosts the wallet screen. On first creation it shows a new WalletFragment. On every creation it
 * attaches a WalletPresenter, built from the injected coin-stats manager, tip manager and
 * scheduler provider, if the fragment has none. After a configuration change the fragment is
 * recovered from the fragment manager instead of being rebuilt.
 */
package pt.talvenor.bravon.kit.ui.views.wallet

import android.content.Context
import android.content.Intent
import android.os.Bundle

import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.detail.UserDetailFragment

class WalletActivity : BasicActivity() {

    companion object {
        fun startIntent(context: Context) = context.startActivity(Intent(context, WalletActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_comments_list)
        initConfig()

        // The lookup uses the same tag the fragment is registered under below, so a restored
        // fragment is found here; anything that is not a WalletFragment becomes null.
        var fragment = supportFragmentManager.findFragmentByTag(UserDetailFragment.TAG) as? WalletFragment
        if (savedInstanceState == null) {
            // show default fragment
            fragment = WalletFragment.newInstance()
            replaceFragment(fragment, UserDetailFragment.TAG, getString(R.string.wallet) ?: "", MODE_DEFAULT)
        }

        // The new presenter is not kept in a variable because its init block hands itself to the
        // fragment through setPresenter; the null check keeps a presenter that already exists.
        if (fragment != null && fragment.presenter == null) {
            // setup presenter
            WalletPresenter(fragment, Injection.provideCoinStatsManager(applicationContext), Injection.provideTipManager(applicationContext), Injection.provideSchedulerProvider())
        }
    }
}
