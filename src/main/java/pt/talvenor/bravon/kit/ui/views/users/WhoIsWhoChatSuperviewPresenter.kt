/*
 * Drives the chat tab screen. Construction rejects nulls and registers itself on the view with
 * setPresenter. When onViewInit is called, it asks the view to build its tabs; unsubscribe clears
 * the subscription container.
 */
package pt.talvenor.bravon.kit.ui.views.users

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class WhoIsWhoChatSuperviewPresenter(mView: WhoIsWhoChatSuperviewContract.View, schedulerProvider: BaseSchedulerProvider) : WhoIsWhoChatSuperviewContract.Presenter {
    private val mView: WhoIsWhoChatSuperviewContract.View
    private val mSchedulerProvider: BaseSchedulerProvider
    private val mSubscriptions: CompositeDisposable

    init {
        // Guava's checkNotNull throws NullPointerException on null and otherwise returns the same
        // reference.
        this.mView = Preconditions.checkNotNull(mView)
        this.mSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
        mSubscriptions = CompositeDisposable()
        this.mView.setPresenter(this)
    }

    override fun subscribe() {

    }

    override fun unsubscribe() {
        mSubscriptions.clear()
    }

    override fun onViewInit() {
        mView.createTabs()
    }

    override fun onConnectivityChange(isOnline: Boolean) {

    }
}
