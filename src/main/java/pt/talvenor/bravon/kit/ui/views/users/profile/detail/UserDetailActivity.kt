/*
 * Shows a user's profile in one fragment; callers start it through initIntent or startIntent,
 * which put the User in the intent extras. onCreate reads that user, picks the default mode by
 * comparing it with the logged-in user, and finishes if no user arrived. The fragment is built
 * only on a fresh start, and a UserDetailPresenter is created whenever the fragment has none.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class UserDetailActivity : BasicActivity() {

    companion object {
        private const val USER = "UserDetailActivity.USER"

        fun initIntent(context: Context, user: User): Intent {
            val intent = Intent(context, UserDetailActivity::class.java)
            intent.putExtra(USER, user)
            return intent
        }

        fun startIntent(context: Context, user: User) {
            context.startActivity(initIntent(context, user))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_comments_list)
        // A missing extra gives null here; the mode is still chosen and initConfig still runs
        // before the activity finishes.
        val mUser = getBundleValue(USER) as User?

        // Own profile uses mode 2, other users' profiles use mode 4
        if (Injection.provideAuthTokenManager(applicationContext).token?.user != mUser?._id ?: false) {
            setModeDefault(MODE_PREVIEW)
        } else {
            setModeDefault(MODE_BACK)
        }

        initConfig()
        if (mUser == null) {
            finish()
            return
        }

        // On recreation the fragment is restored by the system, so it is not built again, and it is
        // given a presenter only when it has none.
        var profileHistoryFragment = supportFragmentManager.findFragmentByTag(UserDetailFragment.TAG) as? UserDetailFragment
        if (savedInstanceState == null) {
            profileHistoryFragment = UserDetailFragment.newInstance(mUser)
            // The username, or an empty string when it is null, is passed with the fragment.
            replaceFragment(profileHistoryFragment, UserDetailFragment.TAG, mUser.username ?: "", MODE_DEFAULT)
        }
        // Covers both a new fragment and a restored one without a presenter; the presenter takes
        // the fragment as its view plus auth token, user, device, preference and scheduler
        // dependencies.
        if (profileHistoryFragment != null && profileHistoryFragment.presenter == null) {
            UserDetailPresenter(
                    profileHistoryFragment,
                    mUser,
                    Injection.provideAuthTokenManager(applicationContext),
                    Injection.provideUserManager(applicationContext),
                    Injection.provideUserDeviceManager(applicationContext),
                    Injection.providePreferences(applicationContext),
                    Injection.provideSchedulerProvider())
        }
    }
}
