/*
 * Full-screen host that plays a user's video from a URL carried in the launching intent, finishing
 * at once when the URL is missing. On a fresh start it adds a new fragment; after recreation it
 * reuses the fragment found by tag. In both cases a presenter is built only when the fragment has
 * none yet.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.user_video_fullscreen

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle

import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class UserVideoFullscreenActivity : BasicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_comments_list)
        setModeDefault(MODE_PREVIEW)

        initConfig()

        // Lets the device's rotation setting and sensor choose the orientation.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER

        val url = getBundleValueString(URL)
        if (url == null) {
            finish()
        } else {

            var fragment = supportFragmentManager.findFragmentByTag(UserVideoFullscreenFragment.TAG) as? UserVideoFullscreenFragment
            if (savedInstanceState == null) {
                fragment = UserVideoFullscreenFragment.newInstance(url)
                replaceFragment(
                    fragment,
                    UserVideoFullscreenFragment.TAG,
                    getString(R.string.media),
                    MODE_DEFAULT
                )
            }
            if (fragment != null && fragment.presenter == null) {
                // The presenter attaches itself to the fragment through setPresenter in its init,
                // so the instance needs no reference here.
                UserVideoFullscreenPresenter(
                    fragment,
                    url,
                    Injection.provideSchedulerProvider()
                )
            }
        }
    }

    companion object {
        /**
         * startIntent writes and onCreate reads this same key; both must stay in step.
         */
        private const val URL = "EditUserMediaActivity.URL"
        fun startIntent(context: Context, url: String) {
            val intent = Intent(context, UserVideoFullscreenActivity::class.java)
            intent.putExtra(URL, url)
            context.startActivity(intent)
        }
    }
}
