/*
 * Hosts the login screen. A caller builds the launch intent with a back-button flag, and onCreate
 * turns that flag into the toolbar mode and title. It then makes sure an AuthLoginFragment is on
 * screen with a presenter built from injected managers. On a fresh start the fragment is created.
 * After recreation, the fragment found by tag is reused, and a presenter is attached only if that
 * fragment has none. A successful login hands the user back to the caller as an OK result and
 * closes the screen, while password recovery is stacked on top with its own presenter.
 */
package pt.talvenor.bravon.kit.ui.views.auth.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity
import pt.talvenor.bravon.kit.ui.views.auth.recoverPassword.RecoverPasswordFragment
import pt.talvenor.bravon.kit.ui.views.auth.recoverPassword.RecoverPasswordPresenter

class AuthLoginActivity: BasicActivity() {

    companion object {
        const val REQUEST_CODE = 1001
        const val USER = "AuthLoginActivity.USER"
        private const val SHOW_BACK_BUTTON = "AuthLoginActivity.SHOW_BACK_BUTTON"

        //region BUNDLER
        fun initIntent(context: Context?, showBackButton: Boolean): Intent {
            val intent = Intent(context, AuthLoginActivity::class.java)
            intent.putExtra(SHOW_BACK_BUTTON, showBackButton)
            return intent
        }

        /**
         * With a null context nothing is started and no error is raised.
         */
        fun startIntent(context: Context?, showBackButton: Boolean) {
            context?.startActivity(initIntent(context, showBackButton))
        }
        //endregion
    }

    //region →→→→→→→→→→  TO ENTER AND/OR TO LEAVE  ←←←←←←←←←←←←
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_auth)

        // The flag is false when the extra is absent, which selects MODE_CLEAN and an empty
        // fragment title.
        val showBackButton: Boolean = getBundleValueBool(Companion.SHOW_BACK_BUTTON) ?: false
        setModeDefault(if (showBackButton) MODE_BACK else MODE_CLEAN)
        initConfig(R.color.text_action_bar_login)
        setDarkToolbarMode(true)

        // The lookup by tag runs before the savedInstanceState check, so a recreated activity
        // reuses the fragment the system restored instead of stacking a second one.
        var fragment = supportFragmentManager.findFragmentByTag(AuthLoginFragment.Companion.TAG) as? AuthLoginFragment
        if (savedInstanceState == null) {
            fragment = AuthLoginFragment.newInstance()
            replaceFragment(fragment, AuthLoginFragment.Companion.TAG, if (showBackButton) getString(R.string.login) else "", MODE_DEFAULT)
        }

        // The presenter is constructed here without being stored; the null check keeps a restored
        // fragment that still holds a presenter from getting a second one.
        if (fragment != null && fragment.presenter == null) {
            AuthLoginPresenter(fragment,
                    Injection.provideAuthTokenManager(applicationContext),
                    Injection.provideUserDeviceManager(applicationContext),
                    Injection.provideUserManager(applicationContext),
                    showBackButton,
                    Injection.providePreferences(applicationContext),
                    Injection.provideSchedulerProvider())
        }
    }
    //endregion

    //region →→→→→→→→→→  INTERFACE  ←←←←←←←←←←←←
    public fun setResultSuccess(user: User) {
        val intent = Intent()
        // The caller reads the logged-in user from the result intent under the USER key, paired
        // with RESULT_OK.
        intent.putExtra(Companion.USER, user)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    public fun addRecoverPasswordView() {
        val fragment = RecoverPasswordFragment.newInstance()
        // addFragment, unlike the replaceFragment used in onCreate, keeps the login fragment
        // underneath, and MODE_BACK gives the recovery screen a way back to it.
        addFragment(fragment, RecoverPasswordFragment.TAG, getString(R.string.forgot_password_title), MODE_BACK)
        RecoverPasswordPresenter(fragment,
                Injection.providePasswordRecoverManager(applicationContext),
                Injection.provideSchedulerProvider())
    }
    //endregion
}
