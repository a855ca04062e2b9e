/*
 * Drives the settings view and the logout flow. init checks its dependencies, creates the
 * subscription container and registers itself with the view. onViewInit asks the view to show its
 * options. logoutProfile logs the device out on the computation scheduler and handles the result
 * on the UI scheduler. On completion it clears the token, login flag, socket service and UI cache;
 * on error it only hides the loader.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.settings

import android.content.Intent

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableCompletableObserver

import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.manager.device.UserDeviceManager
import pt.talvenor.bravon.core.kit.domain.service.push.GCM
import pt.talvenor.bravon.core.kit.domain.service.sockets.SocketService
import pt.talvenor.bravon.core.kit.helpers.Preferences
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

/**
 * Settings Presenter
 *
 */
class SettingsPresenter(
    mView: SettingsContract.View,
    private val authTokenManager: AuthTokenManager, private val mUserDeviceManager: UserDeviceManager,
    private val preferences: Preferences, schedulerProvider: BaseSchedulerProvider
) : SettingsContract.Presenter {

    //region VARIABLES ==================================================================================================

    private val mView: SettingsContract.View

    private val mSchedulerProvider: BaseSchedulerProvider

    private val mSubscriptions: CompositeDisposable

    //endregion

    //region LIFECYCLE METHODS ==========================================================================================

    init {
        // Guava's checkNotNull throws NullPointerException on null, so a missing view or scheduler
        // fails at construction.
        this.mView = Preconditions.checkNotNull(mView)
        this.mSchedulerProvider =
            Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
        this.mSubscriptions = CompositeDisposable()

        // Registration happens here, which is why the activity only needs to construct the
        // presenter.
        this.mView.setPresenter(this)
    }

    //endregion

    //region EXTERNAL METHODS ===========================================================================================

    override fun onViewInit() {
        mView.showOptions()
    }

    override fun subscribe() {

    }

    override fun unsubscribe() {
        // clear disposes a pending logout but leaves the container usable for later subscriptions.
        mSubscriptions.clear()
    }

    //endregion

    //region INTERNAL METHODS ===========================================================================================

    override fun logoutProfile() {
        // The loader is turned off again in both onComplete and onError.
        mView.setLoader(true)
        mSubscriptions.add(
            mUserDeviceManager.deviceLogout(GCM.getDeviceID(mView.getContext()))
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(object : DisposableCompletableObserver() {
                    override fun onComplete() {
                        // Local session state is reset before logoutSuccess restarts the app. The
                        // socket service stop and cache clear follow right after, in the same
                        // callback.
                        authTokenManager.removeToken()
                        preferences.setLogged(false)
                        preferences.setSplashScreenTime(Preferences.SPLASH_SCREEN_FAST)
                        mView.setLoader(false)
                        mView.logoutSuccess()
                        mView.getContext().stopService(
                            Intent(mView.getContext(), SocketService::class.java)
                        )
                        UiCacheMemory.clearCache()
                    }

                    override fun onError(e: Throwable) {
                        // A failed server logout leaves the token and logged flag untouched, so
                        // the user stays signed in with no message shown.
                        mView.setLoader(false)
                    }
                })
        )
    }

    override fun onConnectivityChange(isOnline: Boolean) {

    }

    //endregion

}
