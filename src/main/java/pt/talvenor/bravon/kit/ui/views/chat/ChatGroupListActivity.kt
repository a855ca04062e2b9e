/*
 * Hosts the chat group list screen: the companion helper launches it, and onCreate builds the list
 * fragment, wires a presenter to it with injected managers and schedulers, then shows the
 * fragment.
 */
package pt.talvenor.bravon.kit.ui.views.chat

import android.content.Context
import android.content.Intent
import android.os.Bundle

import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class ChatGroupListActivity : BasicActivity() {

    companion object {
        fun startIntent(context:Context) {
            context.startActivity(Intent(context, ChatGroupListActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val fragment = ChatGroupListFragment.newInstance()
        // The presenter is kept in no field: its init calls setPresenter on the fragment, so the
        // fragment holds it; true starts it as selected, enabling loader calls.
        val mPresenter = ChatGroupListPresenter(fragment,
            true, Injection.provideAuthTokenManager(applicationContext),
            Injection.provideChatGroupManager(applicationContext),
            Injection.provideSchedulerProvider())

        replaceFragment(fragment, ChatGroupListFragment.TAG, getString(R.string.whoiswho_title), MODE_CLEAN)
    }

}
