/*
 * Opens the candidate list titled by a game's name, or by a generic title when no game is passed.
 * It also passes an optional user id on to the list presenter. On a fresh start it adds a new list
 * fragment; after recreation it looks up the restored one by tag. In both cases it builds a new
 * presenter for that fragment. When opened from a notification, both back actions start
 * MainActivity instead of the default back handling.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_candidate.candidate_list

import android.content.Context
import android.content.Intent
import android.os.Bundle

import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity
import pt.talvenor.bravon.kit.ui.views._basic.OnBackButtonPressedListener
import pt.talvenor.bravon.kit.ui.views.main.MainActivity

class CandidateListActivity : BasicActivity() {

    companion object {
        const val GAME = "CandidateListActivity.GAME"
        const val IS_NOTIFICATION = "CandidateListActivity.IS_NOTIFICATION"
        const val USER = "CandidateListActivity.USER"

        /**
         * isNotification defaults to false, so normal callers leave out the notification back
         * behaviour.
         */
        fun startIntent(context: Context, game: Game?, userId: String?, isNotification: Boolean = false) {
            context.startActivity(initIntent(context, game, userId, isNotification))
        }

        fun initIntent(context: Context, game: Game?, userId: String?, isNotification: Boolean = false): Intent {
            val intent = Intent(context, CandidateListActivity::class.java)
            intent.putExtra(GAME, game)
            intent.putExtra(USER, userId)
            intent.putExtra(IS_NOTIFICATION, isNotification)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setModeDefault(MODE_BACK)
        initConfig()
        val game: Game? = getBundleValue(GAME)
        val user: String? = getBundleValueString(USER)
        val isNotification: Boolean? = getBundleValueBool(IS_NOTIFICATION)

        // The `!!` throws if a game is passed whose name is null; only a missing game falls back
        // to the generic title.
        val title = if (game != null) game.name!! else getString(R.string.candidates)

        // After recreation this finds the fragment the manager restored; on a fresh start the
        // lookup is replaced by a new instance below.
        var candidateListFragment = supportFragmentManager
            .findFragmentByTag(CandidateListFragment.TAG) as? CandidateListFragment
        if (savedInstanceState == null) {
            candidateListFragment = CandidateListFragment.newInstance()

            replaceFragment(
                candidateListFragment,
                CandidateListFragment.TAG,
                title,
                MODE_DEFAULT
            )
        }

        // Null only when the tag lookup fails after recreation; then no presenter is made.
        if (candidateListFragment != null) {
            CandidateListPresenter(
                candidateListFragment, game, user,
                Injection.provideCandidateManager(applicationContext),
                Injection.provideSchedulerProvider()
            )
        }

        // The extra is read as a nullable Boolean, so a missing value counts as false.
        if (isNotification == true) {
            setOnBackButtonPressedListener(object : OnBackButtonPressedListener {
                override fun toolBarBack() {
                    val activityMain = Intent(applicationContext, MainActivity::class.java)
                    // SINGLE_TOP reuses MainActivity if it is already on top of the task instead
                    // of stacking a new copy.
                    activityMain.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    startActivity(activityMain)
                }

                override fun buttonBack() {
                    val activityMain = Intent(applicationContext, MainActivity::class.java)
                    activityMain.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    startActivity(activityMain)
                }
            })
        }
    }
}
