/*
 * Defines the contract for the tips list screen. The presenter loads pages of Tip items, and the
 * view switches between the list, empty and offline states and shows refresh progress.
 */
package pt.talvenor.bravon.kit.ui.views.wallet.tips

import pt.talvenor.bravon.core.kit.domain.entity.Tip
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class TipsListContract {

    interface Presenter : BasePresenter {

        fun loadList(index: Int, offset: Int, forceRefresh: Boolean)
    }

    interface View : BaseView<Presenter> {

        fun showNoContent(isOnline: Boolean)
        fun initList(list: ArrayList<Tip>)
        fun showList()
        fun addToList(list: ArrayList<Tip>, total: Int)
        fun setList(list: ArrayList<Tip>, total: Int)
        fun setRefreshing(enabled: Boolean)
    }
}
