/*
 * Fetches and caches the poster print price and decides when a request shows a loader or errors.
 * onViewInit prefetches the price silently. Later, getPrice either opens the popup from the cache
 * or fetches the price again with the loader and error reporting turned on. Every request is kept
 * in one CompositeDisposable, which unsubscribe clears.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.poster

import com.google.common.base.Preconditions
import io.reactivex.disposables.CompositeDisposable
import pt.talvenor.bravon.core.kit.domain.entity.InAppProduct
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.manager.print.PrintManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class UserProfilePosterPresenter(mView: UserProfilePosterContract.View,
                                 private val authTokenManager: AuthTokenManager,
                                 private val mPrintManager: PrintManager,
                                 schedulerProvider: BaseSchedulerProvider
) : UserProfilePosterContract.Presenter {

    private val mSubscriptions: CompositeDisposable

    private val mView: UserProfilePosterContract.View
    private val mSchedulerProvider: BaseSchedulerProvider

    /**
     * Holds the first product from the last successful response. It stays null after an empty or
     * failed response, so the next getPrice call retries.
     */
    private var printPrice: InAppProduct? = null

    init {
        // The fields are assigned before setPresenter, so the view registers a fully built
        // presenter.
        this.mView = Preconditions.checkNotNull(mView)
        this.mSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")

        mSubscriptions = CompositeDisposable()

        this.mView.setPresenter(this)
    }

    override fun onViewInit() {
        loadPrice(false)
    }

    override fun onConnectivityChange(isOnline: Boolean) {}

    override fun subscribe() {}

    override fun unsubscribe() {
        // clear, unlike dispose, cancels pending requests but keeps the composite usable for later
        // loads.
        mSubscriptions.clear()
    }

    override fun getUserToken(): String? {
        return authTokenManager.getToken()?.token ?: ""
    }

    override fun getPrice(showPopup: Boolean) {
        // The property is copied to a local so it can be smart-cast to non-null.
        // UiCacheMemory.USER_ME must already be set, or the !! throws.
        val printPrice = this.printPrice
        if (printPrice != null) {
            mView.showPrintPopup(printPrice, UiCacheMemory.USER_ME!!)
        } else {
            loadPrice(showPopup)
        }
    }

    private fun loadPrice(showPopup: Boolean) {
        // The loader and errors appear only when showPopup is true, and each branch that reports
        // back turns the loader off.
        if (showPopup)
            mView.setLoader(true)

        mSubscriptions.add(mPrintManager.getPrice(InAppProduct.TYPE.POSTER.key)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ArrayList<InAppProduct>> {
                    override fun onResponse(responseCode: Int, data: ArrayList<InAppProduct>, total: Int, timeServer: Long) {
                        if (data.size > 0) {
                            printPrice = data[0]
                            if (showPopup) {
                                mView.setLoader(false)
                                mView.showPrintPopup(printPrice!!, UiCacheMemory.USER_ME!!)
                            }
                        } else if (showPopup) {
                            mView.setLoader(false)
                            mView.showError(AppError.ERROR_NO_PRINT_PRICE)
                        }
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        if (showPopup) {
                            mView.setLoader(false)
                            mView.showError(error)
                        }
                    }
                })))
    }
}
