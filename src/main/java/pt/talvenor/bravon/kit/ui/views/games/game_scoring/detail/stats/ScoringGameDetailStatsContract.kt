/*
 * Defines the view and presenter interfaces for a game's stats screen: the presenter loads the
 * stats, and the view shows them, shows an empty state, or toggles its refresh indicator.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_scoring.detail.stats

import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.GameStats
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class ScoringGameDetailStatsContract {

    interface View : BaseView<Presenter> {
        fun showNoContent(isOnline: Boolean)
        fun showStats(game: Game, gameStats: GameStats)
        fun setRefreshing(enabled: Boolean)
    }

    interface Presenter : BasePresenter {
        fun loadStats()
    }
}
