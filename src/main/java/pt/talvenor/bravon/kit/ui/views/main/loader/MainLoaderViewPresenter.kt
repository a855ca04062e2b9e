/*
 * Loads the organization's service status for the loader screen and tells the view when it may
 * move on. The constructor registers the presenter with the view through setPresenter, so the view
 * only has to construct it. loadServiceStatus shows the loader, subscribes on the computation
 * scheduler and delivers the result on the UI scheduler, caching the list in UiCacheMemory on
 * success. Success and failure both end in onDataReady, so startup is not blocked by this request.
 * unsubscribe disposes any request still in flight.
 */
package pt.talvenor.bravon.kit.ui.views.main.loader

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import pt.talvenor.bravon.core.kit.domain.entity.OrganizationServiceStatus
import pt.talvenor.bravon.core.kit.domain.manager.services.ServicesConnectorManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class MainLoaderViewPresenter (
    mMainView: MainLoaderViewContract.View,
    private val servicesConnectorManager: ServicesConnectorManager,
    schedulerProvider: BaseSchedulerProvider
): MainLoaderViewContract.Presenter {

    /**
     * The null checks run at construction, so a missing view or scheduler fails at once instead of
     * on first use.
     */
    private val mMainView: MainLoaderViewContract.View = Preconditions.checkNotNull(mMainView)
    private val mSchedulerProvider: BaseSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
    private val mSubscriptions = CompositeDisposable()

    init {
        this.mMainView.setPresenter(this)
    }

    override fun loadServiceStatus() {
        this.mMainView.setLoader(true)

        // Tracked in mSubscriptions so unsubscribe can dispose it; each call adds another request.
        mSubscriptions.add(
            this.servicesConnectorManager
                .getServicesStatus()
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(
                    object : APIResultCallback<ArrayList<OrganizationServiceStatus>> {
                        override fun onResponse(
                            responseCode: Int,
                            data: ArrayList<OrganizationServiceStatus>,
                            total: Int,
                            timeServer: Long
                        ) {
                            // Cache Service status
                            UiCacheMemory.SERVICE_STATUS = data
                            // Called after the cache assignment, so the list is already stored
                            // when the next screen starts.
                            mMainView.onDataReady()
                        }

                        override fun onError(responseCode: Int, error: AppError) {
                            mMainView.onDataReady() // error scenario -> this data can not be loaded
                        }
                    })
                )
        )
    }

    override fun onViewInit() {

    }

    override fun onConnectivityChange(isOnline: Boolean) {}

    override fun subscribe() {

    }

    override fun unsubscribe() {
        // clear disposes every tracked request but leaves the container usable, so
        // loadServiceStatus can still add requests afterwards.
        mSubscriptions.clear()
    }
}
