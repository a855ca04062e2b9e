/*
 * Drives the validations screen with no data of its own. Only onViewInit does work, by asking the
 * view to build its tabs. subscribe and onConnectivityChange do nothing, and unsubscribe only
 * clears mSubscriptions.
 */
package pt.talvenor.bravon.kit.ui.views.games.validations

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

/**
 * Listens to user actions from the UI ([ValidationsListFragment]) and updates the
 * UI as required.
 *
 */
class ValidationsListPresenter(mView: ValidationsListContract.View, schedulerProvider: BaseSchedulerProvider)

    : ValidationsListContract.Presenter {

    private val mView: ValidationsListContract.View

    private val mSchedulerProvider: BaseSchedulerProvider

    private val mSubscriptions: CompositeDisposable

    init {
        this.mView = Preconditions.checkNotNull(mView)
        this.mSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")

        mSubscriptions = CompositeDisposable()
        // The view is given the presenter only after every field is set.
        this.mView.setPresenter(this)
    }

    override fun subscribe() {

    }

    override fun unsubscribe() {
        mSubscriptions.clear()
    }

    override fun onViewInit() {
        // All tab setup is left to the view; the presenter only says when to start it.
        mView.createTabs()
    }

    override fun onConnectivityChange(isOnline: Boolean) {
    }

}
