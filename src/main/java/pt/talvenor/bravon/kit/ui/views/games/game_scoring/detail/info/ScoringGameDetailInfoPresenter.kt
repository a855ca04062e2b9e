/*
 * Presenter for the game info screen. It holds the Game it was built with and gives it to the
 * view's fillInfo when the view calls onViewInit. The constructor registers the presenter with the
 * view through setPresenter, so the fragment must exist first. unsubscribe clears its subscription
 * set, which no shown code adds to.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_scoring.detail.info

import com.google.common.base.Preconditions.checkNotNull

import io.reactivex.disposables.CompositeDisposable

import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.manager.game.GameManager
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

internal class ScoringGameDetailInfoPresenter(mView: ScoringGameDetailInfoContract.View, private val game: Game, private val gameManager: GameManager, schedulerProvider: BaseSchedulerProvider)
    : ScoringGameDetailInfoContract.Presenter {
    private val mView: ScoringGameDetailInfoContract.View
    private val mSubscriptions = CompositeDisposable()
    private val mSchedulerProvider: BaseSchedulerProvider

    init {

        this.mView = checkNotNull(mView)
        mSchedulerProvider = checkNotNull(schedulerProvider, "schedulerProvider cannot be null")

        // Set Presenter in View
        this.mView.setPresenter(this)
    }

    override fun subscribe() {

    }

    override fun onViewInit() {
        mView.fillInfo(game)
    }

    override fun unsubscribe() {
        mSubscriptions.clear()
    }

    override fun onConnectivityChange(isOnline: Boolean) {

    }


}
