/*
 * Drives an address edit form: on start it fills the form from the given address and fetches
 * countries, and on save it checks required fields before copying them into that address. Whether
 * the country is locked depends on the user's nationality, the user's stripe accountId and the
 * address's own country code. Countries are shared through UiCacheMemory.COUNTRIES, so
 * getListCountries only asks LanguageManager when that list is empty. Each request is held in
 * mSubscriptions, which unsubscribe clears.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.address

import com.google.common.base.Preconditions
import io.reactivex.disposables.CompositeDisposable
import pt.talvenor.bravon.core.kit.domain.entity.Country
import pt.talvenor.bravon.core.kit.domain.entity.Place
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.manager.language.LanguageManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class AddressEditPresenter(
        mView: AddressEditContract.View,
        private val checkCountry: Boolean,
        private val user: User,
        private val address: Place?,
        private val mCountryManager: LanguageManager,
        schedulerProvider: BaseSchedulerProvider)
    : AddressEditContract.Presenter {

    private val mSchedulerProvider: BaseSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
    private val mView: AddressEditContract.View = Preconditions.checkNotNull(mView)
    private val mSubscriptions: CompositeDisposable = CompositeDisposable()

    init {
        mView.setPresenter(this)
    }

    override fun subscribe() {}

    /**
     * True only when checkCountry is set and the nationality code, the stripe accountId and the
     * address countryCode are all non-empty; e.g. with checkCountry true but no stripe account,
     * fillAddressInfo receives false.
     */
    private fun shouldBlockCountry(): Boolean {
        return checkCountry && !user.nationality?.code.isNullOrEmpty() &&
                !user.stripe?.accountId.isNullOrEmpty() && !address?.countryCode.isNullOrEmpty()
    }

    override fun onViewInit() {
        // Without an address the form is not filled, but countries are still loaded silently,
        // feeding onListCountriesAvailable and the cache.
        address?.let { mView.fillAddressInfo(it, shouldBlockCountry()) }
        loadListCountries()
    }

    override fun unsubscribe() {
        mSubscriptions.clear()
    }

    /**
     * Checks every required field without stopping at the first empty one, so all failures are
     * flagged in one pass; any failure returns false before either address is touched.
     */
    override fun saveAddress(address: Place): Boolean {
        var requestFail = false

        if (address.address_1.isNullOrEmpty()) {
            mView.setErrorInput(R.id.addressLine1, false ,true, AppError.ERROR_EMPTY_FIELD)
            requestFail = true
        } else {
            // Valid fields get the opposite flags and a null error, so every field's state is set
            // on each save, not only on failure.
            mView.setErrorInput(R.id.addressLine1, true, false, null)
        }

        if (address.city.isNullOrEmpty()) {
            mView.setErrorInput(R.id.city, false ,true, AppError.ERROR_EMPTY_FIELD)
            requestFail = true
        } else {
            mView.setErrorInput(R.id.city, true, false, null)
        }

        if (address.zipCode.isNullOrEmpty()) {
            mView.setErrorInput(R.id.postCode, false ,true, AppError.ERROR_EMPTY_FIELD)
            requestFail = true
        } else {
            mView.setErrorInput(R.id.postCode, true, false, null)
        }

        if (address.countryCode.isNullOrEmpty() && address.countryCode.isNullOrEmpty()) {
            mView.setErrorInput(R.id.country, false ,true, AppError.ERROR_EMPTY_FIELD)
            requestFail = true
        } else {
            mView.setErrorInput(R.id.country, true, false, null)
        }

        if (requestFail) {
            return false
        }

        // With no address given to the constructor, the entered address itself is reported as
        // saved.
        this.address?.address_1 = address.address_1
        this.address?.address_2 = address.address_2
        this.address?.city = address.city
        this.address?.zipCode = address.zipCode
        this.address?.state = address.state
        this.address?.country = address.country
        this.address?.countryCode = address.countryCode
        // Rebuilt after the copy so the combined text from Place.toString() reflects the new
        // fields; a null this.address skips the whole assignment.
        this.address?.address = this.address.toString()
        if (this.address == null) address.address = address.toString()

        mView.addressSaved(this.address ?: address)
        return true
    }

    override fun getListCountries() {
        // A list cached by any earlier load is shown at once; an empty cache starts a load that
        // shows the loader, then the dialog.
        if (UiCacheMemory.COUNTRIES.size > 0) {
            mView.showCountryListDialog(UiCacheMemory.COUNTRIES)
        } else {
            loadListCountries(true)
        }
    }

    override fun onConnectivityChange(isOnline: Boolean) {}

    private fun loadListCountries(showPopup: Boolean = false) {
        if (showPopup) {
            mView.setLoader(true)
        }

        // Work runs on the computation scheduler and results return on the UI scheduler, so
        // callbacks can touch the view; keeping the disposable lets unsubscribe drop a pending
        // response.
        mSubscriptions.add(mCountryManager.countryList()
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ArrayList<Country>> {
                    override fun onResponse(responseCode: Int, data: ArrayList<Country>, total: Int, timeServer: Long) {
                        if (showPopup) {
                            mView.setLoader(false)
                        }

                        // With total 0 the cache keeps its old list and neither the dialog nor the
                        // view gets data, though the loader is already hidden.
                        if (total > 0) {
                            UiCacheMemory.COUNTRIES = data

                            if (showPopup) {
                                mView.showCountryListDialog(data)
                            } else {
                                mView.onListCountriesAvailable(data)
                            }
                        }
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        if (showPopup) {
                            mView.setLoader(false)
                        }

                        // A lost connection is not shown as an error; the loader is hidden first
                        // in both callbacks so it never outlasts a response or error.
                        if (error != AppError.ERROR_NO_INTERNET) {
                            mView.showError(error)
                        }
                    }
                })))
    }
}
