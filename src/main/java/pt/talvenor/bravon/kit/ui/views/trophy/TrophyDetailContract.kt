/*
 * Defines the two-way contract for the trophy detail screen. The presenter is asked to load header
 * and list, and it answers through the view's showHeaderInfo and initList.
 */
package pt.talvenor.bravon.kit.ui.views.trophy

import pt.talvenor.bravon.core.kit.domain.entity.Trophy
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class TrophyDetailContract {

    interface Presenter : BasePresenter {
        fun loadInfo()
        fun loadList()
    }

    interface View : BaseView<Presenter> {
        fun showHeaderInfo(type: String, name: String?, icon: String?, total: Int)
        fun initList(trophies: ArrayList<Trophy>)
    }

}
