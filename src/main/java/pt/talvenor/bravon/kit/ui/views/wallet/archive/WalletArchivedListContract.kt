/*
 * Declares how the archived wallet list screen and its presenter interact. The view sets, extends,
 * empties or refreshes a list of WalletArchived items with a total count. The presenter loads a
 * page by index and offset, optionally forcing a refresh.
 */
package pt.talvenor.bravon.kit.ui.views.wallet.archive

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.WalletArchived
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class WalletArchivedListContract {

    interface View : BaseView<Presenter> {

        fun initList()
        fun setList(list: ArrayList<WalletArchived>, total: Int)
        fun addToList(list: ArrayList<WalletArchived>, total: Int)
        fun showNoContent(isOnline: Boolean)
        fun showList()
        fun setRefreshing(enabled: Boolean)
    }

    interface Presenter : BasePresenter {

        fun loadList(index: Int, offset: Int, forceRefresh: Boolean)
    }

}
