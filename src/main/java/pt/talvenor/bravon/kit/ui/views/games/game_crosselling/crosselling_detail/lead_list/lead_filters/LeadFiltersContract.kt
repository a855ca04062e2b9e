/*
 * Pairs the filter screen's view, which handles a paged country list and the selection state, with
 * a presenter whose only call loads a page of countries.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_crosselling.crosselling_detail.lead_list.lead_filters

import pt.talvenor.bravon.core.kit.domain.entity.Country
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class LeadFiltersContract {
    interface View : BaseView<Presenter> {

        fun getTotal(): Int

        fun setList(countryList: ArrayList<Country>, total: Int)

        fun initList(countryList: ArrayList<Country>, total: Int)

        fun addToList(countryList: ArrayList<Country>, total: Int)

        fun setData(countries: ArrayList<Country>, isMyLeads: Boolean)

        fun showList()
    }

    interface Presenter : BasePresenter {
        /**
         * index is the start position and offset the page size, as LeadFiltersFragment uses them.
         */
        fun loadCountries(index: Int, offset: Int, forceRefresh: Boolean)
    }
}
