/*
 * Hosts the soft skills editing fragment and wires a presenter to it. onCreate reads the user and
 * fields group from the intent extras and finishes at once if no user came in. The fragment is
 * added only when there is no saved state. A presenter is built whenever the found or new fragment
 * has none. The presenter attaches itself through setPresenter, so no reference to it is kept
 * here. The companion builds the intent that carries both extras.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_softskills

import android.content.Context
import android.content.Intent
import android.os.Bundle

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class EditUserDetailSoftSkillsActivity : BasicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comments_list)

        setModeDefault(MODE_PREVIEW)

        initConfig()

        // The fields group falls back to 0, equal to GROUP_CARRER, when the extra is absent.
        val user = getBundleValue(USER) as User?
        val fieldsGroup = getBundleValueInt(FIELDS_GROUP) ?: 0

        // The presenter needs a non-null User, so without one the screen closes before any
        // fragment or presenter is made.
        if (user == null) {
            finish()
            return
        }

        // Built only on first creation. After recreation the fragment manager restores the
        // fragment, and a presenter is created only when it has none.
        var FRAGMENT = supportFragmentManager.findFragmentByTag(EditUserDetailSoftSkillsFragment.TAG) as? EditUserDetailSoftSkillsFragment
        if (savedInstanceState == null) {

            // FRAGMENT
            FRAGMENT = EditUserDetailSoftSkillsFragment.newInstance(user)
            replaceFragment(
                FRAGMENT,
                EditUserDetailSoftSkillsFragment.TAG,
                getString(R.string.soft_skills) ?: "",
                MODE_DEFAULT
            )
        }

        if (FRAGMENT != null && FRAGMENT.presenter == null) {
            // FRAGMENT -> PRESENTER
            EditUserDetailSoftSkillsPresenter(
                FRAGMENT,
                user,
                fieldsGroup,
                // STORE
                Injection.provideAuthTokenManager(applicationContext),
                Injection.provideUserManager(applicationContext),
                Injection.provideLanguageManager(applicationContext),
                // SCHEDULER
                Injection.provideSchedulerProvider()
            )
        }
    }
    companion object {
        const val USER = "EditUserDetailSoftSkillsActivity.USER"
        const val FIELDS_GROUP = "EditUserDetailSoftSkillsActivity.FIELDS_GROUP"
        /**
         * These group values match the ones in EditUserDetailSoftSkillsContract.
         */
        const val GROUP_CARRER = 0
        const val GROUP_EXPERIENCE = 1
        const val GROUP_SKILLS = 2
        const val GROUP_LANGUAGES = 3
        const val REQUEST_CODE = 1002

        fun startIntent(context: Context, user: User?, fieldsGroup: Int) {
            context.startActivity(initIntent(context, user, fieldsGroup))
        }

        /**
         * The user may be null here. Such an intent still opens the activity, which then finishes
         * in onCreate.
         */
        fun initIntent(context: Context, user: User?, fieldsGroup: Int): Intent {
            val intent = Intent(context, EditUserDetailSoftSkillsActivity::class.java)
            intent.putExtra(USER, user)
            intent.putExtra(FIELDS_GROUP, fieldsGroup)
            return intent
        }
    }
}
