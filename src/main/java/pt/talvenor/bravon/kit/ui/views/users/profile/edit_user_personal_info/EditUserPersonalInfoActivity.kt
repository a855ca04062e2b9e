/*
 * Opens a screen for editing a user's personal information from a User passed as an intent extra.
 * initIntent stores the user under the USER key, and startIntent launches that intent. onCreate
 * reads the user back and closes the screen if there is none. Otherwise it hosts an
 * EditUserPersonalInfoFragment and wires it to an EditUserPersonalInfoPresenter built from
 * Injection's user, upload and scheduler providers.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_personal_info

import android.content.Context
import android.content.Intent
import android.os.Bundle

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class EditUserPersonalInfoActivity : BasicActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comments_list)
        setModeDefault(MODE_PREVIEW)
        initConfig()

        // The `as User?` cast turns a missing extra into null, which ends the activity before any
        // fragment work.
        val user = getBundleValue(USER) as User?
        if(user == null){
            finish()
            return
        }

        // On recreation the fragment already sits under its tag, so it is looked up rather than
        // added twice; the safe cast yields null if the tag holds another type.
        var fragment = supportFragmentManager.findFragmentByTag(EditUserPersonalInfoFragment.TAG) as? EditUserPersonalInfoFragment
        if (savedInstanceState == null) {
            fragment = EditUserPersonalInfoFragment.newInstance(user)
            // The username is passed as the title, or an empty string when it is null.
            replaceFragment(fragment, EditUserPersonalInfoFragment.TAG, user.username ?: "", MODE_DEFAULT)
        }
        // A presenter is built only when the fragment lacks one, which covers both a fresh
        // fragment and a restored one; the activity keeps no reference to it.
        if (fragment != null && fragment.presenter == null) {
            EditUserPersonalInfoPresenter(fragment, user, 0, Injection.provideUserManager(applicationContext), Injection.provideUploadManager(applicationContext), Injection.provideSchedulerProvider())
        }
    }

    companion object {
        const val REQUEST_CODE          : Int = 1010
        const val USER                  : String = "EditUserPersonalInfoActivity.USER"

        fun startIntent(context: Context, user: User?){ context.startActivity(initIntent(context, user)) }
        fun initIntent(context: Context, user: User?): Intent {
            val intent = Intent(context, EditUserPersonalInfoActivity::class.java)
            intent.putExtra(USER, user)
            return intent
        }
    }

}
