/*
 * Fetches pages of archived wallets from the manager and tells the view which panel, progress
 * indicator and data call to use. Each loadList runs its request on the computation scheduler and
 * delivers the result on the ui scheduler. Its subscription is kept in a shared container that
 * unsubscribe clears. The index and forceRefresh arguments decide both the progress indicator and
 * whether results append or replace.
 */
package pt.talvenor.bravon.kit.ui.views.wallet.archive

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.WalletArchived
import pt.talvenor.bravon.core.kit.domain.manager.walletArchived.WalletArchivedManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class WalletArchivedListPresenter(
    private val mView: WalletArchivedListContract.View,
    private val walletArchivedManager: WalletArchivedManager,
    schedulerProvider: BaseSchedulerProvider
) : WalletArchivedListContract.Presenter {

    private val mSchedulerProvider: BaseSchedulerProvider
    private val mSubscriptions: CompositeDisposable

    /**
     * Registers itself with the view during construction, so the view holds its presenter as soon
     * as this object exists.
     */
    init {
        // check restrictions
        Preconditions.checkNotNull(mView)
        this.mSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
        this.mSubscriptions = CompositeDisposable()
        // set presenter for view
        mView.setPresenter(this)
    }

    override fun subscribe() {
    }

    override fun onViewInit() {
        mView.initList()
    }

    override fun unsubscribe() {
        // Drops the pending requests; a cleared container still accepts new ones, so a later
        // loadList still works.
        mSubscriptions.clear()
    }

    override fun onConnectivityChange(isOnline: Boolean) {
        // Going online hands off to showList, which reloads only an empty list; going offline
        // shows the empty panel with the offline text.
        if (isOnline) mView.showList() else mView.showNoContent(false)
    }

    /**
     * Picks the indicator: loadList(30, 30, false) uses the loader, while loadList(0, 30, false)
     * or any call with forceRefresh true uses the swipe spinner. Both callbacks repeat the same
     * test, so they turn off whichever indicator was turned on.
     */
    override fun loadList(index: Int, offset: Int, forceRefresh: Boolean) {
        // set action loading
        if (index != 0 && !forceRefresh) mView.setLoader(true) else mView.setRefreshing(true)
        // request archived wallets
        mSubscriptions.add(
            walletArchivedManager.getList(
                index,
                offset,
                null
            )
                // Run on a background thread
                .subscribeOn(mSchedulerProvider.computation())
                // Be notified on the main thread
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(
                    DisposableAPIObserver(object :
                        APIResultCallback<ArrayList<WalletArchived>> {
                        override fun onResponse(
                            responseCode: Int,
                            data: ArrayList<WalletArchived>,
                            total: Int,
                            timeServer: Long
                        ) {
                            // stop loader and refresher
                            if (index != 0 && !forceRefresh) mView.setLoader(false) else mView.setRefreshing(
                                false
                            )
                            // add data list
                            if (total > 0) {
                                // Runs only for a positive total. A forced load replaces the list,
                                // and any other load appends, including the first one from
                                // initList. A total of zero or less shows the empty panel with the
                                // offline text hidden.
                                if (forceRefresh) mView.setList(data, total)
                                else mView.addToList(data, total)
                            } else mView.showNoContent(true)
                        }

                        // ERROR_NO_INTERNET shows the empty panel with the offline text; every
                        // other error goes to showError.
                        override fun onError(responseCode: Int, error: AppError) {
                            // stop loader and refresher
                            if (index != 0 && !forceRefresh) mView.setLoader(false) else mView.setRefreshing(
                                false
                            )
                            // check error type
                            if (error != AppError.ERROR_NO_INTERNET) mView.showError(
                                error
                            ) else mView.showNoContent(
                                false
                            )
                        }
                    })
                )
        )
    }
}
