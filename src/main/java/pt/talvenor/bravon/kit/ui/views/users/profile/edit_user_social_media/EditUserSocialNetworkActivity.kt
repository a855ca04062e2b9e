/*
 * Opens a screen for editing a user's social network details from a User sent as an intent extra
 * under the USER key. initIntent builds that intent, and startIntent launches it. onCreate
 * finishes at once without a user. Otherwise it hosts an EditUserSocialNetworkFragment and
 * attaches an EditUserSocialNetworkPresenter built from Injection's auth token, user and scheduler
 * providers.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_social_media

import android.content.Context
import android.content.Intent
import android.os.Bundle

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class EditUserSocialNetworkActivity : BasicActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comments_list)
        setModeDefault(MODE_PREVIEW)
        initConfig()

        // A missing extra becomes null through the `as User?` cast and closes the screen before
        // any fragment is touched.
        val user = getBundleValue(USER) as User?
        if(user == null){
            finish()
            return
        }

        // After recreation the fragment manager still holds the fragment under its tag, so it is
        // reused instead of being added again.
        var fragment = supportFragmentManager.findFragmentByTag(EditUserSocialNetworkFragment.TAG) as? EditUserSocialNetworkFragment
        if (savedInstanceState == null) {
            fragment = EditUserSocialNetworkFragment.newInstance(user)
            // The title is the username, falling back to an empty string when it is null.
            replaceFragment(fragment, EditUserSocialNetworkFragment.TAG, user.username ?: "", MODE_DEFAULT)
        }
        // The presenter is created only for a fragment that has none, so a restored fragment gets
        // one too; the activity does not keep it.
        if (fragment != null && fragment.presenter == null) {
            EditUserSocialNetworkPresenter(fragment, user, 0, Injection.provideAuthTokenManager(applicationContext), Injection.provideUserManager(applicationContext), Injection.provideSchedulerProvider())
        }
    }

    companion object {
        const val REQUEST_CODE          : Int = 1010
        const val USER                  : String = "EditUserSocialNetworkActivity.USER"

        fun startIntent(context: Context, user: User?){ context.startActivity(initIntent(context, user)) }
        fun initIntent(context: Context, user: User?): Intent {
            val intent = Intent(context, EditUserSocialNetworkActivity::class.java)
            intent.putExtra(USER, user)
            return intent
        }
    }

}
