/*
 * Hosts the screen where a user's linked services are managed. A caller passes the User through
 * initIntent or startIntent, and onCreate reads it back from the extras, attaches a
 * SettingsServicesFragment and builds a SettingsServicesPresenter for it. The presenter's
 * constructor registers itself on the fragment, so the activity keeps no reference to it.
 * setResultSuccess closes the screen with RESULT_OK.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.settings.services

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class SettingsServicesActivity : BasicActivity() {


    companion object {

        /**
         * Private extra key, so only initIntent writes the user and onCreate reads it.
         */
        private const val USER = "SettingsServicesActivity.USER"

        const val REQUEST_CODE = 1202

        fun initIntent(context: Context?, user: User): Intent {
            val intent = Intent(context, SettingsServicesActivity::class.java)
            // The cast selects the Parcelable overload of putExtra and throws ClassCastException
            // if the User instance is not Parcelable.
            intent.putExtra(USER, user as Parcelable)
            return intent
        }

        fun startIntent(context: Context?, user: User) {
            // With a null context nothing is started.
            context?.startActivity(initIntent(context, user))
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setModeDefault(MODE_BACK)

        initConfig()
        // Without a user the screen cannot be built, so it finishes and returns before any
        // fragment or presenter is made.
        val user = getBundleValue(USER) as User? ?: run {
            finish()
            return
        }

        // On recreation the fragment manager restores the fragment, so a second fragment is not
        // created here; the restored one gets a presenter only when it has none.
        var fragment = supportFragmentManager.findFragmentByTag(SettingsServicesFragment.TAG) as? SettingsServicesFragment
        // Only a first launch creates and adds a fragment; after recreation the one found by tag
        // above is used.
        if (null == savedInstanceState) {
            fragment = SettingsServicesFragment.newInstance(user)
            replaceFragment(fragment, SettingsServicesFragment.TAG, getString(R.string.manage_services), MODE_DEFAULT)
        }

        // The presenter's init calls setPresenter on the fragment, and that is what fills
        // fragment.presenter here.
        if (fragment != null && fragment.presenter == null) {
            SettingsServicesPresenter(fragment,
                    user,
                    Injection.provideAuthTokenManager(applicationContext),
                    Injection.provideUserManager(applicationContext),
                    Injection.provideServicesConnectorManager(applicationContext),
                    Injection.provideSchedulerProvider()
            )
        }
    }


    /**
     * Sends back an empty intent with RESULT_OK and closes; the fragment reaches this through
     * saveSuccess.
     */
    fun setResultSuccess() {
        val returnIntent = Intent()
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }
}
