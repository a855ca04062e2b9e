/*
 * Hosts the sign-up screen: onCreate sets the layout and a dark back-button toolbar, puts the
 * sign-up fragment in place and builds its presenter from injected managers. Other screens open it
 * through initIntent or startIntent. When the fragment reports a created user, setResultSuccess
 * hands that user back to the caller and closes the activity.
 */
package pt.talvenor.bravon.kit.ui.views.auth.signUp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class AuthSignUpViewActivity : BasicActivity() {

    companion object {
        const val REQUEST_CODE = 1002
        const val USER = "AuthSignUpViewActivity.USER"

        fun initIntent(context: Context?): Intent {
            return Intent(context, AuthSignUpViewActivity::class.java)
        }

        fun startIntent(context: Context?) {
            // With a null context nothing is started.
            context?.let {
                val intent = initIntent(it)
                it.startActivity(intent)
            }
        }
    }

    fun setResultSuccess(user: User) {
        // The user goes in as a Parcelable under the USER key, so the caller reads it from the
        // result Intent; the cast throws if User is not Parcelable.
        val data = Intent().apply { putExtra(USER, user as Parcelable) }
        setResult(RESULT_OK, data)
        // The result set above reaches the caller only once the activity finishes.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_auth)
        setModeDefault(MODE_BACK)
        initConfig(R.color.text_action_bar_login)
        setDarkToolbarMode(true)

        // The fragment is created only on first launch; when restoring from saved state the
        // restored fragment is looked up and given a new presenter.
        val fragment = if (savedInstanceState == null) {
            AuthSignUpViewFragment.newInstance().apply {
                replaceFragment(this, AuthSignUpViewFragment.TAG, this@AuthSignUpViewActivity.getString(R.string.create_account), MODE_DEFAULT)
            }
        } else {
            supportFragmentManager.findFragmentByTag(AuthSignUpViewFragment.TAG) as? AuthSignUpViewFragment
        }
        // The fragment is passed as the presenter's view, and the activity keeps no reference to
        // the presenter; if the restored fragment is not found, no presenter is built.
        fragment?.run {
            AuthSignUpViewPresenter(this,
                Injection.provideUserManager(applicationContext),
                Injection.provideAuthTokenManager(applicationContext),
                Injection.provideUserDeviceManager(applicationContext),
                Injection.providePreferences(applicationContext),
                Injection.provideSchedulerProvider()
            )
        }
    }
}
