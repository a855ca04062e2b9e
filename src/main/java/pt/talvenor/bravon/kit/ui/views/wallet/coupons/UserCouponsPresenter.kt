/*
 * Fetches coupon pages through CouponsManager and turns each outcome into view calls. The
 * constructor hands itself to the view, and onViewInit triggers the first load. Each request is
 * held in a CompositeDisposable that unsubscribe clears. Two conditions, whether a load starts at
 * index 0 and whether it is forced, choose the progress indicator. The forced flag alone decides
 * whether results replace or extend the list.
 */
package pt.talvenor.bravon.kit.ui.views.wallet.coupons

import com.google.common.base.Preconditions
import io.reactivex.disposables.CompositeDisposable
import java.util.ArrayList
import pt.talvenor.bravon.core.kit.domain.entity.Coupon
import pt.talvenor.bravon.core.kit.domain.entity.OrganizationServiceStatus
import pt.talvenor.bravon.core.kit.domain.manager.coupons.CouponsManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class UserCouponsPresenter(
    mView: UserCouponsContract.View,
    private val couponsManager: CouponsManager,
    schedulerProvider: BaseSchedulerProvider
) : UserCouponsContract.Presenter {


    private val mView: UserCouponsContract.View
    private val mSubscriptions: CompositeDisposable
    private val mSchedulerProvider: BaseSchedulerProvider


    init {
        this.mView = Preconditions.checkNotNull(mView)
        this.mSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
        this.mSubscriptions = CompositeDisposable()

        // Registering here lets the view reach this presenter as soon as it is built, before
        // onViewInit asks it to initList.
        this.mView.setPresenter(this)
    }

    override fun onViewInit() {
        mView.initList("")
    }

    override fun subscribe() {}

    override fun unsubscribe() {
        // clear disposes pending requests, so no late response reaches the view, and it leaves the
        // container usable for later requests.
        this.mSubscriptions.clear()
    }

    override fun onConnectivityChange(isOnline: Boolean) {
        if(isOnline){
            // When online, showList reloads only if the list is still empty; when offline, the
            // no-internet message is shown.
            mView.showList()
        }
        else{
            mView.showNoContent(false)
        }
    }


    override fun loadList(index: Int, offset : Int, forceRefresh : Boolean) {

        // With the wallet service unavailable, no request is made and the plain empty panel is
        // shown.
        if(!UiCacheMemory.checkStatusService(OrganizationServiceStatus.SERVICES.WALLET)){
            mView.showNoContent(true)
            return
        }

        // Example: loadList(0, 30, false) and loadList(30, 30, true) use the swipe spinner, while
        // loadList(30, 30, false) uses the loader; both callbacks test the same condition to hide
        // the matching indicator.
        if (index == 0 || forceRefresh) {
            mView.setRefreshing(true)
        }
        else{
            mView.setLoader(true)
        }

        mSubscriptions.add(
            couponsManager.getList(index, offset, null)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ArrayList<Coupon>> {

                    override fun onResponse(responseCode: Int, data: ArrayList<Coupon>, total: Int, timeServer : Long) {

                        when {
                            index == 0 || forceRefresh -> mView.setRefreshing(false)
                            else -> mView.setLoader(false)
                        }

                        // Decided by the reported total, not the size of data: a forced reload
                        // replaces the list, any other page is appended, and a total of 0 shows
                        // the empty panel.
                        if (total > 0) {
                            if (forceRefresh) mView.setList(data, total)
                            else mView.addToList(data, total)
                        } else {
                            mView.showNoContent(true)
                        }
                    }

                    override fun onError(responseCode: Int, error: AppError) {

                        when {
                            index == 0 || forceRefresh -> mView.setRefreshing(false)
                            else -> mView.setLoader(false)
                        }

                        when {
                            // A missing connection shows the no-internet message; other errors
                            // show the error and then the plain empty panel.
                            error.equals(AppError.ERROR_NO_INTERNET) -> mView.showNoContent(false)
                            else -> {
                                mView.showError(error)
                                mView.showNoContent(true)
                            }
                        }
                    }
                })))

    }

}
