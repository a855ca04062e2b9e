/*
 * Hosts the welcome screen: on first creation it adds the welcome fragment, and on every creation
 * it gives that fragment a presenter if it has none. setResultSuccess returns a User to whichever
 * screen started this activity for a result, then closes it.
 */
package pt.talvenor.bravon.kit.ui.views.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class AuthWelcomeViewActivity : BasicActivity() {
    companion object {
        const val REQUEST_CODE = 1002

        /**
         * The fragment reads the signed-up user under this exact key, so both sides must keep the
         * same string.
         */
        const val USER = "AuthSignUpViewActivity.USER"

        fun initIntent(context: Context?): Intent {
            return Intent(context, AuthWelcomeViewActivity::class.java)
        }

        fun startIntent(context: Context?) {
            context?.startActivity(initIntent(context))
        }
    }

    fun setResultSuccess(user: User) {
        val intent = Intent()

        //Add the user data into the intent extras.
        intent.putExtra(USER, user)

        //Set the result as RESULT_OK and provide the intent.
        setResult(RESULT_OK, intent)

        //End the activity.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)

        setModeDefault(MODE_BACK)
        initConfig(R.color.text_action_bar_login)
        setDarkToolbarMode(true)

        // After recreation the fragment manager restores the fragment under TAG, so it is looked
        // up here instead of added again, which would stack a duplicate.
        var authWelcomeViewFragment = supportFragmentManager.findFragmentByTag(AuthWelcomeViewFragment.TAG) as? AuthWelcomeViewFragment
        if (savedInstanceState == null) {
            authWelcomeViewFragment = AuthWelcomeViewFragment.newInstance()
            replaceFragment(authWelcomeViewFragment, AuthWelcomeViewFragment.TAG, "", MODE_DEFAULT)
        }

        // If the fragment has no presenter yet, constructing one is enough to attach it, because
        // the presenter's init calls setPresenter on the fragment.
        if (authWelcomeViewFragment != null && authWelcomeViewFragment.presenter == null) {
            AuthWelcomeViewPresenter(
                authWelcomeViewFragment,
                Injection.provideSchedulerProvider()
            )
        }
    }
}
