/*
 * Hosts the chat group edit screen. It reads a ChatGroup from the launching intent and closes at
 * once without one. Otherwise it shows a ChatGroupEditFragment driven by a ChatGroupEditPresenter,
 * which gets the chat group manager, the upload manager and a scheduler provider from Injection.
 * initIntent only builds the launch intent, while startIntent also starts it. setResultBack
 * returns the saved group as RESULT_OK under CHAT_GROUP and closes the screen.
 */
package pt.talvenor.bravon.kit.ui.views.chat.chatGroupEdit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class ChatGroupEditActivity : BasicActivity() {

    companion object {
        /**
         * Shares its name with the constant in ChatGroupDetailActivity but has a different value,
         * 1000 instead of 2000.
         */
        const val REQUEST_EDIT_CHAT_GROUP = 1000
        /**
         * The key prefix differs from the detail screen's key, so a group put under
         * ChatGroupDetailActivity.CHAT_GROUP is not found here.
         */
        const val CHAT_GROUP = "ChatGroupEditActivity.CHAT_GROUP"

        fun initIntent(context: Context, chatGroup: ChatGroup?): Intent {
            val intent = Intent(context, ChatGroupEditActivity::class.java)
            // ChatGroup must be Parcelable for this cast. A null group is stored as null, and
            // onCreate then finishes.
            intent.putExtra(CHAT_GROUP, chatGroup as Parcelable?)
            return intent
        }

        fun startIntent(context: Context, chatGroup: ChatGroup?) {
            // Uses startActivity with no request code, so no result reaches the caller through
            // onActivityResult.
            context.startActivity(initIntent(context, chatGroup))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setModeDefault(MODE_PREVIEW)
        initConfig()

        // A missing or null extra closes the activity before any fragment or presenter is created.
        val chatGroup = getBundleValue(CHAT_GROUP) as ChatGroup? ?: run{
            finish()
            return
        }

        // Runs only on first creation, so a recreated activity does not build a second fragment;
        // the restored one gets a presenter only when it has none.
        var fragment = supportFragmentManager.findFragmentByTag(ChatGroupEditFragment.TAG) as? ChatGroupEditFragment
        if (savedInstanceState == null) {
            // ************************************* VIEWS INIT ************************************* //
            fragment = ChatGroupEditFragment.newInstance(chatGroup)
            replaceFragment(fragment, ChatGroupEditFragment.TAG, chatGroup.name ?: "", MODE_DEFAULT)
        }

        if (fragment != null && fragment.presenter == null) {
            // ************************************* PRESENTER INIT ************************************* //
            ChatGroupEditPresenter(fragment, chatGroup,
                    Injection.provideChatGroupManager(applicationContext),
                    Injection.provideUploadManager(applicationContext),
                    Injection.provideSchedulerProvider())
        }
    }

    // ****************************************** RESULT ****************************************** //
    fun setResultBack(chatGroup: ChatGroup) {
        val intent = Intent()
        // The parameter is non-null here, unlike on the detail screen, so every result carries a
        // group.
        intent.putExtra(CHAT_GROUP, chatGroup as Parcelable)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
