/*
 * Shows the detail screen for one scoring game. initIntent packs the game and a from-notification
 * flag into the Intent, and onCreate reads them back, closing at once if no game arrived.
 * Otherwise it joins a fragment to a presenter built from injected managers. On first creation a
 * new fragment is added. On re-creation the existing one is found by tag and gets a fresh
 * presenter. When opened from a notification, both back actions start the main screen.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_scoring.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity
import pt.talvenor.bravon.kit.ui.views._basic.OnBackButtonPressedListener
import pt.talvenor.bravon.kit.ui.views.games.game_scoring.detail.info.ScoringGameDetailInfoActivity
import pt.talvenor.bravon.kit.ui.views.main.MainActivity

class ScoringGameDetailActivity : BasicActivity() {

    companion object {
        const val GAME = "ScoringGameDetailActivity.GAME"
        const val IS_NOTIFICATION = "ScoringGameDetailActivity.IS_NOTIFICATION"

        fun initIntent(context: Context?, game: Game?, isFromNotification: Boolean = false): Intent {
            val intent = Intent(context, ScoringGameDetailActivity::class.java)
            intent.putExtra(GAME, game)
            intent.putExtra(IS_NOTIFICATION, isFromNotification)
            return intent
        }

        fun startIntent(context: Context?, game: Game?, isFromNotification: Boolean = false) {
            // A null context starts nothing, because of the safe call.
            context?.startActivity(initIntent(context, game, isFromNotification))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setModeDefault(MODE_BACK)
        initConfig()

        // The cast is nullable, so a missing extra gives null, which the check below handles.
        val game = getBundleValue(GAME) as Game?
        val isNotification = getBundleValueBool(IS_NOTIFICATION) ?: false

        if (game == null) {
            finish()
            return
        }

        // A non-null state means the fragment manager has already restored the fragment, so adding
        // another would show it twice.
        val fragment = if (null == savedInstanceState) {
            ScoringGameDetailFragment.newInstance(game).also {
                // Throws if the game's name is null.
                replaceFragment(it, ScoringGameDetailFragment.TAG, game.name!!, MODE_DEFAULT)
            }
        } else supportFragmentManager.findFragmentByTag(ScoringGameDetailFragment.TAG) as? ScoringGameDetailFragment

        // Skipped only when a restored state has no fragment with this tag.
        if (fragment != null) {
            ScoringGameDetailPresenter(
                fragment,
                game,
                Injection.provideGameManager(applicationContext),
                Injection.provideGameScoreManager(applicationContext),
                Injection.provideSchedulerProvider()
            )
        }

        // Opened from a notification: going back leads to the main screen
        if (isNotification) {
            setOnBackButtonPressedListener(object : OnBackButtonPressedListener {
                override fun buttonBack() {
                    val intent = Intent(applicationContext, MainActivity::class.java)
                    // SINGLE_TOP reuses the main activity if it is already at the top of the task,
                    // instead of stacking a new copy.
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
    }

    fun openGameInfoView(game: Game) {
        ScoringGameDetailInfoActivity.startIntent(this, game)
        // Runs right after the start call so the info screen slides up from the bottom.
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out)
    }
}
