/*
 * Hosts the change-password screen for the signed-in user. onCreate reads the cached current user,
 * adds the form fragment on first creation, and builds a presenter from the fragment, the user,
 * and injected token, user and scheduler dependencies. When the fragment reports success,
 * setResultSuccess returns RESULT_OK and closes the screen.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.settings.password

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class SettingsChangePasswordActivity : BasicActivity() {

    companion object {
        const val REQUEST_CODE = 1102

        fun initIntent(context: Context?): Intent {
            return Intent(context, SettingsChangePasswordActivity::class.java)
        }

        fun startIntent(context: Context?) {
            context?.startActivity(initIntent(context))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setModeDefault(MODE_BACK)
        initConfig()
        setDarkToolbarMode(false)

        val user = UiCacheMemory.USER_ME

        // Without a cached user there is nothing to edit, so the screen closes before any fragment
        // or presenter is created.
        if (user == null) {
            finish()
            return
        }

        // After recreation, the fragment restored by tag is used; on a first launch, this lookup
        // is replaced by a new fragment.
        var fragment = supportFragmentManager.findFragmentByTag(SettingsChangePasswordFragment.TAG) as? SettingsChangePasswordFragment
        if (savedInstanceState == null) {
            fragment = SettingsChangePasswordFragment.newInstance(user)
            replaceFragment(fragment, SettingsChangePasswordFragment.TAG, getString(R.string.change_password), MODE_DEFAULT)
        }

        // Covers both paths: a new fragment, or a restored one whose presenter is null, gets a
        // presenter built with it as the view. The built object is not kept in this method.
        if (fragment != null && fragment.presenter == null) {
            SettingsChangePasswordPresenter(
                fragment,
                user,
                Injection.provideAuthTokenManager(applicationContext),
                Injection.provideUserManager(applicationContext),
                Injection.provideSchedulerProvider()
            )
        }
    }

    fun setResultSuccess() {
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }
}
