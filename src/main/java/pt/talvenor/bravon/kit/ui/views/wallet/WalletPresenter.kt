/*
 * Loads wallet statistics for the wallet view and keeps them in memory, so repeated calls replay
 * cached data instead of fetching again. Coin stats need two requests in a row, general and then
 * charity, while tips need one. Each request runs on the computation scheduler and reports on the
 * UI scheduler, turning the view's loader on and off and passing errors to showError. Every
 * request is added to one CompositeDisposable, and both loads return at once when the cached
 * organization status marks the wallet service as off.
 */
package pt.talvenor.bravon.kit.ui.views.wallet

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import pt.talvenor.bravon.core.kit.domain.entity.CoinStats
import pt.talvenor.bravon.core.kit.domain.entity.OrganizationServiceStatus
import pt.talvenor.bravon.core.kit.domain.entity.TipStats
import pt.talvenor.bravon.core.kit.domain.manager.coinStats.CoinStatsManager
import pt.talvenor.bravon.core.kit.domain.manager.tip.TipManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

/**
 * Building an instance is enough to wire it up, since init registers it with the view.
 */
class WalletPresenter constructor(mView: WalletContract.View, val coinsStatsManager: CoinStatsManager, private val tipManager: TipManager, schedulerProvider: BaseSchedulerProvider) : WalletContract.Presenter {

    private val mView: WalletContract.View = Preconditions.checkNotNull(mView)
    val mSchedulerProvider: BaseSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
    /**
     * Holds the disposable of every request, including the charity request started from inside the
     * first callback.
     */
    val mSubscriptions = CompositeDisposable()
    /**
     * These caches are filled by successful responses and never cleared here, so they live as long
     * as the presenter.
     */
    private var tipsHistory: TipStats? = null
    var coinsHistory: CoinStats? = null
    var coinsCharityHistory: CoinStats? = null

    init {
        this.mView.setPresenter(this)
    }

    override fun subscribe() {

    }

    override fun unsubscribe() {
    }

    /**
     * Nothing is fetched here; data arrives only through loadCoinsHistory or loadTipsHistory.
     */
    override fun onViewInit() {
        mView.createTabs()
    }

    override fun onConnectivityChange(isOnline: Boolean) {
    }

    /**
     * The type argument is not used for fetching; it is only passed through to showCoinsStats so
     * the view knows which tab to fill.
     */
    override fun loadCoinsHistory(type: Int) {

        // When the service is off, nothing reaches the view, not even the loader.
        if (!UiCacheMemory.checkStatusService(OrganizationServiceStatus.SERVICES.WALLET)) return

        // Both caches must be filled; if only the general stats are cached, for example after the
        // charity request failed, both requests run again.
        if (coinsHistory != null && coinsCharityHistory != null) {
            mView.showCoinsStats(coinsHistory!!, coinsCharityHistory!!, type)
        } else {
            // show loading
            mView.setLoader(true)

            // get history
            mSubscriptions.add(coinsStatsManager.get()
                    .subscribeOn(mSchedulerProvider.computation())
                    .observeOn(mSchedulerProvider.ui())
                    .subscribeWith(DisposableAPIObserver(object : APIResultCallback<CoinStats> {
                        override fun onResponse(responseCode: Int, data: CoinStats, total: Int, timeServer: Long) {
                            // Stored before the charity request, so it stays cached even if that
                            // request fails.
                            coinsHistory = data

                            // get charity history
                            mSubscriptions.add(coinsStatsManager.getCharity()
                                    .subscribeOn(mSchedulerProvider.computation())
                                    .observeOn(mSchedulerProvider.ui())
                                    .subscribeWith(DisposableAPIObserver(object : APIResultCallback<CoinStats> {
                                        override fun onResponse(responseCode: Int, data: CoinStats, total: Int, timeServer: Long) {
                                            // The loader turned on before the first request stays
                                            // on until this point or until either request fails.
                                            mView.setLoader(false)
                                            coinsCharityHistory = data
                                            mView.showCoinsStats(coinsHistory!!, coinsCharityHistory!!, type)
                                        }

                                        override fun onError(responseCode: Int, error: AppError) {
                                            mView.setLoader(false)
                                            mView.showError(error)
                                        }
                                    })))
                        }

                        override fun onError(responseCode: Int, error: AppError) {
                            mView.setLoader(false)
                            mView.showError(error)
                        }
                    })))
        }
    }

    /**
     * Same pattern as loadCoinsHistory with a single request: cached TipStats are replayed,
     * otherwise the history is fetched and stored on success.
     */
    override fun loadTipsHistory(type: Int) {

        if (!UiCacheMemory.checkStatusService(OrganizationServiceStatus.SERVICES.WALLET)) return

        if (tipsHistory != null) {
            mView.showTipStats(tipsHistory!!, type)
        } else {
            // show loading
            mView.setLoader(true)

            // get tips history
            mSubscriptions.add(tipManager.history()
                    .subscribeOn(mSchedulerProvider.computation())
                    .observeOn(mSchedulerProvider.ui())
                    .subscribeWith(DisposableAPIObserver(object : APIResultCallback<TipStats> {
                        override fun onResponse(responseCode: Int, data: TipStats, total: Int, timeServer: Long) {
                            mView.setLoader(false)
                            tipsHistory = data
                            mView.showTipStats(data, type)
                        }

                        override fun onError(responseCode: Int, error: AppError) {
                            mView.setLoader(false)
                            mView.showError(error)
                        }
                    })))
        }
    }
}
