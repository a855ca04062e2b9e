/*
 * Fetches tips from TipManager for the current user and routes the outcome to the tips view.
 * loadList first checks the wallet service status and turns on a progress indicator. It then
 * subscribes on the computation scheduler and observes on the UI scheduler, so the callbacks reach
 * the view through the ui() scheduler. Each callback turns the indicator off and then appends,
 * replaces or shows the empty state. Pending requests are held in a CompositeDisposable that
 * unsubscribe clears.
 */
package pt.talvenor.bravon.kit.ui.views.wallet.tips

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import pt.talvenor.bravon.core.kit.domain.entity.OrganizationServiceStatus
import pt.talvenor.bravon.core.kit.domain.entity.Tip
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.manager.tip.TipManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class TipsListPresenter : TipsListContract.Presenter {
    private val mSubscriptions: CompositeDisposable
    private val mView: TipsListContract.View
    private val tipManager: TipManager
    private val authTokenManager: AuthTokenManager
    private val mSchedulerProvider: BaseSchedulerProvider


    override fun subscribe() {

    }

    override fun onViewInit() {
        // An empty list makes the view's initList see zero items and request the first page.
        mView.initList(ArrayList())
    }

    override fun unsubscribe() {
        // clear disposes pending requests but keeps the container usable, so later loadList calls
        // can add new ones.
        mSubscriptions.clear()
    }

    override fun onConnectivityChange(isOnline: Boolean) {
        if(isOnline)
            mView.showList()
        else
            mView.showNoContent(false)
    }

    constructor(mView: TipsListContract.View, tipManager: TipManager, authTokenManager: AuthTokenManager, schedulerProvider: BaseSchedulerProvider) {
        this.mSubscriptions = CompositeDisposable()
        this.mView = Preconditions.checkNotNull(mView)
        this.authTokenManager = authTokenManager
        this.tipManager = tipManager
        this.mSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
        // Runs last, so every field is set before the view holds this presenter.
        this.mView.setPresenter(this)
    }

    private fun getUserId(): String {
        // Returns an empty string when there is no token or the token has no user.
        return this.authTokenManager.token?.user?.let { it } ?: ""
    }

    override fun loadList(index: Int, offset: Int, forceRefresh: Boolean) {
        // When the wallet service check fails, no request is made and no indicator is started. The
        // empty panel appears without the offline notice.
        if(!UiCacheMemory.checkStatusService(OrganizationServiceStatus.SERVICES.WALLET)){
            this.mView.showNoContent(true)
            return
        }
        // A later page without force refresh, such as index 30, uses the loader. The first page or
        // a pull to refresh uses the swipe spinner. The same test in both callbacks turns off
        // whichever indicator was turned on.
        if (index != 0 && !forceRefresh)
            this.mView.setLoader(true)
        else
            this.mView.setRefreshing(true)

        this.mSubscriptions.add(this.tipManager.list(getUserId(), index, offset)
                .subscribeOn(this.mSchedulerProvider.computation())
                .observeOn(this.mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ArrayList<Tip>> {
                    override fun onResponse(responseCode: Int, data: ArrayList<Tip>, total: Int, timeServer: Long) {
                        if (index != 0 && !forceRefresh)
                            this@TipsListPresenter.mView.setLoader(false)
                        else
                            this@TipsListPresenter.mView.setRefreshing(false)
                        // A total of zero shows the empty state even if data was returned.
                        // forceRefresh chooses replacing over appending.
                        if (total > 0) {
                            if (forceRefresh)
                                this@TipsListPresenter.mView.setList(data, total)
                            else
                                this@TipsListPresenter.mView.addToList(data, total)
                        } else
                            this@TipsListPresenter.mView.showNoContent(true)

                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        if (index != 0 && !forceRefresh)
                            this@TipsListPresenter.mView.setLoader(false)
                        else
                            this@TipsListPresenter.mView.setRefreshing(false)
                        // No-internet errors skip showError and show the offline notice instead.
                        if(error != AppError.ERROR_NO_INTERNET) {
                            this@TipsListPresenter.mView.showError(error)
                            this@TipsListPresenter.mView.showNoContent(true)
                        }else
                            this@TipsListPresenter.mView.showNoContent(false)
                    }
                })))
    }

}
