/*
 * Activity that hosts the info fragment for one game. It reads the Game from its launch intent and
 * closes at once if there is none. It adds the fragment only on first creation, and it attaches a
 * presenter to the hosted fragment, whether new or restored, whenever that fragment has none.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_scoring.detail.info

import android.content.Context
import android.content.Intent
import android.os.Bundle

import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class ScoringGameDetailInfoActivity : BasicActivity() {

    companion object {
        /**
         * Extra key shared by startIntent, which writes the game, and onCreate, which reads it
         * back.
         */
        const val GAME = "ScoringGameDetailInfoActivity.GAME"

        fun startIntent(context: Context, game: Game) {
            val intent = Intent(context, ScoringGameDetailInfoActivity::class.java)
            intent.putExtra(GAME, game)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setModeDefault(MODE_PREVIEW)

        this.initConfig()


        // A missing or non-Game extra ends the activity before any fragment or presenter is
        // created.
        val game = getBundleValue(GAME) as Game? ?: run {
            finish()
            return
        }

        // A new fragment is built only on first creation. On recreation the restored fragment
        // gets a presenter only when it has none.
        var gameDetailInfoFragment = supportFragmentManager.findFragmentByTag(ScoringGameDetailInfoFragment.TAG) as? ScoringGameDetailInfoFragment
        if (savedInstanceState == null) {
            gameDetailInfoFragment = ScoringGameDetailInfoFragment.newInstance(game)

            replaceFragment(gameDetailInfoFragment, ScoringGameDetailInfoFragment.TAG, getString(R.string.info), MODE_DEFAULT)
        }

        // The presenter's constructor calls setPresenter on the fragment, so nothing needs to keep
        // the created instance.
        if (gameDetailInfoFragment != null && gameDetailInfoFragment.presenter == null) {
            ScoringGameDetailInfoPresenter(
                    gameDetailInfoFragment,
                    game,
                    Injection.provideGameManager(applicationContext),
                    Injection.provideSchedulerProvider())
        }
    }
}
