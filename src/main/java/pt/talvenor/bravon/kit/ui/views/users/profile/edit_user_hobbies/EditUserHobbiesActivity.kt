/*
 * Opens the hobbies editor for a User passed as an intent extra. The companion builds or starts
 * the intent, and onCreate reads the user back, installs the hobbies fragment titled with the
 * username, then pairs it with an EditUserHobbiesPresenter given the user manager and scheduler
 * provider.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_hobbies

import android.content.Context
import android.content.Intent
import android.os.Bundle

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class EditUserHobbiesActivity : BasicActivity() {
    companion object {
        const val USER = "EditUserHobbiesActivity.USER"
        const val REQUEST_CODE = 1010

        fun startIntent(context: Context, user: User?) {
            context.startActivity(initIntent(context, user))
        }

        fun initIntent(context: Context, user: User?): Intent {
            val intent = Intent(context, EditUserHobbiesActivity::class.java)

            intent.apply {
                putExtra(USER, user)
            }

            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(pt.talvenor.bravon.kit.R.layout.activity_comments_list)
        setModeDefault(MODE_PREVIEW)
        initConfig()

        // When the extra yields no user, this finishes and returns before any fragment setup.
        val user = getBundleValue(USER) as User? ?: run { finish(); return }

        // This runs only on first creation, so recreation with saved state builds no new fragment
        // here; the restored one gets a presenter only when it has none.
        var fragment = supportFragmentManager.findFragmentByTag(EditUserHobbiesFragment.TAG) as? EditUserHobbiesFragment
        if (savedInstanceState == null) {
            fragment = EditUserHobbiesFragment.newInstance(user = user)
            // A null username gives an empty title rather than a crash.
            replaceFragment(fragment, EditUserHobbiesFragment.TAG, user.username.orEmpty(), MODE_DEFAULT)
        }

        if (fragment != null && fragment.presenter == null) {
            // Create the presenter
            EditUserHobbiesPresenter(fragment, user, 0,
                    Injection.provideUserManager(applicationContext),
                    Injection.provideSchedulerProvider())
        }
    }
}
