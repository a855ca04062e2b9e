/*
 * Hosts the password recovery screen: it inflates the shared auth layout, sets up a back-mode
 * action bar, places a RecoverPasswordFragment and attaches a RecoverPasswordPresenter to it. The
 * presenter links itself to the fragment in its own init block, so the activity keeps no reference
 * to it. A fresh presenter is made on each onCreate, including after recreation.
 */
package pt.talvenor.bravon.kit.ui.views.auth.recoverPassword

import android.content.Context
import android.content.Intent
import android.os.Bundle
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class RecoverPasswordActivity : BasicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)

        setModeDefault(MODE_BACK)
        initConfig(R.color.text_action_bar_login)

        setDarkToolbarMode(true)

        // Only on first creation is a new fragment built. After recreation the fragment manager
        // restores the fragment, and a new presenter is attached to the restored instance.
        val fragment = if (savedInstanceState == null) {
            RecoverPasswordFragment.newInstance().also {
                replaceFragment(it, RecoverPasswordFragment.TAG, getString(R.string.forgot_password_title), MODE_DEFAULT)
            }
        } else {
            supportFragmentManager.findFragmentByTag(RecoverPasswordFragment.TAG) as? RecoverPasswordFragment
        }
        // The as? cast gives null when no fragment is found under TAG or it has another type, and
        // then no presenter is created.
        if (fragment != null) {
            RecoverPasswordPresenter(
                    fragment,
                    Injection.providePasswordRecoverManager(applicationContext),
                    Injection.provideSchedulerProvider())
        }

    }

    companion object {
        fun initIntent(context: Context): Intent {
            val intent = Intent(context, RecoverPasswordActivity::class.java)
            return intent
        }

        /**
         * Builds the same explicit intent as initIntent and launches it from the given context.
         */
        fun startIntent(context: Context) {
            context.startActivity(Intent(context, RecoverPasswordActivity::class.java))
        }
    }
}
