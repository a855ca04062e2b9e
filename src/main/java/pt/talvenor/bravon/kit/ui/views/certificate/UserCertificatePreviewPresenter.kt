/*
 * Drives the certificate preview by showing the image, fetching the certificate print price from
 * the print manager, caching the first product returned and handing it to the view to open
 * checkout. Requests run on the computation scheduler and report back on the UI scheduler. All of
 * them are held in one CompositeDisposable, which unsubscribe clears. pendingLoad keeps the
 * showPopup flag of a request still in flight, so subscribe can reissue it when the view returns.
 */
package pt.talvenor.bravon.kit.ui.views.certificate

import com.google.common.base.Preconditions
import io.reactivex.disposables.CompositeDisposable
import pt.talvenor.bravon.core.kit.domain.entity.CourseCertificate
import pt.talvenor.bravon.core.kit.domain.entity.InAppProduct
import pt.talvenor.bravon.core.kit.domain.manager.print.PrintManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class UserCertificatePreviewPresenter(mView: UserCertificatePreviewContract.View,
                                      private val certificate: CourseCertificate,
                                      private val mPrintManager: PrintManager,
                                      schedulerProvider: BaseSchedulerProvider) :
        UserCertificatePreviewContract.Presenter {

    /**
     * Cached price; once it is set, getPrice opens checkout without another request.
     */
    private var printPrice: InAppProduct? = null
    // showPopup of the price request in flight, null when none is pending.
    private var pendingLoad: Boolean? = null
    private val mView: UserCertificatePreviewContract.View = Preconditions.checkNotNull(mView)
    private val mSchedulerProvider: BaseSchedulerProvider =
            Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
    private val mSubscriptions: CompositeDisposable = CompositeDisposable()

    init {
        this.mView.setPresenter(this)
    }

    override fun onViewInit() {
        // The url falls back to an empty string when the certificate has no image; the price is
        // then prefetched with showPopup false, so no loader or error appears for it.
        mView.showCertificate(certificate.image?.url ?: "")

        loadPrice(false)
    }

    override fun onConnectivityChange(isOnline: Boolean) {
    }

    override fun subscribe() {
        // Restarts a price request that was still pending when the view went away.
        pendingLoad?.let {
            // Clearing first drops the stale subscription before the request is reissued with the
            // remembered flag.
            mSubscriptions.clear()
            loadPrice(it)
        }
    }

    override fun unsubscribe() {
        mSubscriptions.clear()
    }

    override fun getPrice(showPopup: Boolean) {
        // Example: a first tap with nothing cached calls loadPrice(true), which shows the loader
        // and opens checkout when the response arrives; a later tap finds printPrice set and opens
        // checkout at once.
        printPrice?.let {
            mView.showPrintPopup(it, UiCacheMemory.USER_ME!!, certificate)
        } ?: kotlin.run {
            loadPrice(showPopup)
        }
    }

    private fun loadPrice(showPopup: Boolean) {
        if (showPopup) {
            mView.setLoader(true)
        }
        pendingLoad = showPopup

        val subscription = mPrintManager.getPrice(InAppProduct.TYPE.CERTIFICATE.key)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ArrayList<InAppProduct>> {
                    override fun onResponse(responseCode: Int, data: ArrayList<InAppProduct>, total: Int, timeServer: Long) {
                        // Reset on both response and error, so subscribe does not reissue a
                        // request that has already finished.
                        pendingLoad = null
                        // Only the first product is used; an empty list counts as no price and
                        // reports an error only when the popup was requested.
                        if (data.isNotEmpty()) {
                            printPrice = data[0]

                            if (showPopup) {
                                mView.setLoader(false)
                                mView.showPrintPopup(printPrice!!, UiCacheMemory.USER_ME!!, certificate)
                            }
                        } else {
                            if (showPopup) {
                                mView.setLoader(false)
                                mView.showError(AppError.ERROR_NO_PRINT_PRICE)
                            }
                        }
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        pendingLoad = null
                        if (showPopup) {
                            mView.setLoader(false)
                            mView.showError(error)
                        }
                    }
                }))

        mSubscriptions.add(subscription)
    }
}
