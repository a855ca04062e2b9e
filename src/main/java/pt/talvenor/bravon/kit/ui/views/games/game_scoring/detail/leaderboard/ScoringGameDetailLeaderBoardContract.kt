/*
 * Defines both sides of the leaderboard screen. The view exposes list, refresh-spinner and
 * empty-state operations. The presenter's loadList fetches a slice and hands it back through
 * setList (replace) or addToList (append), each with the reported total count.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_scoring.detail.leaderboard

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.LeaderBoardUser
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class ScoringGameDetailLeaderBoardContract {

    interface View : BaseView<Presenter> {
        fun initList(userId: String)
        fun showList()
        fun addToList(leaderBoardList: ArrayList<LeaderBoardUser>, total: Int)
        fun setList(leaderBoardList: ArrayList<LeaderBoardUser>, total: Int)
        fun setRefreshing(enabled: Boolean)
        fun showNoContent(isOnline: Boolean)
    }

    interface Presenter : BasePresenter {

        fun loadList(index: Int, offset: Int, forceRefresh: Boolean)
    }
}
