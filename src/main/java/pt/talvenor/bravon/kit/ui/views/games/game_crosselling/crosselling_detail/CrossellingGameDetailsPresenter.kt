/*
 * Holds the game and user for the detail screen and hands them to the view: the constructor
 * registers itself as the view's presenter, onViewInit pushes both for display, and
 * onClickGameInfo asks the view to open the info screen for the same game.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_crosselling.crosselling_detail

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class CrossellingGameDetailsPresenter(mView: CrossellingGameDetailsContract.View,
                                      private val game: Game,
                                      private val user: User,
                                      schedulerProvider: BaseSchedulerProvider) :
    CrossellingGameDetailsContract.Presenter {

    private val mView: CrossellingGameDetailsContract.View
    private val mSchedulerProvider: BaseSchedulerProvider
    private val mSubscriptions: CompositeDisposable

    init {
        this.mView = Preconditions.checkNotNull(mView)
        this.mSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
        this.mSubscriptions = CompositeDisposable()
        // Because registration happens here, creating the presenter is all the activity needs to
        // do to connect it to the view.
        this.mView.setPresenter(this)
    }

    override fun onConnectivityChange(isOnline: Boolean) {}

    override fun onViewInit() {
        mView.showCrossellingGameInfo(game, user)
    }

    override fun subscribe() {
    }

    override fun unsubscribe() {
        // clear disposes anything held while leaving the container reusable, unlike dispose.
        mSubscriptions.clear()
    }

    override fun onClickGameInfo() {
        mView.openGameInfoView(game)
    }

}
