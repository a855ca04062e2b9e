/*
 * Sets the two-way contract for the scoring game detail screen. The view shows the game, plays the
 * plus-one animation and opens the info screen. The presenter handles the score and info-click
 * events.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_scoring.detail

import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class ScoringGameDetailContract {

    interface View : BaseView<Presenter> {
        // Actions ---------------------------------------
        fun fillGameInfo(game: Game)
        fun showPlusOneAnimation(targetView: android.view.View)
        fun openGameInfoView(game: Game)
    }

    interface Presenter : BasePresenter {
        // Events ----------------------------------------
        fun scoreGame(targetView: android.view.View)
        fun onClickGameInfo()
    }
}
