/*
 * Opens the hard-skills editor for a User passed as an intent extra. The companion builds or
 * starts the intent, and onCreate reads the user back, installs the fragment titled with the
 * hard_skills string, then builds the presenter with managers from Injection. Without a user the
 * activity closes at once.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_hardskills

import android.content.Context
import android.content.Intent
import android.os.Bundle

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class EditUserDetailHardskillsActivity : BasicActivity() {
    companion object {
        const val USER = "EditUserDetailHardskillsActivity.USER"
        const val REQUEST_CODE = 1003

        fun startIntent(context: Context, user: User?) {
            context.startActivity(initIntent(context, user))
        }

        fun initIntent(context: Context, user: User?): Intent {
            val intent = Intent(context, EditUserDetailHardskillsActivity::class.java)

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

        // This check runs before any fragment work, so an intent whose extra yields no user shows
        // nothing and the activity just finishes.
        val user = getBundleValue(USER) as User? ?: run { finish(); return }

        // The fragment is created only on first creation. When the activity is recreated with
        // saved state, the restored fragment gets a presenter only when it has none.
        var fragment = supportFragmentManager.findFragmentByTag(EditUserDetailHardSkillsFragment.TAG) as? EditUserDetailHardSkillsFragment
        if (savedInstanceState == null) {
            fragment = EditUserDetailHardSkillsFragment.newInstance(user = user)
            replaceFragment(fragment, EditUserDetailHardSkillsFragment.TAG, getString(R.string.hard_skills).orEmpty(), MODE_DEFAULT)
        }

        // The presenter registers itself with the fragment through setPresenter in its init block,
        // so the new instance is not kept here.
        if (fragment != null && fragment.presenter == null) {
            // Create the presenter
            EditUserDetailHardSkillsPresenter(fragment, user,
                    Injection.provideAuthTokenManager(applicationContext),
                    Injection.provideUserManager(applicationContext),
                    Injection.provideLanguageManager(applicationContext),
                    Injection.provideHardSkillManager(applicationContext),
                    Injection.provideAcademyManager(applicationContext),
                    Injection.provideSchedulerProvider())
        }
    }
}
