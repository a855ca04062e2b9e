/*
 * Hosts the screen for editing a user's media. It reads a User and a display mode from the
 * launching intent and shows an EditUserMediaFragment for that user, then builds an
 * EditUserMediaPresenter for it with managers from Injection. A recreated activity finds its
 * restored fragment by tag instead of adding another. setResultBack hands the edited user back to
 * the caller.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_media

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_info.EditUserDetailInfoFragment

class EditUserMediaActivity : BasicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comments_list)
        setModeDefault(MODE_PREVIEW)

        initConfig()

        // Without a user there is nothing to edit, so the activity finishes before any fragment is
        // created; a missing mode falls back to SHOW_ALL.
        val user: User? = getBundleValue(USER) as User?
        val showItems = getBundleValueInt(SHOW_ITEMS) ?: SHOW_ALL

        if (user == null) {
            finish()
            return
        }

        var view = supportFragmentManager.findFragmentByTag(EditUserDetailInfoFragment.TAG) as? EditUserMediaFragment
        // Only a fresh start adds the fragment; after recreation the fragment manager restores it
        // under the same tag, and the lookup above supplies it.
        if (savedInstanceState == null) {

            view = EditUserMediaFragment.newInstance(user).also {
                replaceFragment(
                        it,
                        EditUserDetailInfoFragment.TAG,
                        getString(R.string.media),
                        MODE_DEFAULT
                )
            }
        }
        // A presenter is built only when the view lacks one; the new object is not assigned to
        // anything in this method.
        if (view != null && view.presenter == null) {
            EditUserMediaPresenter(
                    view,
                    user,
                    showItems,
                    Injection.provideUserManager(applicationContext),
                    Injection.provideUploadManager(applicationContext),
                    Injection.provideSchedulerProvider()
            )
        }
    }

    /**
     * Puts the user under USER with RESULT_OK and then finishes, so only a caller that started
     * this activity for a result receives it.
     */
    fun setResultBack(user: User){
        val intent = Intent()
        intent.putExtra(USER, user)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
        const val USER = "EditUserMediaActivity.USER"
        const val SHOW_ITEMS = "EditUserMediaActivity.SHOW_ITEMS"
        //:region modes
        const val SHOW_ALL = 0
        const val SHOW_ONLY_PROFILE = 1
        const val SHOW_ONLY_MOODS = 2
        const val SHOW_ONLY_MEDIA = 3
        const val SHOW_PROFILE_AND_MEDIA = 4
        //:endregion

        fun startIntent(context: Context, user: User?, showItems: Int): Intent {
            val intent = Intent(context, EditUserMediaActivity::class.java)
            intent.putExtra(USER, user)
            intent.putExtra(SHOW_ITEMS, showItems)
            return intent
        }

        fun initIntent(context: Context, user: User?, showItems: Int) {
            context.startActivity(startIntent(context, user, showItems))
        }

        const val REQUEST_CODE = 1006
        const val REQUEST_EDIT_PROFILE = 1000
    }

}
