/*
 * Hosts the user-preferences screen, and closes at once when `UiCacheMemory.USER_ME` holds no
 * user. The companion builds the intent and starts it. `onCreate` sets up the back-mode toolbar,
 * picks the fragment and then builds a `SettingsUserPreferencesPresenter` from the cached user and
 * managers from `Injection`. `setResultSuccess` reports `RESULT_OK` with an empty intent and
 * finishes.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.settings.preferences

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class SettingsUserPreferencesActivity : BasicActivity() {

    companion object {
        const val REQUEST_CODE = 1303

        fun initIntent(context: Context?): Intent {
            return Intent(context, SettingsUserPreferencesActivity::class.java)
        }

        fun startIntent(context: Context?) {
            // A null context starts nothing.
            context?.also {
                context.startActivity(initIntent(context))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setModeDefault(MODE_BACK)
        initConfig()
        setDarkToolbarMode(false)

        // Without a cached user the activity finishes and returns before any fragment is added or
        // presenter built.
        val user = UiCacheMemory.USER_ME  ?: run {
            finish()
            return
        }

        // Only on first creation is a fragment built; after recreation the restored fragment is kept
        // and given a presenter only when it has none.
        val settingsUserPreferencesFragment: SettingsUserPreferencesFragment? = if (savedInstanceState == null) {
            val fragment = SettingsUserPreferencesFragment.newInstance()
            replaceFragment(fragment, SettingsUserPreferencesFragment.TAG, getString(R.string.preferences), MODE_DEFAULT)
            fragment
        } else {
            (supportFragmentManager.findFragmentByTag(SettingsUserPreferencesFragment.TAG) as? SettingsUserPreferencesFragment)?.takeIf { it.presenter == null }
        }


        // Runs only when a fragment was picked above. It passes that fragment as the view, along
        // with the cached user and the user, language, currency and scheduler providers.
        settingsUserPreferencesFragment?.let {
            val presenter = SettingsUserPreferencesPresenter(
                    settingsUserPreferencesFragment,
                    user,
                Injection.provideUserManager(applicationContext),
                Injection.provideLanguageManager(applicationContext),
                    Injection.provideCurrencyManager(applicationContext),
                    Injection.provideSchedulerProvider()
            )
        }
    }

    /**
     * Sets `RESULT_OK` before `finish()`, so the result is in place when the activity closes.
     */
    fun setResultSuccess() {
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

}
