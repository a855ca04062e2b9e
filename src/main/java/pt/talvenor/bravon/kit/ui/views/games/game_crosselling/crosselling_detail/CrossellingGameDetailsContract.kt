/*
 * Pairs the view and presenter interfaces for the detail screen: the presenter pushes the game and
 * user to View for display and routes the info action back to View.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_crosselling.crosselling_detail

import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class CrossellingGameDetailsContract {

    interface View : BaseView<Presenter> {
        fun showCrossellingGameInfo(game: Game, user: User)
        fun openGameInfoView(game: Game)
    }

    interface Presenter : BasePresenter {
        fun onClickGameInfo()
    }

}
