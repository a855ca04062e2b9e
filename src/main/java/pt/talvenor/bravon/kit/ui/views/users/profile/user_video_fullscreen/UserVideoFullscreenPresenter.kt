/*
 * Minimal presenter for the full-screen video: it only binds itself to the view in init and clears
 * its disposable container on unsubscribe, while subscribe, onViewInit and connectivity changes do
 * nothing. All playback logic lives in the fragment.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.user_video_fullscreen

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class UserVideoFullscreenPresenter(
    mView: UserVideoFullscreenContract.View,
    private val url: String,
    schedulerProvider: BaseSchedulerProvider
) :
    UserVideoFullscreenContract.Presenter {

    private val mView: UserVideoFullscreenContract.View = Preconditions.checkNotNull(mView)
    private val mSchedulerProvider: BaseSchedulerProvider =
        Preconditions.checkNotNull<BaseSchedulerProvider>(
            schedulerProvider,
            "schedulerProvider cannot be null"
        )
    private val mSubscriptions: CompositeDisposable = CompositeDisposable()

    init {
        // Binds this presenter to the view, which is how the activity later finds it through
        // fragment.presenter.
        mView.setPresenter(this)
    }

    override fun subscribe() {

    }

    override fun unsubscribe() {
        mSubscriptions.clear()
    }

    override fun onConnectivityChange(isOnline: Boolean) {

    }

    override fun onViewInit() {

    }
}
