/*
 * Drives the wall tabs view: the constructor validates its arguments and registers itself on the
 * view, and onViewInit then has the view build its tabs.
 */
package pt.talvenor.bravon.kit.ui.views.wall

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class WallTabsGroupPresenter (
    mView: WallTabsGroupContract.View,
    schedulerProvider: BaseSchedulerProvider
) : WallTabsGroupContract.Presenter {

    private val mView: WallTabsGroupContract.View
    private val mSchedulerProvider: BaseSchedulerProvider
    private val mSubscriptions: CompositeDisposable

    init {
        // Fails fast with a NullPointerException if the view or the scheduler provider is null.
        this.mView = Preconditions.checkNotNull(mView)
        this.mSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
        this.mSubscriptions = CompositeDisposable()

        // The view receives a fully initialized presenter, since all fields are set above.
        this.mView.setPresenter(this)
    }

    override fun onViewInit() {
        this.mView.createTabs()
    }

    override fun subscribe() {

    }

    override fun unsubscribe() {
        // clear disposes the held subscriptions but keeps the container usable for a later
        // subscribe.
        mSubscriptions.clear()
    }

    override fun onConnectivityChange(isOnline: Boolean) {

    }
}
