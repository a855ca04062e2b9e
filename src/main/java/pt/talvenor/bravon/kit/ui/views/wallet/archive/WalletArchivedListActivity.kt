/*
 * Hosts the archived wallet list. It switches the screen to preview mode before calling
 * initConfig, shows a new WalletArchivedListFragment on first creation, and attaches a
 * WalletArchivedListPresenter built from the injected archive manager and scheduler provider when
 * the fragment has none.
 */
package pt.talvenor.bravon.kit.ui.views.wallet.archive

import android.content.Context
import android.content.Intent
import android.os.Bundle

import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class WalletArchivedListActivity : BasicActivity() {

    companion object {
        fun startIntent(context: Context) = context.startActivity(Intent(context, WalletArchivedListActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_comments_list)
        setModeDefault(MODE_PREVIEW)
        initConfig()

        // After recreation the fragment is found by its tag here, and the branch below is skipped.
        var fragment = supportFragmentManager.findFragmentByTag(WalletArchivedListFragment.TAG) as? WalletArchivedListFragment
        if (savedInstanceState == null) {
            // show default fragment
            fragment = WalletArchivedListFragment.newInstance()
            replaceFragment(fragment, WalletArchivedListFragment.TAG, getString(R.string.archive) ?: "", MODE_DEFAULT)
        }

        // Skipping this when a presenter exists keeps the one the fragment already holds.
        if (fragment != null && fragment.presenter == null) {
            // setup presenter
            WalletArchivedListPresenter(fragment, Injection.provideWalletArchivedManager(applicationContext), Injection.provideSchedulerProvider())
        }
    }
}
