/*
 * Contract for the game info screen: the presenter adds nothing to BasePresenter, and the view
 * only has to render a Game.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_scoring.detail.info

import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class ScoringGameDetailInfoContract {

    interface Presenter : BasePresenter

    interface View : BaseView<Presenter> {
        fun fillInfo(game: Game)
    }
}
