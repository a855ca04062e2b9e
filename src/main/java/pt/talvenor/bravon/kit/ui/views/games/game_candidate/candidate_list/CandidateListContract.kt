/*
 * Defines the candidate list's View and Presenter. The presenter loads candidates through
 * loadCandidateList, which takes index, offset and sort values and a forceRefresh flag. The view
 * fills its list from each result with the total: initList, addToList or setList.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_candidate.candidate_list

import pt.talvenor.bravon.core.kit.domain.entity.Candidate
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class CandidateListContract {

    interface View : BaseView<Presenter> {
        fun getTotal(): Int

        fun setRefreshing(enabled: Boolean)

        fun initList(candidateList: ArrayList<Candidate>, total: Int)

        fun addToList(candidateList: ArrayList<Candidate>, total: Int)

        fun setList(candidateList: ArrayList<Candidate>, total: Int)

        fun getChallengeInfo(game: Game?)

        fun onRefresh()

        fun showList()

        fun showNoContent(isOnline: Boolean)
    }

    interface Presenter : BasePresenter {

        fun isFromGame(): Boolean

        fun getGame(): Game?

        fun loadCandidateList(populate: String?, index: Int?, offset: Int?, sort: String?, forceRefresh: Boolean)
    }
}
