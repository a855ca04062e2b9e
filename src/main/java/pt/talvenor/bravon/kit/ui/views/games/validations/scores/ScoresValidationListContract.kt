/*
 * Declares both sides of the score-validation list screen. The presenter pages through game scores
 * and accepts or rejects them. The view shows pages, a refresh spinner and an empty state, and
 * drops each score once the presenter reports it handled.
 */
package pt.talvenor.bravon.kit.ui.views.games.validations.scores

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.GameScore
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class ScoresValidationListContract {
    interface Presenter : BasePresenter {
        fun loadList(index: Int, offset: Int, forceRefresh: Boolean)
        fun acceptScore(score: GameScore)
        fun rejectScore(score: GameScore)
    }

    interface View : BaseView<Presenter> {
        //        List
        fun initList()
        fun showList()
        fun setList(scoresValidations: ArrayList<GameScore>, total: Int)
        fun addToList(scoresValidations: ArrayList<GameScore>, total: Int)
        fun setRefreshing(enabled: Boolean)
        fun scoreAccepted(score: GameScore)
        fun scoreRejected(score: GameScore)
        fun showNoContent(isOnline: Boolean)
    }

}
