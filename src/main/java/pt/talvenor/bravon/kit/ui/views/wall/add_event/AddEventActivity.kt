/*
 * Hosts the add-event screen. The companion builds a launch intent that carries a mode value.
 * onCreate reads that mode back, adds the fragment on first creation, and attaches a presenter
 * built from Injection's managers and scheduler provider. setResultBack reports success to the
 * caller and closes the screen.
 */
package pt.talvenor.bravon.kit.ui.views.wall.add_event

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class AddEventActivity : BasicActivity() {

    companion object {
        /**
         * This is the extra key for the mode. It is private, so only initIntent writes it and only
         * onCreate reads it.
         */
        private const val MODE_EVENT = "AddEventActivity.MODE_EVENT"
        const val REQUEST_CODE_EVENT_SUBMITTED: Int = 6801

        /**
         * The nullable context is handed straight to the Intent constructor. When no mode is
         * given, it defaults to MOVE_EVENT_ALL (0).
         */
        fun initIntent(context: Context?, modeView : Int = AddEventContract.MOVE_EVENT_ALL) : Intent {
            val intentNews = Intent(context, AddEventActivity::class.java)
            intentNews.putExtra(AddEventActivity.MODE_EVENT, modeView)
            return intentNews
        }

        fun startIntent(context: Context?, modeView : Int = AddEventContract.MOVE_EVENT_ALL) {
            // With a null context nothing is started, and the call returns silently.
            if(context!=null) context.startActivity(initIntent(context, modeView))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setModeDefault(MODE_PREVIEW)
        initConfig()

        // If the lookup yields null, for example when the extra is absent, the mode falls back to
        // MOVE_EVENT_ALL.
        val modeView = getBundleValueInt(MODE_EVENT) ?: AddEventContract.MOVE_EVENT_ALL

        // The fragment is built only on first creation. On recreation the fragment manager restores
        // the fragment (building here again would replace it with a second copy) and it gets a
        // presenter only when it has none.
        var newsFragment = supportFragmentManager.findFragmentByTag(AddEventFragment.TAG) as? AddEventFragment
        if(savedInstanceState == null) {

            newsFragment = AddEventFragment.newInstance(modeView)

            replaceFragment(newsFragment, AddEventFragment.TAG, getString(R.string.new_notification), MODE_DEFAULT)
        }

        // This one check covers both a freshly built fragment and a restored one that lost its
        // presenter. It avoids wiring a second presenter to a fragment that already has one.
        if (newsFragment != null && newsFragment.presenter == null) {
            AddEventPresenter(newsFragment, modeView,
                Injection.provideGameEventManager(applicationContext),
                Injection.provideWallEventManager(applicationContext),
                Injection.provideGameManager(applicationContext),
                Injection.provideUserManager(applicationContext),
                Injection.provideAuthTokenManager(applicationContext),
                Injection.provideUploadManager(applicationContext),
                Injection.provideSchedulerProvider())
        }
    }

    /**
     * This returns RESULT_OK with an empty intent, so a caller that launched for a result sees
     * success. The activity then finishes.
     */
    fun setResultBack(){
        setResult(Activity.RESULT_OK, Intent());
        finish();
    }
}
