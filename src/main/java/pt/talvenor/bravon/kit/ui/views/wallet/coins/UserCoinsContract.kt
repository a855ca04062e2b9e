/*
 * Defines the two-way contract for the wallet coins screen: the presenter fetches pages and
 * converts a finished game's coins to a voucher, and the view switches between list and empty
 * states and appends or replaces rows.
 */
package pt.talvenor.bravon.kit.ui.views.wallet.coins

import pt.talvenor.bravon.core.kit.domain.entity.WalletGameCoins
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class UserCoinsContract {
    interface Presenter : BasePresenter {
        fun loadList(index: Int, offset: Int, forceRefresh: Boolean)
        fun convertToVoucher(gameId: String)
    }

    interface View : BaseView<Presenter> {
        fun initList(userId: String)
        fun showList()
        fun showNoContent(isOnline: Boolean)
        fun addToList(list: ArrayList<WalletGameCoins>, total: Int)
        fun setList(list: ArrayList<WalletGameCoins>, total: Int)
        fun setRefreshing(enabled: Boolean)
        fun onConversionSuccess()
    }
}
