/*
 * Keeps the image path chosen while the profile is filled and attaches itself to its view when
 * constructed. It starts no work of its own, and unsubscribe only clears its subscription
 * container.
 */
package pt.talvenor.bravon.kit.ui.views.startFillProfile

import io.reactivex.disposables.CompositeDisposable

import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class StartFillProfilePresenter(private val mView: StartFillProfileContract.View, private val mSchedulerProvider: BaseSchedulerProvider) : StartFillProfileContract.Presenter {

    private val mSubscriptions: CompositeDisposable
    override var userImage: String? = null
        private set

    init {
        mSubscriptions = CompositeDisposable()
        // Registering here means constructing the presenter is enough to attach it, and the
        // activity keeps no other reference to it.
        mView.setPresenter(this)
    }

    override fun onConnectivityChange(isOnline: Boolean) {}

    override fun onViewInit() {

    }

    override fun subscribe() {}

    override fun unsubscribe() {
        mSubscriptions.clear()
    }

    override fun holdUserImage(path: String?) {
        this.userImage = path
    }

}
