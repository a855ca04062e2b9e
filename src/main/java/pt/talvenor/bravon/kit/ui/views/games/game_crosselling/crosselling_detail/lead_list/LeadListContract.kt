/*
 * Sets out the lead-list contract. The presenter loads leads by index and offset, optionally
 * forcing a refresh; it also attaches an owner to a lead and exposes the game. The view builds,
 * extends or replaces the list and shows the empty or refreshing state.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_crosselling.crosselling_detail.lead_list

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.Lead
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class LeadListContract {
  interface View : BaseView<Presenter> {
    fun initList(leadList: ArrayList<Lead>, total: Int)
    fun addToList(leadList: ArrayList<Lead>, total: Int)
    fun setList(leadList: ArrayList<Lead>, total: Int, update: Boolean = true)
    fun getTotal(): Int
    fun showNoContent(isOnline: Boolean)
    fun showList()
    fun setChangeSuccess(lead: Lead)
    fun setRefreshing(enabled: Boolean)
  }

  interface Presenter : BasePresenter {
    fun loadLeads(index: Int, offset: Int, forceRefresh: Boolean)
    fun attachOwner(lead: Lead)
    fun getGameId(): String
    fun getCrossellingGame(): Game
    fun setData(countries: ArrayList<String>, isMyLeads: Boolean)
  }
}
