/*
 * Drives the screen where a user invited by token finishes registering. getUserByToken checks the
 * invite token and stores the returned user in userMe, which completeUserRegistration needs before
 * it sends anything. subscribeFormValidation merges the three text fields into one validity stream
 * that turns the registration button on or off. After local checks pass, completeUserRegistration
 * chains five steps: complete the registration, clear any old session, log in, register the
 * device, then fetch the current user, reporting any failure to the view. Every subscription goes
 * into one CompositeDisposable, which unsubscribe clears.
 */
package pt.talvenor.bravon.kit.ui.views.auth.completeRegistration

import android.content.Intent
import android.util.Log

import com.google.common.base.Preconditions
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function3
import io.reactivex.subscribers.DisposableSubscriber

import pt.talvenor.bravon.core.kit.domain.entity.AuthToken
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.entity.UserDevice
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.manager.device.UserDeviceManager
import pt.talvenor.bravon.core.kit.domain.manager.user.UserManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.domain.service.push.GCM
import pt.talvenor.bravon.core.kit.domain.service.sockets.SocketService
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.core.kit.helpers.Preferences
import pt.talvenor.bravon.kit.BravonKit
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.helpers.validators.EmailValidator
import pt.talvenor.bravon.kit.helpers.validators.PasswordValidator
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider
import pt.talvenor.bravon.kit.ui.views._basic.context

/**
 * The constructor takes inviteToken and keeps it for both the token check and the registration
 * request, so one presenter serves exactly one invitation.
 */
class CompleteRegistrationPresenter(mLoginView: CompleteRegistrationContract.View,
                                    private val inviteToken: String,
                                    authTokenManager: AuthTokenManager,
                                    userDeviceManager: UserDeviceManager,
                                    userManager: UserManager,
                                    private val preferences: Preferences,
                                    schedulerProvider: BaseSchedulerProvider)
    : CompleteRegistrationContract.Presenter {

    /**
     * The four collaborator fields are set in init only after Preconditions.checkNotNull has
     * accepted each one, so a null dependency fails at construction rather than at first use.
     */
    private val mSchedulerProvider: BaseSchedulerProvider
    private val mAuthTokenManager: AuthTokenManager
    private val mUserManager: UserManager
    private val mUserDeviceManager: UserDeviceManager

    /**
     * Holds the form-validation subscriber and every network chain; clear() disposes them all and
     * leaves the container reusable if the view subscribes again.
     */
    private val mSubscriptions: CompositeDisposable
    private val mLoginView: CompleteRegistrationContract.View

    private val emailValidator: EmailValidator
    private val passwordValidator: PasswordValidator

    /**
     * Written only by the combineLatest combiner on each keystroke; completeUserRegistration
     * re-validates on its own instead of reading these.
     */
    private var userNameIsValid: Boolean = false
    private var passwordIsValid: Boolean = false
    private var confirmPasswordIsValid: Boolean = false

    /**
     * Set only when checkInvitedToken succeeds; while null, completeUserRegistration sends no
     * request, and its email is the login name used after registration.
     */
    private var userMe: User? = null

    init {
        mSubscriptions = CompositeDisposable()

        mSchedulerProvider = Preconditions.checkNotNull(schedulerProvider)
        mAuthTokenManager = Preconditions.checkNotNull(authTokenManager)
        mUserManager = Preconditions.checkNotNull(userManager)
        mUserDeviceManager = Preconditions.checkNotNull(userDeviceManager)

        this.mLoginView = Preconditions.checkNotNull(mLoginView)

        this.emailValidator = EmailValidator()
        this.passwordValidator = PasswordValidator()

        // Called last, so the view gets a presenter whose fields are all initialised.
        this.mLoginView.setPresenter(this)
    }

    /**
     * Each flag is shown once and then reset, so reopening the screen does not repeat the error;
     * if both are set, both errors are shown in turn.
     */
    override fun onViewInit() {
        // if user is revoked
        if (preferences.isRevoked) {
            mLoginView.showError(AppError.ERROR_REVOKED_TOKEN)
            preferences.setRevoked(false)
        }
        // if user licence is Expired
        if (preferences.isLicenceExpired) {
            mLoginView.showError(AppError.ERROR_LICENSE_EXPIRED)
            preferences.setLicenceExpired(false)
        }
    }

    override fun subscribe() {

    }

    override fun unsubscribe() {
        mSubscriptions.clear()
    }

    /**
     * Validates the form fields as they change and enables the registration button when all are valid
     */
    override fun subscribeFormValidation(userNameEditText: EditTextForm, passwordEditText: EditTextForm, confirmPasswordEditText: EditTextForm) {
        // LATEST backpressure keeps only the newest text if the combiner falls behind fast typing.
        val userNameObservable = RxTextView.textChanges(userNameEditText)
                .toFlowable(BackpressureStrategy.LATEST)

        val passwordObservable = RxTextView.textChanges(passwordEditText)
                .toFlowable(BackpressureStrategy.LATEST)

        val confirmPasswordObservable = RxTextView.textChanges(confirmPasswordEditText)
                .toFlowable(BackpressureStrategy.LATEST)

        // Receives the combined validity and forwards it to the button; the combiner always
        // returns a non-null Boolean, so the !! holds, and an error only ends the stream with no
        // change to the view.
        val textSubscription = object : DisposableSubscriber<Boolean>() {
            override fun onNext(isValid: Boolean?) {
                mLoginView.setRegistrationButtonStatus(isValid!!)
            }

            override fun onError(throwable: Throwable) {

            }

            override fun onComplete() {

            }
        }

        // Added before subscribing, so clearing mSubscriptions also stops form validation.
        mSubscriptions.add(textSubscription)

        // combineLatest emits only after every field has emitted once; RxTextView.textChanges
        // emits the current text on subscribe, so the button state is set right away.
        Flowable.combineLatest(
                userNameObservable,
                passwordObservable,
                confirmPasswordObservable,
                Function3<CharSequence, CharSequence, CharSequence, Boolean> { newUsername, newPassword, newConfirmPassword ->
                    userNameIsValid = emailValidator.validate(newUsername.toString())
                    passwordIsValid = passwordValidator.validate(newPassword.toString())
                    // The confirmation is checked with the password validator alone, so two
                    // different passwords that each pass it still enable the button;
                    // completeUserRegistration catches the mismatch.
                    confirmPasswordIsValid = passwordValidator.validate(newConfirmPassword.toString())

                    // A valid field clears its error, while an invalid one only marks its state,
                    // so an error message set by completeUserRegistration stays until the text
                    // becomes valid.
                    if (userNameIsValid){
                        mLoginView.setErrorUserName(false, null)
                        mLoginView.usernameIsValid(true)
                    }else {
                        mLoginView.usernameIsValid(false)
                    }
                    if (passwordIsValid) {
                        mLoginView.setErrorPassword(false, null)
                        mLoginView.passwordIsValid(true)

                    } else {
                        mLoginView.passwordIsValid(false)
                    }
                    if (confirmPasswordIsValid) {
                        mLoginView.setErrorConfirmPassword(false, null)
                        mLoginView.passwordConfirmIsValid(true)
                    } else {
                        mLoginView.passwordConfirmIsValid(false)
                    }

                    // True only when all three fields pass, for example a valid email with both
                    // passwords passing.
                    userNameIsValid && passwordIsValid && confirmPasswordIsValid
                })
                .subscribe(textSubscription)
    }

    /**
     * The loader stays on until either callback runs; the request runs on the computation
     * scheduler and its result arrives on the UI scheduler.
     */
    override fun getUserByToken() {
        mLoginView.setLoader(true)
        mSubscriptions.add(mUserManager.checkInvitedToken(inviteToken)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith<DisposableAPIObserver<User>>(DisposableAPIObserver<User>(object : APIResultCallback<User> {
                    // Storing data here enables completeUserRegistration, and initForm gets a null
                    // error so the form opens in its normal state.
                    override fun onResponse(responseCode: Int, data: User, total: Int, timeServer: Long) {
                        // user My(self) is known
                        mLoginView.setLoader(false)
                        userMe = data
                        mLoginView.initForm(userMe, null)
                    }

                    // These four known errors go to initForm with a null user so the form can show
                    // that state; any other error becomes a general error, and userMe keeps its
                    // earlier value.
                    override fun onError(responseCode: Int, error: AppError) {
                        mLoginView.setLoader(false)
                        if (error.equals(AppError.ERROR_USER_ALREADY_REGISTERED)) {
                            mLoginView.initForm(null, error)
                        } else if (error.equals(AppError.ERROR_USER_NOT_FOUND)) {
                            mLoginView.initForm(null, error)
                        } else if (error.equals(AppError.ERROR_LICENSE_EXPIRED)) {
                            mLoginView.initForm(null, error)
                        } else if (error.equals(AppError.ERROR_LICENSE_DISABLED)) {
                            mLoginView.initForm(null, error)
                        } else {
                            mLoginView.showError(error)
                        }
                    }
                })))
    }

    /**
     * The checks run in order and stop at the first failure, so an empty username with an empty
     * password shows only the username error. Here the username is only checked for emptiness, not
     * with the email validator. A true result means the input passed; the registration itself
     * finishes later, and it also returns true when userMe is null and nothing is sent.
     */
    override fun completeUserRegistration(username: String, password: String, confirmPassword: String): Boolean {
        if (username.isEmpty()) {
            mLoginView.usernameIsValid(false)
            mLoginView.setErrorUserName(true, AppError.ERROR_EMPTY_USERNAME)
            return false
        } else if (!passwordValidator.validate(password)) {
            mLoginView.passwordIsValid(false)
            // An empty password gets ERROR_EMPTY_PASSWORD; any other rejected value gets
            // ERROR_PASSWORD_LESS_6.
            mLoginView.setErrorPassword(true, if (password.isEmpty()) AppError.ERROR_EMPTY_PASSWORD else AppError.ERROR_PASSWORD_LESS_6)
            return false
        } else if (!passwordValidator.validate(confirmPassword)) {
            mLoginView.passwordConfirmIsValid(false)
            mLoginView.setErrorConfirmPassword(true, if (confirmPassword.isEmpty()) AppError.ERROR_EMPTY_PASSWORD else AppError.ERROR_PASSWORD_LESS_6)
            return false
        } else if (password != confirmPassword) {
            mLoginView.passwordConfirmIsValid(false)
            mLoginView.setErrorConfirmPassword(true, AppError.ERROR_PASSWORD_NOT_MATCH)
            return false
        } else {
            if (userMe != null) {
                mLoginView.setLoader(true)

                // Indexes 0 and 1 of the result are read below, so splitUserName must return at
                // least two entries for any non-empty username.
                val name = Utils.splitUserName(username)

                val user = User()
                user.username = username
                user.password = password
                user.firstName = name[0]
                user.lastName = name[1]
                user.title =""

                // Each later step starts only from the success callback of the one before it.
                mSubscriptions.add(mUserManager.completeRegistration(inviteToken, user)
                        .subscribeOn(mSchedulerProvider.computation())
                        .observeOn(mSchedulerProvider.ui())
                        .subscribeWith<DisposableAPIObserver<User>>(DisposableAPIObserver<User>(object : APIResultCallback<User> {
                            override fun onResponse(responseCode: Int, data: User, total: Int, timeServer: Long) {
                                // Runs before the login so that a token left from an earlier
                                // session is removed first and cannot be mixed with the new one
                                // saved below.
                                forceLogout()
                                // Logs in with the email from the invited user, not the typed
                                // username; if that email is null, an empty string is sent.
                                mSubscriptions.add(mAuthTokenManager.basicLogin(userMe?.email?:"",  password, null)
                                        .subscribeOn(mSchedulerProvider.computation())
                                        .observeOn(mSchedulerProvider.ui())
                                        .subscribeWith<DisposableAPIObserver<AuthToken>>(DisposableAPIObserver<AuthToken>(object : APIResultCallback<AuthToken> {
                                            override fun onResponse(responseCode: Int, data: AuthToken, total: Int, timeServer: Long) {
                                                // Saves the new token and marks the user as logged
                                                // in; resetting the revoked and expired flags stops
                                                // onViewInit from showing those errors on a later
                                                // visit.
                                                mAuthTokenManager.saveToken(data)
                                                preferences.setLogged(true)
                                                preferences.setSplashScreenTime(Preferences.SPLASH_SCREEN_FAST)
                                                preferences.setRevoked(false)
                                                preferences.setLicenceExpired(false)

                                                // Identifies this install by push device ID, device
                                                // token and app version data; the two null arguments
                                                // are passed as they are.
                                                val `in` = UserDevice(GCM.getDeviceID(mLoginView.context), BravonKit.getDeviceToken(),
                                                        null, null, BravonKit.getAppVersionName(), BravonKit.getAppVersionCode(), BravonKit.getPackage())

                                                mSubscriptions.add(mUserDeviceManager.deviceLogin(`in`)
                                                        .subscribeOn(mSchedulerProvider.computation())
                                                        .observeOn(mSchedulerProvider.ui())
                                                        .subscribeWith<DisposableAPIObserver<UserDevice>>(DisposableAPIObserver<UserDevice>(object : APIResultCallback<UserDevice> {
                                                            override fun onResponse(responseCode: Int, data: UserDevice, total: Int, timeServer: Long) {
                                                                // The user fetched after device login is what
                                                                // onRegistrationSuccess receives, and only this last
                                                                // step turns the loader off on success.
                                                                mSubscriptions.add(mUserManager.userMe()
                                                                        .subscribeOn(mSchedulerProvider.computation())
                                                                        .observeOn(mSchedulerProvider.ui())
                                                                        .subscribeWith<DisposableAPIObserver<User>>(DisposableAPIObserver<User>(object : APIResultCallback<User> {
                                                                            override fun onResponse(responseCode: Int, data: User, total: Int, timeServer: Long) {
                                                                                mLoginView.onRegistrationSuccess(data)
                                                                                mLoginView.setLoader(false)
                                                                            }

                                                                            // Every failing step turns the loader off and shows
                                                                            // the error, so the screen never keeps spinning
                                                                            // after a failure.
                                                                            override fun onError(responseCode: Int, error: AppError) {
                                                                                mLoginView.setLoader(false)
                                                                                mLoginView.showError(error)
                                                                            }
                                                                        })))
                                                            }

                                                            override fun onError(responseCode: Int, error: AppError) {
                                                                mLoginView.setLoader(false)
                                                                mLoginView.showError(error)
                                                            }
                                                        })))


                                            }


                                            override fun onError(responseCode: Int, error: AppError) {
                                                mLoginView.setLoader(false)
                                                // A wrong-password response is shown on the password
                                                // field rather than as a general error.
                                                if (error.equals(AppError.ERROR_WRONG_PASSWORD))
                                                    mLoginView.setErrorPassword(true, error)
                                                else
                                                    mLoginView.showError(error)


                                            }
                                        })))


                            }

                            // If completing the registration fails, no login is tried and the user
                            // remains unregistered.
                            override fun onError(responseCode: Int, error: AppError) {
                                mLoginView.setLoader(false)
                                mLoginView.showError(error)
                            }
                        })))
            }
            return true
        }
    }

    /**
     * Does nothing when no token is stored; otherwise it removes the token, marks the user as
     * logged out, stops SocketService through the view's context and clears UiCacheMemory.
     */
    internal fun forceLogout() {
        Log.e("TEST","forceLogout()")
        val authToken = mAuthTokenManager.token
        if (authToken != null) {
            mAuthTokenManager.removeToken()
            preferences.setLogged(false)
            preferences.setSplashScreenTime(Preferences.SPLASH_SCREEN_FAST)
            // stop the socket service
            mLoginView.context.stopService(Intent(mLoginView.context, SocketService::class.java))
            UiCacheMemory.clearCache()
        }
    }


    /**
     * Connectivity changes do not affect this screen; like subscribe, it is an empty
     * implementation of the contract.
     */
    override fun onConnectivityChange(isOnline: Boolean) {

    }
}
