/*
 * Defines the view and presenter pair for the ratings screen. The presenter pushes pages, refresh
 * state and the empty state into the View, and the View asks for pages through loadList.
 */
package pt.talvenor.bravon.kit.ui.views.performance.ratings

import pt.talvenor.bravon.core.kit.domain.entity.Rating
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class UserDetailRatingsContract {

    interface View : BaseView<Presenter> {

        fun showNoContent(isOnline: Boolean)

        fun initList(userId: String)
        fun showList() //ifneeded
        fun addToList(ratingsList: ArrayList<Rating>, total: Int)
        fun setList(ratingsList: ArrayList<Rating>, total: Int)
        fun setRefreshing(enabled: Boolean)
    }

    interface Presenter : BasePresenter {
        /**
         * The fragment passes the start position as index and the page size as offset, either 30
         * or 21.
         */
        fun loadList(index: Int, offset: Int, forceRefresh: Boolean)
    }
}
