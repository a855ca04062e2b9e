/*
 * Loads pages of game scores through GameScoreManager and sends accept or reject requests. Each
 * call runs on the computation scheduler and delivers its result to the view on the UI scheduler.
 * Every subscription goes into one CompositeDisposable, which unsubscribe clears: results in
 * flight are dropped, but later calls still work. The forceRefresh flag chosen by the view picks
 * the progress indicator, loader or swipe spinner, and decides whether a page replaces or extends
 * the list. Connectivity changes switch the view between its list and its no-content panel.
 */
package pt.talvenor.bravon.kit.ui.views.games.validations.scores

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.GameScore
import pt.talvenor.bravon.core.kit.domain.manager.gameScore.GameScoreManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class ScoresValidationListPresenter(
        mView: ScoresValidationListContract.View,
        private val gameScoreManager: GameScoreManager,
        schedulerProvider: BaseSchedulerProvider) : ScoresValidationListContract.Presenter {
    private val mView: ScoresValidationListContract.View
    private val mSchedulerProvider: BaseSchedulerProvider
    private val mSubscriptions: CompositeDisposable
    private var isOnline = true

    init {
        this.mSubscriptions = CompositeDisposable()
        this.mView = Preconditions.checkNotNull(mView)
        mSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
        // Binding happens in the constructor, so the view already holds its presenter before
        // onViewInit leads to initList and the first load.
        this.mView.setPresenter(this)
    }

    override fun onViewInit() {
        mView.initList()
    }

    override fun onConnectivityChange(isOnline: Boolean) {
        this.isOnline = isOnline
        if (isOnline) {
            mView.showList()
        } else {
            mView.showNoContent(false)
        }
    }

    override fun loadList(index: Int, offset: Int, forceRefresh: Boolean) {
        // A swipe refresh already shows its own spinner, so the loader is shown only for ordinary
        // loads.
        if (!forceRefresh) {
            mView.setLoader(true)
        }
        mSubscriptions.add(gameScoreManager.list(index, offset, "-date")
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ArrayList<GameScore>> {
                    override fun onResponse(responseCode: Int, data: ArrayList<GameScore>, total: Int, timeServer: Long) {
                        // A total of 0 or less means there is nothing to show. The indicators are
                        // cleared and the no-content panel is shown, whichever page was asked for.
                        if (total > 0) {
                            if (forceRefresh) {
                                mView.setList(data, total)
                                mView.setRefreshing(false)
                            } else {
                                mView.addToList(data, total)
                                mView.setLoader(false)
                            }
                        } else {
                            mView.setLoader(false)
                            if (forceRefresh) mView.setRefreshing(false)
                            mView.showNoContent(true)
                        }
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        if (!forceRefresh) {
                            mView.setLoader(false)
                        } else {
                            mView.setRefreshing(false)
                        }
                        // A lost connection shows the no-content panel instead of an error
                        // message. All other errors go to showError.
                        if (error != AppError.ERROR_NO_INTERNET) {
                            mView.showError(error)
                        } else mView.showNoContent(false)
                    }

                })))
    }

    override fun acceptScore(score: GameScore) {
        // A score with a null _id is skipped: no request is sent and the loader stays off.
        if (score._id != null) {
            mView.setLoader(true)
            mSubscriptions.add(gameScoreManager.approve(score._id ?: "")
                    .subscribeOn(mSchedulerProvider.computation())
                    .observeOn(mSchedulerProvider.ui())
                    .subscribeWith(DisposableAPIObserver(object : APIResultCallback<GameScore> {
                        override fun onResponse(responseCode: Int, data: GameScore, total: Int, timeServer: Long) {
                            // The view removes the score it was given, so the data in the response
                            // is not used.
                            mView.scoreAccepted(score)
                            mView.setLoader(false)
                        }

                        override fun onError(responseCode: Int, error: AppError) {
                            mView.setLoader(false)
                            mView.showError(error)
                        }

                    })))
        }
    }

    override fun rejectScore(score: GameScore) {
        if (score._id != null) {
            mView.setLoader(true)
            mSubscriptions.add(gameScoreManager.reject(score._id ?: "")
                    .subscribeOn(mSchedulerProvider.computation())
                    .observeOn(mSchedulerProvider.ui())
                    .subscribeWith(DisposableAPIObserver(object : APIResultCallback<GameScore> {
                        override fun onResponse(responseCode: Int, data: GameScore, total: Int, timeServer: Long) {
                            mView.scoreRejected(score)
                            mView.setLoader(false)
                        }

                        override fun onError(responseCode: Int, error: AppError) {
                            mView.setLoader(false)
                            mView.showError(error)
                        }

                    })))
        }
    }

    override fun subscribe() {}
    override fun unsubscribe() {
        // clear disposes every pending call but leaves the container usable, so loads started
        // after a resume are still tracked.
        mSubscriptions.clear()
    }
}
