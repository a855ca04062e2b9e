/*
 * Declares the address editor's contract. The presenter saves a place and loads countries, and the
 * view receives countries, input errors, form contents and the saved address.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.address

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Country
import pt.talvenor.bravon.core.kit.domain.entity.Place
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class AddressEditContract {
    interface Presenter : BasePresenter {
        fun saveAddress(address: Place): Boolean
        /**
         * This returns nothing, so the countries must come back through View callbacks such as
         * onListCountriesAvailable.
         */
        fun getListCountries()
    }

    interface View : BaseView<AddressEditContract.Presenter> {
        /**
         * The presenter never passes a null country list.
         */
        fun onListCountriesAvailable(countries: ArrayList<Country>)
        fun setErrorInput(id: Int, isValid: Boolean, hasError: Boolean, error: AppError?)
        fun fillAddressInfo(address: Place, blockCountry: Boolean)
        fun addressSaved(address: Place)
        fun showCountryListDialog(countries: ArrayList<Country>)
    }
}
