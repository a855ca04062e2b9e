/*
 * Saves a tokenized card through PaymentCardManager and reports the outcome to the view. addCard
 * runs the create call on the computation scheduler and delivers the result on the ui scheduler.
 * It turns the loader off on either outcome, then hands the card to the view or shows the error.
 * Each request's disposable is kept in mSubscriptions, so unsubscribe drops results still pending.
 */
package pt.talvenor.bravon.kit.ui.views.payments.methods.card

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import pt.talvenor.bravon.core.kit.domain.entity.CreditCard
import pt.talvenor.bravon.core.kit.domain.manager.cards.PaymentCardManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class PaymentAddCardPresenter(
        view: PaymentAddCardContract.View,
        private val mCardManager: PaymentCardManager,
        schedulerProvider: BaseSchedulerProvider)
    : PaymentAddCardContract.Presenter {

    private val mView: PaymentAddCardContract.View = Preconditions.checkNotNull(view)
    private val mSchedulerProvider: BaseSchedulerProvider =
            Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")

    private val mSubscriptions: CompositeDisposable = CompositeDisposable()

    init {
        mView.setPresenter(this)
    }

    override fun subscribe() {
    }

    override fun unsubscribe() {
        // clear disposes the current requests but keeps the container usable, so later addCard
        // calls still work.
        mSubscriptions.clear()
    }

    override fun onViewInit() {
    }

    override fun onConnectivityChange(isOnline: Boolean) {
    }

    override fun addCard(cardToken: String) {
        val tw = mCardManager.create(cardToken)
            .subscribeOn(mSchedulerProvider.computation())
            .observeOn(mSchedulerProvider.ui())
            .subscribeWith(DisposableAPIObserver(object : APIResultCallback<CreditCard> {
                override fun onResponse(responseCode: Int, data: CreditCard, total: Int, timeServer: Long) {
                    mView.setLoader(false)
                    mView.cardSavedSuccessfully(data)
                }

                override fun onError(responseCode: Int, error: AppError) {
                    mView.setLoader(false)

                    // A no-internet error hides the loader but shows no message.
                    if (error != AppError.ERROR_NO_INTERNET) {
                        mView.showError(error)
                    }
                }
            }))
        mSubscriptions.add(tw)
    }
}
