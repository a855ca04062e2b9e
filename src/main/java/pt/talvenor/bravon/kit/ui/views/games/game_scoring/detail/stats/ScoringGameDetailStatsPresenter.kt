/*
 * Fetches one game's stats through the manager and passes the result to the view. Connectivity
 * changes drive loading: going online calls loadStats, and going offline shows the empty state.
 * loadStats switches the refresh indicator on, runs the request on the computation scheduler and
 * delivers the result on the UI scheduler. It switches the indicator off again whether the request
 * succeeds or fails. Each request's disposable goes into a shared CompositeDisposable, which
 * unsubscribe clears.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_scoring.detail.stats

import com.google.common.base.Preconditions.checkNotNull

import io.reactivex.disposables.CompositeDisposable

import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.GameStats
import pt.talvenor.bravon.core.kit.domain.manager.gameStats.GameStatsManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class ScoringGameDetailStatsPresenter(mView: ScoringGameDetailStatsContract.View,
                                      private val game: Game,
                                      private val gameStatsManager: GameStatsManager,
                                      schedulerProvider: BaseSchedulerProvider) : ScoringGameDetailStatsContract.Presenter {

    private val mView: ScoringGameDetailStatsContract.View = checkNotNull(mView)

    private val mSchedulerProvider: BaseSchedulerProvider = checkNotNull(schedulerProvider, "schedulerProvider cannot be null")

    private val mSubscriptions: CompositeDisposable = CompositeDisposable()

    /**
     * Building the presenter registers it with the view, so the view has a presenter as soon as
     * the constructor returns.
     */
    init {
        this.mView.setPresenter(this)
    }

    override fun subscribe() {

    }

    override fun unsubscribe() {
        // clear disposes the requests still in flight, so no callback reaches the view afterwards,
        // and the container can still take new requests.
        mSubscriptions.clear()
    }

    override fun onViewInit() {

    }

    override fun onConnectivityChange(isOnline: Boolean) {
        if (isOnline)
            loadStats()
        else
            mView.showNoContent(false)
    }

    override fun loadStats() {
        mView.setRefreshing(true)
        // The double-bang throws if the game has no id, before any request starts, and leaves the
        // refresh indicator on.
        mSubscriptions.add(gameStatsManager.get(game._id!!)
            .subscribeOn(mSchedulerProvider.computation())
            .observeOn(mSchedulerProvider.ui())
            .subscribeWith(DisposableAPIObserver(object : APIResultCallback<GameStats> {
                override fun onResponse(responseCode: Int, data: GameStats, total: Int, timeServer: Long) {
                    mView.setRefreshing(false)
                    mView.showStats(game, data)
                }

                override fun onError(responseCode: Int, error: AppError) {
                    mView.setRefreshing(false)
                    // A no-internet failure shows the empty state instead of an error message.
                    // Every other AppError goes to showError.
                    if (error != AppError.ERROR_NO_INTERNET)
                        mView.showError(error)
                    else
                        mView.showNoContent(false)
                }

            })))
    }
}
