/*
 * Loads the countries a game's leads can be filtered by and shows which of them are already
 * selected. The view is seeded with an empty list, then loadCountries requests a page of countries
 * for the game through LeadManager. The request runs on the computation scheduler and its
 * callbacks run on the UI scheduler. A response splits into two view calls: the countries matching
 * the preselected codes, then the full page. Every request is held in one CompositeDisposable,
 * which unsubscribe clears.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_crosselling.crosselling_detail.lead_list.lead_filters

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Country
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.manager.lead.LeadManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

/**
 * selectedCodes holds the country codes used to mark returned countries as selected, and isMyLeads
 * is only forwarded to setData.
 */
class LeadFiltersPresenter(private val mView: LeadFiltersContract.View,
                           private val game: Game,
                           private val selectedCodes: ArrayList<String>,
                           private val isMyLeads: Boolean,
                           private val leadManager: LeadManager,
                           private val mSchedulerProvider: BaseSchedulerProvider) : LeadFiltersContract.Presenter {

    /**
     * Holds every request started by loadCountries; clearing it disposes them, so no callback
     * reaches the view afterwards, and it still accepts later requests.
     */
    private val mSubscriptions = CompositeDisposable()

    init {
        Preconditions.checkNotNull(mView)
        Preconditions.checkNotNull(mSchedulerProvider, "schedulerProvider cannot be null")
        // Registering with the view here means constructing the presenter is enough to wire it up.
        mView.setPresenter(this)
    }

    override fun subscribe() {}

    override fun onViewInit() {
        // Shows an empty list with total 0 before the first page is requested.
        mView.initList(ArrayList(),0)
    }

    override fun unsubscribe() {
        mSubscriptions.clear()
    }

    override fun onConnectivityChange(isOnline: Boolean) {

    }

    override fun loadCountries(index: Int, offset: Int, forceRefresh: Boolean) {

        // Only the game id, index and offset are sent; every other filter argument is null.
        mSubscriptions.add(leadManager.filterList(game._id, null, null, null, index, offset, null)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ArrayList<Country>> {
                    override fun onResponse(responseCode: Int, data: ArrayList<Country>, total: Int, timeServer: Long) {
                        // The view's own total is also checked, so a reply with total 0 still
                        // refreshes a list that already has rows (server total 0, view total 12
                        // sets data); only when both are 0 is the loader just hidden.
                        if ((total > 0) || (mView.getTotal() > 0)) {
                            val list = ArrayList<Country>()
                            // Each country is added once per matching selected code and keeps the
                            // order of data; duplicate codes add it twice, and a null code is
                            // compared as an empty string.
                            data.forEach { country ->
                                selectedCodes.forEach {
                                    if (it.equals(country.code ?: "")) {
                                        list.add(country)
                                    }
                                }
                            }
                            mView.setData(list, isMyLeads)
                            mView.setList(data, total)
                        } else {
                            mView.setLoader(false)
                        }
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false)
                        // A no-internet error only hides the loader; any other error is also
                        // shown.
                        if (!error.equals(AppError.ERROR_NO_INTERNET)) {
                            mView.showError(error)
                        }
                    }
                })))
    }

}
