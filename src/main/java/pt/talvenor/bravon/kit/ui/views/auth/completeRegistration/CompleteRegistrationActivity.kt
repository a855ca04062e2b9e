/*
 * Opens the complete-registration screen from an intent whose data URI carries a token in its last
 * path segment, and builds the presenter with that token plus the auth token, device, user,
 * preference and scheduler dependencies from Injection.
 */
package pt.talvenor.bravon.kit.ui.views.auth.completeRegistration

import android.os.Bundle

import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class CompleteRegistrationActivity : BasicActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)

        setModeDefault(MODE_PREVIEW)
        initConfig(R.color.text_action_bar_login)

        // With no data URI nothing below runs, so no fragment or presenter is set up.
        val data = intent.data
        data?.let {
            // For a path such as /a/b/abc123 the segments are [a, b, abc123] and the token is
            // abc123; a URI with no path segments makes the index -1 and throws.
            val segments: List<String> = it.pathSegments

            //The last path segment is the registration token.
            val hash = segments[segments.size - 1]

            //replace the fragment.
            //let's now invoke the presenter
            val fragment = if (savedInstanceState == null) {
                CompleteRegistrationFragment.newInstance().also {
                    replaceFragment(it, CompleteRegistrationFragment.TAG, "", MODE_DEFAULT)
                }
            } else {
                // On recreation the restored fragment is reused; if it is missing, no presenter is
                // created.
                supportFragmentManager.findFragmentByTag(CompleteRegistrationFragment.TAG) as? CompleteRegistrationFragment
            }
            fragment?.let {
                CompleteRegistrationPresenter(it, hash, Injection.provideAuthTokenManager(applicationContext), Injection.provideUserDeviceManager(applicationContext),Injection.provideUserManager(applicationContext), Injection.providePreferences(applicationContext), Injection.provideSchedulerProvider())
            }

        }
    }
}
