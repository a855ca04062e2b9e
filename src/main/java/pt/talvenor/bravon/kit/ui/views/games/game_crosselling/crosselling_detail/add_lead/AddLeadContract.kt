/*
 * Sets out the add-lead contract: the presenter saves a lead and requests nationality or user
 * lists, and the view answers with save success, the lead's details and the picker dialogs it is
 * asked to show.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_crosselling.crosselling_detail.add_lead

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Country
import pt.talvenor.bravon.core.kit.domain.entity.Lead
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class AddLeadContract {
  interface View : BaseView<Presenter> {
    fun onSaveSuccess()
    fun showUserListDialog()
    fun showLeadInfo(lead: Lead)
    fun showNationalityDialog(nationalities: ArrayList<Country>)
  }

  interface Presenter : BasePresenter {
    fun saveLead(lead: Lead)
    fun getNationalityList()
    fun loadUserList()
  }
}
