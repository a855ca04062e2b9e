/*
 * Declares the wallet screen's view and presenter roles: the view builds its tabs and draws coin
 * or tip statistics for a given type, and the presenter loads them on request.
 */
package pt.talvenor.bravon.kit.ui.views.wallet

import pt.talvenor.bravon.core.kit.domain.entity.CoinStats
import pt.talvenor.bravon.core.kit.domain.entity.TipStats
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class WalletContract {

    interface View : BaseView<Presenter> {

        fun createTabs()
        fun showCoinsStats(coinStats: CoinStats?, coinCharityStats: CoinStats?, type: Int)
        fun showTipStats(coinStats: TipStats?, type: Int)
    }

    interface Presenter : BasePresenter {

        fun loadCoinsHistory(type: Int)
        fun loadTipsHistory(type: Int)
    }

}
