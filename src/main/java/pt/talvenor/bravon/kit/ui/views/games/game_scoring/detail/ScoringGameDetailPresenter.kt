/*
 * Presenter for the scoring detail screen: it shows the game it was built with and opens the info
 * screen for it. When the user scores, scoreGame first creates a score for the game and, only if
 * that succeeds, fetches the game again and refreshes the view from the fetched copy. Both
 * requests go into the same subscription set, so unsubscribe cancels whichever one is pending. The
 * constructor registers the presenter with the view, so the view must exist before the presenter
 * is built.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_scoring.detail

import android.view.View

import com.google.common.base.Preconditions.checkNotNull

import io.reactivex.disposables.CompositeDisposable

import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.GameScore
import pt.talvenor.bravon.core.kit.domain.manager.game.GameManager
import pt.talvenor.bravon.core.kit.domain.manager.gameScore.GameScoreManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

internal class ScoringGameDetailPresenter(mView: ScoringGameDetailContract.View, internal val game: Game, internal val gameManager: GameManager, private val gameScoreManager: GameScoreManager, schedulerProvider: BaseSchedulerProvider)
    : ScoringGameDetailContract.Presenter {

    internal val mView: ScoringGameDetailContract.View
    /**
     * Holds the score request and the follow-up game fetch started inside its callback; clearing
     * it disposes both without closing the set, so later scoreGame calls can still add to it.
     */
    internal val mSubscriptions = CompositeDisposable()
    internal val mSchedulerProvider: BaseSchedulerProvider

    init {

        this.mView = checkNotNull(mView)
        mSchedulerProvider = checkNotNull(schedulerProvider, "schedulerProvider cannot be null")

        // Set Presenter in View
        this.mView.setPresenter(this)
    }

    override fun subscribe() {

    }


    override fun onViewInit() {
        // Uses the game given at construction; the refreshed copy from scoreGame is only passed to
        // the view and is never stored here.
        mView.fillGameInfo(game)
    }

    override fun unsubscribe() {
        // Disposing the pending requests here stops their callbacks from calling the view after it
        // has gone.
        mSubscriptions.clear()
    }

    override fun onClickGameInfo() {
        mView.openGameInfoView(game)
    }

    override fun scoreGame(targetView: View) {

        // Update the scoring
        mView.setLoader(true)
        // The loader is switched on once and stays on across both requests; every path that ends
        // the chain (create fails, fetch fails, fetch succeeds) switches it off.
        mSubscriptions.add(
                gameScoreManager.create(game._id ?: "")
                        .subscribeOn(mSchedulerProvider.computation())
                        .observeOn(mSchedulerProvider.ui())
                        .subscribeWith(DisposableAPIObserver(object : APIResultCallback<GameScore> {
                            // The created GameScore is not used; the view is updated from the
                            // freshly fetched game so it shows the values the server now holds.
                            override fun onResponse(responseCode: Int, data: GameScore, total: Int, timeServer: Long) {
                                // Get the game information again to update the view
                                mSubscriptions.add(
                                        gameManager.getGame(game._id ?: "")
                                                .subscribeOn(mSchedulerProvider.computation())
                                                .observeOn(mSchedulerProvider.ui())
                                                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<Game> {
                                                    override fun onResponse(responseCode: Int, data: Game, total: Int, timeServer: Long) {
                                                        mView.setLoader(false)
                                                        mView.fillGameInfo(data)
                                                        // The +1 animation runs on the view the caller
                                                        // passed in, and only after the refresh succeeds.
                                                        mView.showPlusOneAnimation(targetView)
                                                    }

                                                    override fun onError(responseCode: Int, error: AppError) {
                                                        mView.setLoader(false)
                                                        mView.showError(error)
                                                    }
                                                }))

                                )

                            }

                            // When creating the score fails, the game fetch is never started, so
                            // the view keeps its old game info.
                            override fun onError(responseCode: Int, error: AppError) {
                                mView.setLoader(false)
                                mView.showError(error)
                            }
                        }))
        )


    }

    override fun onConnectivityChange(isOnline: Boolean) {

    }
}
