/*
 * Validates a change-password form and sends the update, while keeping the presenter's user
 * current through socket broadcasts. `onViewInit` must run before `subscribe` has any effect,
 * because it creates the broadcast receiver and attaches this presenter as its listener.
 * `subscribe` and `unsubscribe` then register and unregister that receiver, guarded by
 * `mReceiverRegistered`. `unsubscribe` also drops any pending password request. The `user` field
 * is replaced both by socket pushes and by a successful update, and each time the same object is
 * written to `UiCacheMemory.USER_ME`.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.settings.password

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.common.base.Preconditions
import android.content.IntentFilter
import io.reactivex.disposables.CompositeDisposable
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.manager.user.UserManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.domain.service.sockets.user.OnSocketUserListener
import pt.talvenor.bravon.core.kit.domain.service.sockets.user.SocketUserBroadcast
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class SettingsChangePasswordPresenter(
        private val mView: SettingsChangePasswordContract.View,
        private var user: User,
        private val authTokenManager: AuthTokenManager,
        private val userManager: UserManager,
        schedulerProvider: BaseSchedulerProvider

) : SettingsChangePasswordContract.Presenter, OnSocketUserListener {

    private val mSchedulerProvider: BaseSchedulerProvider =
        Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")

    /**
     * Holds the in-flight password update. `clear()` in `unsubscribe` disposes it so its callbacks
     * no longer reach the view, yet the container stays usable for a later `saveNewPassword`.
     */
    private val mSubscriptions: CompositeDisposable = CompositeDisposable()


    /**
     * Created only in `onViewInit`. Until then the register helper sees it uninitialized and does
     * nothing, so calling `subscribe` first registers no receiver.
     */
    private lateinit var mSocketUserBroadcast: SocketUserBroadcast

    /**
     * Tracks whether the receiver is currently registered, so repeated `subscribe` or
     * `unsubscribe` calls register or unregister it at most once.
     */
    private var mReceiverRegistered = false

    private fun registerSocketUserReceiver() {
        // Skips if already registered, or if `onViewInit` has not yet created the receiver.
        if (mReceiverRegistered || !::mSocketUserBroadcast.isInitialized) return
        LocalBroadcastManager.getInstance(mView.getContext())
                .registerReceiver(
                        mSocketUserBroadcast,
                    IntentFilter(SocketUserBroadcast.BROADCAST_ACTION)
                )
        mReceiverRegistered = true
    }

    private fun unregisterSocketUserReceiver() {
        if (!mReceiverRegistered) return
        LocalBroadcastManager.getInstance(mView.getContext())
                .unregisterReceiver(mSocketUserBroadcast)
        mReceiverRegistered = false
    }

    init {
        Preconditions.checkNotNull(mView)
        mView.setPresenter(this)
    }

    override fun onViewInit() {
        // Drops any receiver from an earlier `onViewInit` before the field is overwritten;
        // otherwise the old one would stay registered with no reference left to unregister it.
        unregisterSocketUserReceiver()
        mSocketUserBroadcast = SocketUserBroadcast()
        LocalBroadcastManager.getInstance(mView.getContext())
                .registerReceiver(
                        mSocketUserBroadcast,
                    IntentFilter(SocketUserBroadcast.BROADCAST_ACTION)
                )
        mReceiverRegistered = true
        // Without this listener, received users would never reach `onReceiveUser`.
        mSocketUserBroadcast.addOnSocketUserListener(this)
    }

    override fun subscribe() {
        registerSocketUserReceiver()
    }

    override fun unsubscribe() {
        mSubscriptions.clear()
        unregisterSocketUserReceiver()
    }

    override fun onReceiveUser(user: User) {
        // Keeps `isOwnerProfile` comparing against the latest user pushed over the socket.
        this.user = user
        UiCacheMemory.USER_ME = user
    }

    override fun isOwnerProfile() : Boolean {
        val token = authTokenManager.getToken()
        // With no token the left side is null, so a user with a non-null id is not treated as the
        // owner.
        return token?.user == user._id
    }


    override fun saveNewPassword(oldPassword: String, newPassword: String, confirmPassword: String): Boolean {
        // Clears errors left from the previous attempt before the checks below set them again.
        mView.setErrorOldPassword(false, null)
        mView.setErrorNewPassword(false, null)
        mView.setErrorConfirmNewPassword(false, null)

        // Every check runs without returning early, so all fields show their state in one pass.
        var hasError = false

        if (oldPassword.isEmpty()) {
            mView.setErrorOldPassword(true, AppError.ERROR_EMPTY_PASSWORD)
            mView.oldPasswordIsValid(false)
            hasError = true
        } else {
            mView.oldPasswordIsValid(true)
        }



        if (newPassword.isEmpty()) {
            mView.setErrorNewPassword(true, AppError.ERROR_EMPTY_PASSWORD)
            mView.newPasswordIsValid(false)
            hasError = true
        } else {
            mView.newPasswordIsValid(true)
        }

        if (confirmPassword.isEmpty()) {
            mView.setErrorConfirmNewPassword(true, AppError.ERROR_EMPTY_PASSWORD)
            mView.confirmNewPasswordIsValid(false)
            hasError = true
        } else {
            mView.confirmNewPasswordIsValid(true)
        }

        // Runs after the empty checks and can override them. For example, new "abc" and confirm
        // "abd" both pass the empty checks, but here both fields get `ERROR_PASSWORD_MATCH` and
        // are marked invalid.
        if (confirmPassword != newPassword) {
            mView.setErrorConfirmNewPassword(true, AppError.ERROR_PASSWORD_MATCH)
            mView.setErrorNewPassword(true, AppError.ERROR_PASSWORD_MATCH)
            mView.newPasswordIsValid(false)
            mView.confirmNewPasswordIsValid(false)
            hasError = true
        } else {
            mView.newPasswordIsValid(true)
            mView.confirmNewPasswordIsValid(true)
        }

        if (hasError) {
            return false
        }

        mView.setLoader(true)

        // A fresh `User` that carries only the current password in `password` and the replacement
        // in `newPassword`.
        val toBeUpdatedUser = User()
        toBeUpdatedUser.password =  oldPassword
        toBeUpdatedUser.newPassword =  newPassword


        // The request runs on the computation scheduler, and its callbacks run on the UI
        // scheduler, where the view is touched.
        mSubscriptions.add(userManager
                .userMePasswordUpdate(toBeUpdatedUser)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<User> {

                    override fun onResponse(responseCode: Int, data: User, total: Int, timeServer: Long) {
                        // On success the returned user replaces both the presenter's copy and the
                        // shared cache.
                        user = data
                        UiCacheMemory.USER_ME = data
                        mView.setLoader(false)
                        mView.saveSuccess()

                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false)
                        mView.showError(error)
                    }

                }))
        )

        // True only means the form passed validation and the request was sent; the outcome arrives
        // later through `saveSuccess` or `showError`.
        return true
    }

    override fun onConnectivityChange(isOnline: Boolean) {

    }


}
