/*
 * Presenter for the welcome screen: it null-checks its view and scheduler provider, registers
 * itself with the view when constructed, and clears its disposable container on unsubscribe.
 */
package pt.talvenor.bravon.kit.ui.views.auth

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class AuthWelcomeViewPresenter(
    mView: AuthWelcomeViewContract.View,
    schedulerProvider : BaseSchedulerProvider
) : AuthWelcomeViewContract.Presenter {

    private val view: AuthWelcomeViewContract.View = Preconditions.checkNotNull(mView)

    private val schedulerProvider: BaseSchedulerProvider =
        Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")

    private val subscriptions = CompositeDisposable()

    /**
     * Runs on construction, so callers need not call setPresenter themselves.
     */
    init {
        this.view.setPresenter(this)
    }

    override fun subscribe() {

    }

    override fun unsubscribe() {
        subscriptions.clear()
    }

    override fun onViewInit() {

    }

    override fun onConnectivityChange(isOnline: Boolean) {

    }
}
