/*
 * Opens a chat group's message list with a back button and a title taken from the group.
 * startIntent stores the group and a notification flag. onCreate reads the group back and finishes
 * if it is absent. On first creation it builds the title and installs a new
 * ChatMessagesListFragment. On every creation it attaches a ChatMessagesListPresenter, with
 * managers supplied by Injection, if the fragment has none.
 */
package pt.talvenor.bravon.kit.ui.views.chat.chatMessagesList

import android.content.Context
import android.content.Intent
import android.os.Bundle

import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class ChatMessagesListActivity : BasicActivity() {

    companion object {

        const val CHAT_GROUP = "ChatMessagesListActivity.CHAT_GROUP"
        const val IS_NOTIFICATION = "ChatMessagesListActivity.IS_NOTIFICATION"

        fun startIntent(context: Context, chatGroup: ChatGroup, isFromNotification: Boolean = false): Intent {
            return Intent(context, ChatMessagesListActivity::class.java).apply {
                putExtra(CHAT_GROUP, chatGroup)
                putExtra(IS_NOTIFICATION, isFromNotification)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_chat_messages_list)
        setModeDefault(MODE_BACK)
        initConfig()

        val chatGroup = getBundleValue(CHAT_GROUP) as ChatGroup?
        if (chatGroup == null) {
            finish()
            return
        }

        // The fragment is found by tag, not by container id as in the bot variant; on first
        // creation the result of this lookup is replaced by a new fragment.
        var view = supportFragmentManager.findFragmentByTag(ChatMessagesListFragment.TAG) as? ChatMessagesListFragment
        if (savedInstanceState == null) {
            var title = chatGroup.name
            // Only individual chats whose target company is non-empty get a suffix; for a group
            // named Sam whose target company is North, the title becomes "Sam @ North", while
            // group chats keep the bare name.
            if (chatGroup.type == ChatGroup.TYPE.INDIVIDUAL.type && chatGroup.target?.company.isNullOrEmpty().not()) {
                title += String.format(" @ %s", chatGroup.target?.company ?: "")
            }

            view = ChatMessagesListFragment.newInstance()

            // A null title falls back to an empty string when it is passed to the fragment.
            replaceFragment(view, ChatMessagesListFragment.TAG, title ?: "", MODE_DEFAULT)
        }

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
