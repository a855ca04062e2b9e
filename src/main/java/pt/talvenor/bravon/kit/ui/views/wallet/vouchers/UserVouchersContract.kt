/*
 * Pairs a voucher-list view, which fills or replaces the list and toggles refresh and empty
 * states, with a presenter that loads pages and cleans up on teardown.
 */
package pt.talvenor.bravon.kit.ui.views.wallet.vouchers

import pt.talvenor.bravon.core.kit.domain.entity.Voucher
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class UserVouchersContract {

    interface View : BaseView<Presenter> {
        fun initList(userId : String)
        fun addToList(list: ArrayList<Voucher>, total : Int)
        fun setList(list: ArrayList<Voucher>, total : Int)
        fun setRefreshing(enabled: Boolean)
        fun showList()
        fun showNoContent(isOnline: Boolean)
    }

    interface Presenter : BasePresenter {
        /**
         * The fragment always passes index 0 and offset 30.
         */
        fun loadList(index: Int?, offset: Int?, sort: String?, forceRefresh: Boolean)
        fun onViewDestroyed()
    }

}
