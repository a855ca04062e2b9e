/*
 * Pairs a view that shows, appends or replaces pages of user game results with a presenter that
 * loads those pages on request.
 */
package pt.talvenor.bravon.kit.ui.views.performance.results

import pt.talvenor.bravon.core.kit.domain.entity.UserGameResults
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class UserDetailResultsContract {
    interface View : BaseView<Presenter> {
        fun showNoContent(isOnline: Boolean)
        fun initList(userId: String)
        fun showList()
        fun addToList(ratingsList: ArrayList<UserGameResults>, total: Int)
        fun setList(ratingsList: ArrayList<UserGameResults>, total: Int)
        fun setRefreshing(enabled: Boolean)
    }
    interface Presenter: BasePresenter{
        /**
         * Callers pass the first row to fetch as index, and 30 or 21 as offset.
         */
        fun loadList(index: Int, offset: Int, forceRefresh: Boolean)
    }

}
