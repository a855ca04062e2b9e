/*
 * Hosts the settings screen for a given User. startIntent launches this activity with the user as
 * an extra. onCreate reads the user back, and closes the activity when none is present. Otherwise,
 * on first creation, it adds a SettingsFragment under its tag, then attaches a SettingsPresenter
 * built from Injection dependencies to whichever fragment is current.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

/**
 * Settings Activity
 *
 */
class SettingsActivity : BasicActivity() {

    companion object {

        /**
         * Private key shared by startIntent, which writes the user, and onCreate, which reads it
         * back.
         */
        private const val USER: String = "SettingsActivity.USER"

        fun startIntent(context: Context?, user: User) {
            // A null context makes the launch a silent no-op.
            if (context == null) return
            val intent = Intent(context, SettingsActivity::class.java)
            intent.putExtra(USER, user)
            context?.startActivity(intent)
        }
    }

    //region LIFECYCLE METHODS ==========================================================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setModeDefault(MODE_PREVIEW)
        initConfig()
        // A missing user ends the activity before any fragment or presenter is created.
        val user: User? = getBundleValue(USER) as User?
        if (user == null) {
            finish()
        } else {
            // After a recreation the fragment is not replaced again, so no second fragment is added;
            // the restored one gets a presenter only when it has none.
            var fragment = supportFragmentManager.findFragmentByTag(SettingsFragment.TAG) as? SettingsFragment
            if (savedInstanceState == null) {
                fragment = SettingsFragment.newInstance(user)
                replaceFragment(fragment, SettingsFragment.TAG, getString(R.string.settings), MODE_DEFAULT)
            }
            if (fragment != null && fragment.presenter == null) {
                // The result is not stored because the presenter's constructor hands itself to the
                // fragment through setPresenter.
                SettingsPresenter(fragment, Injection.provideAuthTokenManager(applicationContext),
                    Injection.provideUserDeviceManager(applicationContext),
                    Injection.providePreferences(applicationContext),
                    Injection.provideSchedulerProvider())
            }
        }
    }

    //endregion
}
