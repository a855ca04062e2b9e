/*
 * Hosts the screen for creating a chat group by placing a ChatGroupCreateFragment and pairing it
 * with a ChatGroupCreatePresenter built from Injection's managers and scheduler provider. The
 * fragment must exist before the presenter is built, so onCreate adds or recovers it first.
 * setResultBack returns the created group under the CHAT_GROUP extra with RESULT_OK, then closes
 * the screen.
 */
package pt.talvenor.bravon.kit.ui.views.chat.chatGroupCreate

import android.content.Context
import android.content.Intent
import android.os.Bundle

import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class ChatGroupCreateActivity : BasicActivity() {


    companion object {

        const val REQUEST_ADD_CHAT_GROUP = 1000

        /**
         * Extra key of the chat group returned as result
         */
        const val CHAT_GROUP = "ChatGroupCreateActivity.CHAT_GROUP"

        /**
         * Configure intent to start the [ChatGroupCreateActivity]
         * @return Intent
         */
        fun initIntent(context: Context): Intent {
            return Intent(context, ChatGroupCreateActivity::class.java)
        }

        /**
         * Start the [ChatGroupCreateActivity]
         */
        fun startIntent(context: Context) {
            context.startActivity(initIntent(context))
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setModeDefault(MODE_PREVIEW)
        this.initConfig()
        // After recreation the fragment manager restores the fragment, so it is looked up by tag;
        // this yields null on a first start.
        var fragment = supportFragmentManager.findFragmentByTag(ChatGroupCreateFragment.TAG) as? ChatGroupCreateFragment
        // A new fragment is added only on a fresh start, so a restored screen does not get a
        // second copy.
        if (savedInstanceState == null) {
            fragment = ChatGroupCreateFragment.newInstance()
            replaceFragment(fragment, ChatGroupCreateFragment.TAG, getString(R.string.new_group), MODE_DEFAULT)
        }
        // A presenter is built only when the fragment has none, so a fragment that already has one
        // keeps it.
        if (fragment != null && fragment.presenter == null) {
            ChatGroupCreatePresenter(
                    fragment,
                    Injection.provideChatGroupManager(applicationContext),
                    Injection.provideUploadManager(applicationContext),
                    Injection.provideSchedulerProvider()
            )

        }
    }

    /**
     * Return the created chat group to the calling activity and finish
     */
    fun setResultBack(chatGroup: ChatGroup) {
        val intent = Intent()
        intent.putExtra(CHAT_GROUP, chatGroup)
        // RESULT_OK tells the calling activity that the CHAT_GROUP extra holds a group.
        setResult(RESULT_OK, intent)
        this.finish()
    }


}
