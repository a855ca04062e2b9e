/*
 * Hosts the users list screen: it creates the list fragment, builds a UsersListPresenter around it
 * with managers from Injection, and then shows the fragment. The presenter is not kept in a field
 * here; its constructor hands itself to the fragment through setPresenter.
 */
package pt.talvenor.bravon.kit.ui.views.users.user_list

import android.content.Context
import android.content.Intent
import android.os.Bundle

import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class UsersListActivity : BasicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val fragment = UsersListFragment.newInstance()

        // Passing true marks the view as selected, so paged loads turn the loader on and off.
        UsersListPresenter(
            fragment,
            true,
            Injection.provideAuthTokenManager(applicationContext),
            Injection.provideUserManager(applicationContext),
            Injection.provideRatingManager(applicationContext),
            Injection.provideChatGroupManager(applicationContext),
            Injection.provideTrophyManager(applicationContext),
            Injection.provideCoinStatsManager(applicationContext),
            Injection.provideSchedulerProvider()
        )

        replaceFragment(fragment, UsersListFragment.TAG, getString(R.string.whoiswho_title), MODE_CLEAN)
    }

    companion object {
        fun startIntent(context: Context) {
            val intent = Intent(context, UsersListActivity::class.java)
            context.startActivity(intent)
        }
    }

}
