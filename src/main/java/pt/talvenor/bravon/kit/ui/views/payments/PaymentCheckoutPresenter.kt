/*
 * Drives the checkout screen for one in-app product. It charges the user's card through the
 * payment manager and, for printable products, sends a separate print order through the print
 * manager. The view is registered with this presenter during construction, and each request
 * callback ends its flow with orderFinishedOrCanceled, whether the request succeeded or failed.
 * capturePaymentOnServer hands the returned client secret to the view so it can confirm the
 * payment. Each request runs on the computation scheduler, reports on the UI scheduler, and is
 * held in one shared disposable container.
 */
package pt.talvenor.bravon.kit.ui.views.payments

import android.util.Log

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableCompletableObserver

import pt.talvenor.bravon.core.kit.domain.entity.CourseCertificate
import pt.talvenor.bravon.core.kit.domain.entity.CreditCard
import pt.talvenor.bravon.core.kit.domain.entity.InAppProduct
import pt.talvenor.bravon.core.kit.domain.entity.OrderPayment
import pt.talvenor.bravon.core.kit.domain.entity.Place
import pt.talvenor.bravon.core.kit.domain.entity.PrintOrder
import pt.talvenor.bravon.core.kit.domain.entity.PrintOrderShipping
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.entity.stripe.StripePayment
import pt.talvenor.bravon.core.kit.domain.manager.payments.PaymentManager
import pt.talvenor.bravon.core.kit.domain.manager.print.PrintManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider
import pt.talvenor.bravon.kit.ui.views.payments.PaymentCheckoutContract.Presenter
import pt.talvenor.bravon.kit.ui.views.payments.PaymentCheckoutContract.View

/**
 * Listens to user actions from the UI, retrieves the data and updates
 * the UI as required.
 */
class PaymentCheckoutPresenter constructor(
    view: View,
    private val inAppProduct: InAppProduct,
    private var user: User,
    private val certificate: CourseCertificate?,
    private var mPaymentManager: PaymentManager,
    private val mPrintManager: PrintManager,
    schedulerProvider: BaseSchedulerProvider
) : Presenter {

    private val mView: View
    private val mSchedulerProvider: BaseSchedulerProvider

    /**
     * Collects the disposables of every request started by capturePaymentOnServer and placeOrder
     * in one container.
     */
    private val mSubscriptions = CompositeDisposable()

    init {
        // The cast only restates the view's type after its null check; checkNotNull throws
        // before anything is assigned, so a presenter is never built with a null view or
        // scheduler.
        mView = Preconditions.checkNotNull<Any>(view) as View
        mSchedulerProvider = Preconditions.checkNotNull(
            schedulerProvider,
            "schedulerProvider cannot be null"
        )

        // Registering here means that building the presenter is enough to connect it to the view.
        mView.setPresenter(this)
    }

    override fun subscribe() {

    }

    override fun unsubscribe() {
    }

    override fun onConnectivityChange(isOnline: Boolean) {
    }

    override fun onViewInit() {
        mView.showInfo(inAppProduct, user, null)
    }

    override fun capturePaymentOnServer(card: CreditCard) {
        val payment = OrderPayment()
        // The user-currency price is used when present. If userCurrency or its price is null, the
        // product's own price is used, and the currency falls back to "eur" in the same way. For
        // example, a product with no userCurrency is charged inAppProduct.price in eur.
        payment.amount = inAppProduct.userCurrency?.price ?: inAppProduct.price
        payment.currency = inAppProduct.userCurrency?.code ?: "eur"
        payment.paymentMethod = card.id
        payment.customerId = user.stripe?.customerId
        payment.product = inAppProduct.product
        // Each checkout charges a single unit of the product.
        payment.quantity = 1

        Log.e("STRIPE", "capturePaymentOnServer().customerId(): " + payment.customerId)

        // The request runs on the computation scheduler and its callbacks run on the ui()
        // scheduler, where the view methods below are called.
        mSubscriptions.add(
            mPaymentManager.capturePayment(payment)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(
                    DisposableAPIObserver<StripePayment>(
                        object : APIResultCallback<StripePayment> {
                            override fun onResponse(
                                responseCode: Int,
                                data: StripePayment,
                                total: Int,
                                timeServer: Long
                            ) {
                                mView.setLoader(false)

                                // The confirm step starts only when the server returned a payment
                                // id. Otherwise the loader is hidden and the checkout flow is ended.
                                if (data.id.isNullOrEmpty().not()) {
                                    // A null card id or client secret is passed as an empty
                                    // string, so the view gets non-null arguments along with the
                                    // user.
                                    mView.createConfirmPaymentIntent(card.id ?: "", data.client_secret ?: "", user)
                                } else {
                                    mView.orderFinishedOrCanceled()
                                }
                            }

                            override fun onError(responseCode: Int, error: AppError) {
                                Log.e("STRIPE", "capturePaymentOnServer().onError(): " + error)

                                mView.setLoader(false)

                                // A missing connection ends the flow without an error message; any
                                // other error is shown first.
                                if (error != AppError.ERROR_NO_INTERNET)
                                    mView.showError(error)

                                mView.orderFinishedOrCanceled()
                            }
                        })
                )
        )
    }

    /**
     * Shows the loader at once; each branch below hides it again in both its success and error
     * callbacks. The amount uses total rather than price, with the same userCurrency and "eur"
     * fallbacks as capturePaymentOnServer.
     */
    override fun placeOrder(paymentId: String, address: Place) {
        mView.setLoader(true)

        val order = PrintOrder()
        order.amount = inAppProduct.userCurrency?.total ?: inAppProduct.total
        order.currency = inAppProduct.userCurrency?.code ?: "eur"
        // The cached signed-in user must be set: the !! throws if UiCacheMemory.USER_ME is null,
        // before any request starts.
        order.shipping = PrintOrderShipping(UiCacheMemory.USER_ME!!, address)

        Log.e("INAPP", "***** placeOrder().printOrder = $order")

        // Only certificate and poster products start a print request; any other product type makes
        // no request.
        if (inAppProduct.productType == InAppProduct.TYPE.CERTIFICATE.key) {
            // Certificates are printed by the certificate's id, while posters below are printed by
            // the cached user's id.
            mSubscriptions.add(
                mPrintManager.printCertificate(certificate?._id ?: "", order)
                    .subscribeOn(mSchedulerProvider.computation())
                    .observeOn(mSchedulerProvider.ui())
                    .subscribeWith(object : DisposableCompletableObserver() {
                        // Success is reported before the flow is ended. The error callback also
                        // ends the flow, so the view gets orderFinishedOrCanceled whichever way
                        // the request finishes.
                        override fun onComplete() {
                            mView.setLoader(false)
                            mView.placeOrderSuccessfully()

                            mView.orderFinishedOrCanceled()
                        }

                        override fun onError(e: Throwable) {
                            mView.setLoader(false)
                            // The Throwable is turned into an AppError for display; unlike
                            // capturePaymentOnServer, this also shows no-internet errors.
                            mView.showError(AppError.fromThrowable(e))

                            mView.orderFinishedOrCanceled()
                        }
                    })
            )
        } else if (inAppProduct.productType == InAppProduct.TYPE.POSTER.key) {
            mSubscriptions.add(
                mPrintManager.printPoster(UiCacheMemory.USER_ME?._id ?: "", order)
                    .subscribeOn(mSchedulerProvider.computation())
                    .observeOn(mSchedulerProvider.ui())
                    .subscribeWith(object : DisposableCompletableObserver() {
                        override fun onComplete() {
                            mView.setLoader(false)
                            mView.placeOrderSuccessfully()

                            mView.orderFinishedOrCanceled()
                        }

                        override fun onError(e: Throwable) {
                            mView.setLoader(false)
                            mView.showError(AppError.fromThrowable(e))

                            mView.orderFinishedOrCanceled()
                        }
                    })
            )
        }
    }
}
