/*
 * Opens the ratings screen for a user and a target user, both passed as intent extras. onCreate
 * finishes the activity at once if either extra is missing. Otherwise it puts the ratings fragment
 * in place on first creation and pairs it with a presenter built from the injected rating manager
 * and scheduler provider. The presenter hands itself to the fragment from its own constructor, so
 * the activity keeps no reference to it.
 */
package pt.talvenor.bravon.kit.ui.views.performance.ratings

import android.content.Context
import android.content.Intent
import android.os.Bundle

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class UserDetailRatingsActivity : BasicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the back-navigation mode before the configuration is set up.
        setModeDefault(MODE_BACK)
        initConfig()

        val user = getBundleValue(KEY_USER) as User?
        val target = getBundleValue(KEY_TARGET) as User?
        if (user != null && target != null) {
            // The fragment is built only on first creation; when the activity is recreated the
            // restored fragment gets a presenter only when it has none.
            var userDetailFragment = supportFragmentManager.findFragmentByTag(UserDetailRatingsFragment.TAG) as? UserDetailRatingsFragment
            if (savedInstanceState == null) {
                userDetailFragment = UserDetailRatingsFragment.newInstance(user, target)
                replaceFragment(userDetailFragment, UserDetailRatingsFragment.TAG, getString(R.string.my_ratings), MODE_DEFAULT)
            }
            // Covers both the fresh fragment and a restored one left without a presenter. A
            // restored fragment that still has one is left alone, so it never gets a second
            // presenter.
            if (userDetailFragment != null && userDetailFragment.presenter == null) {
                // The result is not stored. The constructor attaches the presenter to the fragment
                // through setPresenter.
                UserDetailRatingsPresenter(userDetailFragment,
                    user,
                    target,
                    Injection.provideRatingManager(applicationContext),
                    Injection.provideSchedulerProvider())
            }
        } else {
            finish()
        }
    }

    companion object {
        private const val KEY_USER = "UserDetailRatingsActivity.USER"
        private const val KEY_TARGET = "UserDetailRatingsActivity.TARGET"

        /**
         * Does nothing when context is null. A null user or target still starts the activity,
         * which then finishes in onCreate.
         */
        fun startIntent(context: Context?, user: User?, target: User?) {
            context?.startActivity(Intent(context, UserDetailRatingsActivity::class.java).apply {
                putExtra(KEY_USER, user)
                putExtra(KEY_TARGET, target)
            })
        }
    }

}
