/*
 * Runs a screen for editing a postal address: it fills the text fields from a Place, lets the user
 * pick a country from a list dialog, and on save builds a new Place and hands it to the presenter.
 * User clicks and focus changes call into the presenter, and the overridden view methods apply
 * what comes back: field values, per-field validation errors, the country list and the saved
 * result. Two fields hold the country choice. The code is used to match a country in a list, and
 * the Country object supplies the name and code that are saved.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.address

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import com.androidquery.AQuery
import com.androidquery.util.Constants

import pt.talvenor.bravon.core.kit.domain.entity.Country
import pt.talvenor.bravon.core.kit.domain.entity.Place
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.dialog.DialogNationalityListFragment
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment

class AddressEditFragment : BaseFragment<AddressEditContract.Presenter>(),
    AddressEditContract.View,
    View.OnClickListener,
    View.OnFocusChangeListener,
    DialogNationalityListFragment.OnDialogPopupSelectionListener {

    //Layouts
    private lateinit var addressLine1Layout: pt.talvenor.bravon.kit.ui.components.TextInputLayoutForm
    private lateinit var addressLine2Layout: pt.talvenor.bravon.kit.ui.components.TextInputLayoutForm
    private lateinit var cityLayout: pt.talvenor.bravon.kit.ui.components.TextInputLayoutForm
    private lateinit var postCodeLayout: pt.talvenor.bravon.kit.ui.components.TextInputLayoutForm
    private lateinit var stateLayout: pt.talvenor.bravon.kit.ui.components.TextInputLayoutForm
    private lateinit var countryLayout: pt.talvenor.bravon.kit.ui.components.TextInputLayoutForm
    //Views
    private lateinit var addressLine1: pt.talvenor.bravon.kit.ui.components.EditTextForm
    private lateinit var addressLine2: pt.talvenor.bravon.kit.ui.components.EditTextForm
    private lateinit var city: pt.talvenor.bravon.kit.ui.components.EditTextForm
    private lateinit var postCode: pt.talvenor.bravon.kit.ui.components.EditTextForm
    private lateinit var state: pt.talvenor.bravon.kit.ui.components.EditTextForm
    private lateinit var countryText: pt.talvenor.bravon.kit.ui.components.EditTextForm
    private lateinit var flag: ImageView
    private lateinit var countryButton: View
    //Data
    private var selectedCountryCode: String? = null
    /**
     * The only source of the country name and code in saveAddress. It stays null until a country
     * list arrives or the user picks one, so an earlier save sends null country fields.
     */
    private var selectedCountryInfo: Country? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_address_edit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        //Layouts
        addressLine1Layout = view.findViewById(R.id.addressLine1Layout)
        addressLine2Layout = view.findViewById(R.id.addressLine2Layout)
        cityLayout = view.findViewById(R.id.cityLayout)
        postCodeLayout = view.findViewById(R.id.postCodeLayout)
        stateLayout = view.findViewById(R.id.stateLayout)
        countryLayout = view.findViewById(R.id.countryLayout)
        //Views
        addressLine1 = view.findViewById(R.id.addressLine1)
        addressLine2 = view.findViewById(R.id.addressLine2)
        city = view.findViewById(R.id.city)
        postCode = view.findViewById(R.id.postCode)
        state = view.findViewById(R.id.state)
        countryText = view.findViewById(R.id.country)
        flag = view.findViewById(R.id.flag)
        countryButton = view.findViewById(R.id.countryButton)

        //Click listeners
        view.findViewById<View>(R.id.saveButton).setOnClickListener(this)
        view.findViewById<View>(R.id.countryButton).setOnClickListener(this)
        // Focusing the country text asks for the country list, just as the country button does, so
        // both ways of reaching the field load countries.
        countryText.onFocusChangeListener = this
        countryText.setOnEditorActionListener(object: TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // The keyboard's Done action on the country field saves at once. Any other action
                // returns false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    //Keyboard done clicked
                    saveAddress()
                    return true
                }
                return false
            }
        })

        // The base call runs last, once every lateinit view field has been assigned.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.saveButton -> saveAddress()
            // Only requests the list. The result returns through onListCountriesAvailable or
            // showCountryListDialog.
            R.id.countryButton -> presenter?.getListCountries()
        }
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        when(v?.id) {
            R.id.country -> {
                // Reacts only when focus is gained. Losing focus does nothing.
                if (hasFocus)
                    presenter?.getListCountries()
            }
        }
    }

    // ------------------------------------------------------------
    // Address info
    // ------------------------------------------------------------
    override fun fillAddressInfo(address: Place, blockCountry: Boolean) {
        // Copies each Place field into its input. The country text shows the stored name, but no
        // Country object is chosen here.
        addressLine1.setText(address.address_1)
        addressLine2.setText(address.address_2)
        city.setText(address.city)
        postCode.setText(address.zipCode)
        state.setText(address.state)
        countryText.setText(address.country)
        // The layout, text and button are switched together so a blocked country can be neither
        // typed, focused nor opened through the picker.
        if (blockCountry){
            countryLayout.isEnabled = false
            countryText.isEnabled = false
            countryButton.isEnabled = false
        } else {
            countryLayout.isEnabled = true
            countryText.isEnabled = true
            countryButton.isEnabled = true
        }
        // Only the code is kept, and selectedCountryInfo keeps its old value. It is later matched
        // against this code when a country list arrives.
        this.selectedCountryCode = address.countryCode
    }

    // ------------------------------------------------------------
    // Validations
    // ------------------------------------------------------------
    override fun setErrorInput(id: Int, valid: Boolean, error: Boolean, appError: AppError?) {
        // Maps a field id to its layout and ignores any other id. The valid and error flags are
        // set separately, and the message is set only when error is true. For example, (R.id.city,
        // false, true, e) marks the city layout unvalidated, enables its error and shows e's
        // message.
        when(id) {
            R.id.addressLine1 -> {
                addressLine1Layout.isValidated = valid
                addressLine1Layout.isErrorEnabled = error
                if (error)
                    addressLine1Layout.error = appError?.getMessage(context)
            }
            R.id.addressLine2 -> {
                addressLine2Layout.isValidated = valid
                addressLine2Layout.isErrorEnabled = error
                if (error)
                    addressLine2Layout.error = appError?.getMessage(context)
            }
            R.id.city -> {
                cityLayout.isValidated = valid
                cityLayout.isErrorEnabled = error
                if (error)
                    cityLayout.error = appError?.getMessage(context)
            }
            R.id.postCode -> {
                postCodeLayout.isValidated = valid
                postCodeLayout.isErrorEnabled = error
                if (error)
                    postCodeLayout.error = appError?.getMessage(context)
            }
            R.id.state -> {
                stateLayout.isValidated = valid
                stateLayout.isErrorEnabled = error
                if (error)
                    stateLayout.error = appError?.getMessage(context)
            }
            R.id.country -> {
                countryLayout.isValidated = valid
                countryLayout.isErrorEnabled = error
                if (error)
                    countryLayout.error = appError?.getMessage(context)
            }
        }
    }

    // ------------------------------------------------------------
    // Save Address
    // ------------------------------------------------------------
    private fun saveAddress() {
        // A fresh Place is built from the current input text each time, so nothing from the loaded
        // address carries over except what is still in the fields.
        val place = Place()
        place.address_1 = addressLine1.text.toString()
        place.address_2 = addressLine2.text.toString()
        place.city = city.text.toString()
        place.zipCode = postCode.text.toString()
        place.state = state.text.toString()
        // The country comes from selectedCountryInfo, not from countryText, so text typed into the
        // country field is not saved.
        place.country = selectedCountryInfo?.name
        place.countryCode = selectedCountryInfo?.code
        presenter?.saveAddress(place)
    }

    /**
     * The host activity must be an AddressEditActivity, or the cast throws.
     */
    override fun addressSaved(address: Place) {
        (activity as AddressEditActivity).setResultSuccess(address)
    }

    // ------------------------------------------------------------
    // List available countries
    // ------------------------------------------------------------
    override fun onListCountriesAvailable(countries: ArrayList<Country>) {
        // Looks up the remembered code. If it is null or not in the list, the first country is
        // used, so the list must not be empty, because countries[0] throws on an empty list. Only
        // the flag and selectedCountryInfo change: the country text and selectedCountryCode are
        // left as they were.
        var curCountry = countries.find { it.code == this.selectedCountryCode }
        if (curCountry == null)
            curCountry = countries[0]

        this.selectedCountryInfo = curCountry
        // AQuery loads the thumbnail into the flag view with memory and file caching enabled and
        // the view's current width as target width. It shows ic_no_flag as fallback and fades in
        // images fetched from the network.
        AQuery(flag).id(flag).image(
            curCountry.flag?.thumb,
            true,
            true,
            flag.width,
            R.drawable.ic_no_flag,
            null,
            Constants.FADE_IN_NETWORK
        )
    }

    override fun showCountryListDialog(countries: ArrayList<Country>) {
        // Passes the current selection and this fragment as the selection listener, so a pick
        // comes back through onNationalitySelected.
        val dialog: DialogNationalityListFragment = DialogNationalityListFragment.newInstance(
            countries,
            selectedCountryInfo,
            ArrayList<Country>(),
            true,
            false,
            this
        )
        // Shown through childFragmentManager, which ties the dialog to this fragment rather than
        // the activity.
        dialog.show(childFragmentManager, DialogNationalityListFragment.TAG)
    }

    /**
     * Unlike onListCountriesAvailable, a pick updates the code, the object, the flag and the
     * visible country text together, so the saved Place matches what is shown.
     */
    override fun onNationalitySelected(nationality: Country) {
        this.selectedCountryInfo = nationality
        this.selectedCountryCode = nationality.code
        AQuery(flag).id(flag).image(
            nationality.flag?.thumb,
            true,
            true,
            flag.width,
            R.drawable.ic_no_flag,
            null,
            Constants.FADE_IN_NETWORK
        )
        countryText.setText(nationality.name)
    }
    /**
     * Multi-selection results are ignored. Only the single-pick callback changes state.
     */
    override fun onNationalitiesSelected(nationalities: ArrayList<Country>) {}

    companion object {
        /**
         * The class name, for use as a fragment tag.
         */
        val TAG: String       = AddressEditFragment::class.java.name

        /**
         * Attaches an empty arguments bundle, so the fragment takes no launch parameters.
         */
        fun newInstance(): AddressEditFragment {
            val args = Bundle()
            val fragment = AddressEditFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
