/*
 * Loads the card list from PaymentCardManager and tells the view which spinner to stop, whether to
 * replace or append cards, and when to show the empty or error state. Construction registers the
 * presenter with the view; the view then calls loadList. Each request is held in a
 * CompositeDisposable, so unsubscribe cancels any request still pending. The forceRefresh flag
 * picks both the refresh indicator versus the loader and setList versus addToList.
 */
package pt.talvenor.bravon.kit.ui.views.payments.methods

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.CreditCard
import pt.talvenor.bravon.core.kit.domain.manager.cards.PaymentCardManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class PaymentMethodsPresenter(mView: PaymentMethodsContract.View
                              , private val mCardManager: PaymentCardManager
                              , schedulerProvider: BaseSchedulerProvider) : PaymentMethodsContract.Presenter {

    private val mSchedulerProvider: BaseSchedulerProvider
    private val mSubscriptions: CompositeDisposable
    
    private val mView: PaymentMethodsContract.View

    init {
        this.mView = Preconditions.checkNotNull(mView)

        this.mSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
        this.mSubscriptions = CompositeDisposable()

        // Registering here means the view holds this presenter as soon as it is constructed.
        this.mView.setPresenter(this)
    }

    override fun onViewInit() { mView.initList(ArrayList()) }
    override fun subscribe() {}
    /**
     * clear disposes pending requests but keeps the container usable, so later loadList calls
     * still work.
     */
    override fun unsubscribe() { mSubscriptions.clear() }

    /** Observables List **/
    override fun loadList(forceRefresh: Boolean) {
        // The same flag decides which indicator each callback below turns off.
        if(forceRefresh) mView.setRefreshing(true) else mView.setLoader(true)
        
        // The request runs on the computation scheduler, and results arrive on the UI scheduler
        // because the callbacks update views.
        mSubscriptions.add(mCardManager.list()
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object: APIResultCallback<ArrayList<CreditCard>>{
                    override fun onResponse(responseCode: Int, data: ArrayList<CreditCard>, total: Int, timeServer: Long) {

                        if(forceRefresh) mView.setRefreshing(false) else mView.setLoader(false)

                        // Emptiness is judged by the reported total, not by the size of data: a
                        // total of 0 shows no content even if data has entries.
                        if(total > 0) {
                            if(forceRefresh) mView.setList(data, total) else mView.addToList(data, total)

                        } else mView.showNoContent(true)
                    }

                    override fun onError(responseCode:Int, error: AppError) {

                        if(forceRefresh) mView.setRefreshing(false) else mView.setLoader(false)

                        // A missing connection shows only the empty state, marked offline; any
                        // other error also shows the error.
                        if (error != AppError.ERROR_NO_INTERNET) {

                            mView.showError(error)
                            mView.showNoContent(true)

                        } else mView.showNoContent(false)
                    }
                })))
    }

    override fun onConnectivityChange(isOnline: Boolean) {}
}
