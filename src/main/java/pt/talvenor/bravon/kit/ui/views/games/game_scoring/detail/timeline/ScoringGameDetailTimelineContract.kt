/*
 * Defines the view and presenter interfaces for a game's event timeline: the presenter loads pages
 * of events and records likes, and the view builds, fills or extends the list, shows an empty
 * state and reflects a like.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_scoring.detail.timeline

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.GameEvent
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class ScoringGameDetailTimelineContract {

    interface View : BaseView<Presenter> {
        fun showNoContent(isOnline: Boolean)
        fun initList(game: Game)
        fun showList()
        fun addToList(eventList: ArrayList<GameEvent>, total: Int)
        fun setList(eventList: ArrayList<GameEvent>, total: Int)
        fun setRefreshing(enabled: Boolean)
        fun likeSuccess(gameEvent: GameEvent)
    }

    interface Presenter : BasePresenter {
        /**
         * The fragment calls this with (0, 30) for the first page and (item count, 21) for later
         * pages, so the second argument acts as the number of events to fetch.
         */
        fun loadList(index: Int, offset: Int, forceRefresh: Boolean)
        fun addLike(gameEvent: GameEvent)
    }
}
