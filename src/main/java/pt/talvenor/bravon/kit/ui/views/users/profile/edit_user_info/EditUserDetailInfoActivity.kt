/*
 * Opens a screen for editing one group of a user's details, reading the user and the group number
 * from the launching intent's extras. It closes at once when no user was passed. Otherwise it
 * hosts an EditUserDetailInfoFragment and pairs it with an EditUserDetailInfoPresenter built from
 * injected managers. The fragment is created only on a fresh start; after recreation the existing
 * one is found by tag and gets a new presenter only if it has none.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_info

import android.content.Context
import android.content.Intent
import android.os.Bundle

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class EditUserDetailInfoActivity : BasicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comments_list)
        setModeDefault(MODE_PREVIEW)
        initConfig()

        val user = getBundleValue(USER) as User?
        val fieldsGroup = getBundleValueInt(FIELDS_GROUP) ?: GROUP_INFO

        // Finishing before any fragment work means no fragment or presenter is ever built without
        // a user.
        if (user == null) {
            finish()
            return
        }

        // The lookup runs before the savedInstanceState check, so a fragment restored by the
        // FragmentManager is reused rather than added twice.
        var detailFragment = supportFragmentManager.findFragmentByTag(EditUserDetailInfoFragment.TAG) as? EditUserDetailInfoFragment
        if (savedInstanceState == null) {
            detailFragment = EditUserDetailInfoFragment.newInstance(user)
            // Passes the username, or an empty string when it is null.
            replaceFragment(detailFragment, EditUserDetailInfoFragment.TAG, user.username ?: "", MODE_DEFAULT)
        }
        // No reference to the presenter is kept here, because its init block registers it on the
        // fragment through setPresenter.
        if (detailFragment != null && detailFragment.presenter == null) {
            EditUserDetailInfoPresenter(
                    detailFragment,
                    user,
                    fieldsGroup,
                    Injection.provideAuthTokenManager(applicationContext),
                    Injection.provideUserManager(applicationContext),
                    Injection.provideLanguageManager(applicationContext),
                    Injection.providePlaceManager(applicationContext),
                    Injection.provideSchedulerProvider())
        }
    }

    companion object {

        const val REQUEST_CODE = 1001
        const val USER = "EditUserDetailInfoActivity.USER"
        const val FIELDS_GROUP = "EditUserDetailInfoActivity.FIELDS_GROUP"
        /**
         * These values match those in EditUserDetailInfoContract's companion, and the presenter
         * passes the chosen one unchanged to showUserInfo.
         */
        const val GROUP_INFO = 0
        const val GROUP_CONTACTS = 1
        const val GROUP_COMPANY = 2
        const val GROUP_HOBBIES = 3

        fun startIntent(context: Context, user: User?, fieldsGroup: Int) {
            context.startActivity(initIntent(context, user, fieldsGroup))
        }

        /**
         * The user may be null, in which case the started activity finishes immediately in
         * onCreate.
         */
        fun initIntent(context: Context, user: User?, fieldsGroup: Int): Intent {
            val intent = Intent(context, EditUserDetailInfoActivity::class.java)
            intent.putExtra(USER, user)
            intent.putExtra(FIELDS_GROUP, fieldsGroup)
            return intent
        }
    }
}
