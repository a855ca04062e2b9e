/*
 * Hosts the chat group detail screen. It reads a ChatGroup from the launching intent and closes at
 * once when there is none. Otherwise it shows a ChatGroupDetailFragment and builds a
 * ChatGroupDetailPresenter for it, using managers from Injection. Building the presenter is
 * enough, because its constructor calls setPresenter on the fragment. setResultBack hands a group
 * back to the caller under the same CHAT_GROUP key that startIntent uses.
 */
package pt.talvenor.bravon.kit.ui.views.chat.chatGroupDetail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class ChatGroupDetailActivity : BasicActivity() {

    companion object {
        const val REQUEST_EDIT_CHAT_GROUP: Int = 2000
        /**
         * Extra key for both the incoming group and the group returned by setResultBack; it
         * differs from ChatGroupEditActivity's key, so extras are not read across the two screens.
         */
        const val CHAT_GROUP = "ChatGroupDetailActivity.CHAT_GROUP"

        /**
         * Only builds the intent, so the caller chooses how to start it. The cast needs ChatGroup
         * to be Parcelable. A null group is still put in, and onCreate then finishes straight
         * away.
         */
        fun startIntent(context: Context, chatGroup: ChatGroup?): Intent {
            val intent = Intent(context, ChatGroupDetailActivity::class.java)
            intent.putExtra(CHAT_GROUP, chatGroup as Parcelable?)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setModeDefault(MODE_PREVIEW)
        initConfig()

        // A missing or null extra closes the activity before any fragment or presenter exists; the
        // return leaves onCreate at once.
        val chatGroup = getBundleValue(CHAT_GROUP) as ChatGroup? ?: run{
            finish()
            return
        }

        // Runs only on first creation, so a recreated activity does not build a second fragment;
        // the restored one gets a presenter only when it has none.
        var fragment = supportFragmentManager.findFragmentByTag(ChatGroupDetailFragment.TAG) as? ChatGroupDetailFragment
        if (savedInstanceState == null) {
            // ************************************* VIEWS INIT ************************************* //
            fragment = ChatGroupDetailFragment.newInstance(chatGroup)
            replaceFragment(fragment, ChatGroupDetailFragment.TAG, chatGroup.name ?: "", MODE_DEFAULT)
        }

        if (fragment != null && fragment.presenter == null) {
            // ************************************* PRESENTER INIT ************************************* //
            ChatGroupDetailPresenter(fragment, chatGroup,
                    Injection.provideChatGroupManager(applicationContext),
                    Injection.provideAuthTokenManager(applicationContext),
                    Injection.provideSchedulerProvider())
        }
    }

    /**
     * Returns RESULT_OK with the given group, which may be null, and closes the screen.
     */
    fun setResultBack(chatGroup: ChatGroup?) {
        val intent = Intent()
        intent.putExtra(CHAT_GROUP, chatGroup as Parcelable?)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
