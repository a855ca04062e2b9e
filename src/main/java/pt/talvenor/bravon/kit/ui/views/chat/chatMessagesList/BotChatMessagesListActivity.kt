/*
 * Opens a chat group's message list in preview mode, with a transparent status bar and an empty
 * title. startIntent puts the group and a notification flag into the intent. onCreate reads the
 * group back and closes the screen if it is missing. On first creation it places a new
 * ChatMessagesListFragment. It then wires a ChatMessagesListPresenter to that fragment, using
 * managers supplied by Injection.
 */
package pt.talvenor.bravon.kit.ui.views.chat.chatMessagesList

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class BotChatMessagesListActivity : BasicActivity() {

    companion object {

        /**
         * These keys start with the class name, so they differ from the keys
         * ChatMessagesListActivity uses for the same values; an intent built by this startIntent
         * is only read correctly by this activity.
         */
        const val CHAT_GROUP = "BotChatMessagesListActivity.CHAT_GROUP"
        const val IS_NOTIFICATION = "BotChatMessagesListActivity.IS_NOTIFICATION"

        fun startIntent(context: Context, chatGroup: ChatGroup, isFromNotification: Boolean = false): Intent {
            return Intent(context, BotChatMessagesListActivity::class.java).apply {
                putExtra(CHAT_GROUP, chatGroup)
                putExtra(IS_NOTIFICATION, isFromNotification)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_bot_chat_messages_list)
        setModeDefault(MODE_PREVIEW)
        initConfig()

        val chatGroup = getBundleValue(CHAT_GROUP) as ChatGroup?
        if (chatGroup == null) {
            finish()
            return
        }

        window.statusBarColor = Color.TRANSPARENT

        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up by container id instead of being built again.
        var view = supportFragmentManager.findFragmentById(R.id.container) as? ChatMessagesListFragment
        if (savedInstanceState == null) {
            view = ChatMessagesListFragment.newInstance()

            replaceFragment(view, ChatMessagesListFragment.TAG, "", MODE_DEFAULT)
        }

        // A presenter is built only when the fragment has none, so a restored fragment that still
        // holds one keeps it; the new object is not stored here.
        if (view != null && view.presenter == null) {
            ChatMessagesListPresenter(
                view,
                chatGroup,
                Injection.provideAuthTokenManager(applicationContext),
                Injection.provideChatMessageManager(applicationContext),
                Injection.provideRatingManager(applicationContext),
                Injection.provideTrophyManager(applicationContext),
                Injection.provideUploadManager(applicationContext),
                Injection.provideSchedulerProvider())
        }
    }
}
