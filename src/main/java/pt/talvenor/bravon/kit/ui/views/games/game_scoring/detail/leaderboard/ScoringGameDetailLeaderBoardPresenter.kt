/*
 * Fetches leaderboard slices for one game and routes each result to the view. The constructor
 * registers itself with the view through setPresenter. onViewInit passes the current auth token's
 * user to the view's initList. Each loadList call runs the manager request on the computation
 * scheduler and delivers on the UI scheduler, so every view call happens on the UI thread. Its
 * disposable joins a shared CompositeDisposable that unsubscribe clears. A result ends in a
 * replace, an append, an empty state or an error, and connectivity changes switch between the list
 * and the empty state.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_scoring.detail.leaderboard

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.AuthToken
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.LeaderBoardUser
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.manager.leaderBoard.LeaderBoardManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class ScoringGameDetailLeaderBoardPresenter(mView: ScoringGameDetailLeaderBoardContract.View,
                                            val game: Game,
                                            private val leaderBoardManager: LeaderBoardManager,
                                            private val authTokenManager: AuthTokenManager,
                                            schedulerProvider: BaseSchedulerProvider)
    : ScoringGameDetailLeaderBoardContract.Presenter {

    private val mView: ScoringGameDetailLeaderBoardContract.View =
            Preconditions.checkNotNull(mView)
    private val mSchedulerProvider: BaseSchedulerProvider
    /**
     * Holds every loadList request still running; clear() in unsubscribe disposes them but leaves
     * the container usable for later loadList calls.
     */
    private val mSubscriptions: CompositeDisposable = CompositeDisposable()

    init {
        mSchedulerProvider =
                Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
        this.mView.setPresenter(this)
    }

    override fun onViewInit() {
        val token : AuthToken? = authTokenManager.token
        val user =  token!!.user!!
        mView.initList(user)

    }

    override fun subscribe() {

    }

    override fun unsubscribe() {
        mSubscriptions.clear()
    }

    /**
     * Online shows the list, which requests the first slice again only if the adapter is empty;
     * offline shows the empty state.
     */
    override fun onConnectivityChange(isOnline: Boolean) {
        if (isOnline) {
            mView.showList()
        } else {
            mView.showNoContent(false)
        }
    }

    /**
     * index and offset go unchanged to the manager after the game id; forceRefresh only decides
     * whether a non-empty answer replaces or extends the list.
     */
    override fun loadList(index: Int, offset: Int, forceRefresh: Boolean) {
        mView.setRefreshing(true)
        mSubscriptions.add(leaderBoardManager.list(game._id!!, index, offset)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ArrayList<LeaderBoardUser>> {

                    override fun onResponse(responseCode: Int, data: ArrayList<LeaderBoardUser>, total: Int, timeServer: Long) {
                        // Called before setList or addToList because the fragment clears its
                        // pending-page marker inside setRefreshing(false).
                        mView.setRefreshing(false)

                        // A reported total of zero or below shows the empty state whatever
                        // forceRefresh is and whatever data holds.
                        if (total > 0) {
                            if (forceRefresh) {
                                mView.setList(data, total)
                            } else {
                                mView.addToList(data, total)
                            }
                        } else {
                            mView.showNoContent(true)
                        }
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setRefreshing(false)
                        // A missing connection becomes the offline empty state instead of a
                        // message; every other AppError goes to showError.
                        if (error != AppError.ERROR_NO_INTERNET) {
                            mView.showError(error)
                        } else {
                            mView.showNoContent(false)
                        }
                    }
                }))
        )
    }
}
