/*
 * Pairs the coupon list view with its presenter: the presenter loads pages and tells the view to
 * append, replace or show the empty panel.
 */
package pt.talvenor.bravon.kit.ui.views.wallet.coupons

import pt.talvenor.bravon.core.kit.domain.entity.Coupon
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

/**
 * This specifies the contract between the view and the presenter.
 */

class UserCouponsContract {

    interface View : BaseView<UserCouponsContract.Presenter> {

        fun showNoContent(isOnline: Boolean)
        fun showList()

        fun initList(userId: String)

        fun addToList(list: ArrayList<Coupon>, total: Int)
        fun setList(list: ArrayList<Coupon>, total: Int)

        fun setRefreshing(enabled: Boolean)

    }

    interface Presenter : BasePresenter {

        /**
         * When forceRefresh is true, the view replaces its list instead of appending to it.
         */
        fun loadList(index: Int, offset : Int, forceRefresh : Boolean)

    }
}
