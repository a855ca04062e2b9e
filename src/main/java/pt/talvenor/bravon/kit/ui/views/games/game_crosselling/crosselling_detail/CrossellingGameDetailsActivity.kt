/*
 * Opens the detail screen for one game and user, both read from the launching intent, and closes
 * at once if either is missing. It hosts CrossellingGameDetailsFragment and attaches a new
 * CrossellingGameDetailsPresenter to it on every creation, including after recreation. When
 * launched with the notification flag, back navigation leads to MainActivity instead. initIntent
 * and startIntent write the same extra keys that onCreate reads.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_crosselling.crosselling_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle

import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity
import pt.talvenor.bravon.kit.ui.views._basic.OnBackButtonPressedListener
import pt.talvenor.bravon.kit.ui.views.main.MainActivity

class CrossellingGameDetailsActivity : BasicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setModeDefault(MODE_BACK)

        initConfig()

        // isNotification is nullable, and only an explicit true changes back handling below.
        val game: Game? = getBundleValue(GAME) as Game?
        val user: User? = getBundleValue(USER) as User?
        val isNotification: Boolean? = getBundleValueBool(IS_NOTIFICATION)

        // With no game or no user there is nothing to show, so the activity finishes and returns
        // before any fragment or presenter is made.
        if (game == null) {
            finish()
            return
        }

        if (user == null) {
            finish()
            return
        }

        // On recreation the fragment manager restores the fragment itself, so the fragment is
        // built only on first creation; adding again would stack a duplicate. A restored fragment
        // gets a new presenter.
        if (savedInstanceState == null) {
            val gameDetailsFragment = CrossellingGameDetailsFragment.newInstance()
            replaceFragment(gameDetailsFragment, CrossellingGameDetailsFragment.TAG, game.name ?: "", MODE_DEFAULT)

            CrossellingGameDetailsPresenter(gameDetailsFragment, game, user, Injection.provideSchedulerProvider())
        } else {
            // The safe cast gives null if no fragment with this tag was restored or it has another
            // type, and then no presenter is attached.
            val restoredFragment = supportFragmentManager.findFragmentByTag(CrossellingGameDetailsFragment.TAG) as? CrossellingGameDetailsFragment
            if (restoredFragment != null)
                CrossellingGameDetailsPresenter(restoredFragment, game, user, Injection.provideSchedulerProvider())
        }

        // Opened from a notification: going back leads to the main screen
        if (isNotification == true)
            // Both callbacks start MainActivity with FLAG_ACTIVITY_SINGLE_TOP, so an instance
            // already at the top of the task is reused rather than stacked again.
            setOnBackButtonPressedListener(object : OnBackButtonPressedListener {
                override fun buttonBack() {
                    val intent = Intent(applicationContext, MainActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    startActivity(intent)
                }
                override fun toolBarBack() {
                    val intent = Intent(applicationContext, MainActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    startActivity(intent)
                }
            })
    }

    companion object {
        const val GAME = "CrossellingGameDetailsActivity.GAME"
        const val USER = "CrossellingGameDetailsActivity.USER"
        const val IS_NOTIFICATION = "CrossellingGameDetailsActivity.IS_NOTIFICATION"

        /**
         * game may be null here, but onCreate then finishes; isFromNotification defaults to false,
         * so ordinary launches keep the usual back behaviour.
         */
        fun initIntent(context: Context?, game: Game?, user: User, isFromNotification: Boolean = false): Intent {
            val intent = Intent(context, CrossellingGameDetailsActivity::class.java)
            intent.putExtra(GAME, game)
            intent.putExtra(USER, user)
            intent.putExtra(IS_NOTIFICATION, isFromNotification)
            return intent
        }

        fun startIntent(context: Context?, game: Game?, user: User, isFromNotification: Boolean = false) {
            context?.startActivity(initIntent(context, game, user, isFromNotification))
        }
    }

}
