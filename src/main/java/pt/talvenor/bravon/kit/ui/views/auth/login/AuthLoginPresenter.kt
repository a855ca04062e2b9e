/*
 * Drives a login screen: it checks email and password as the user types, and on submit runs three
 * server calls in a chain (credential login, device registration, then fetching the current user)
 * before reporting success to the view. The view, managers, preferences and scheduler provider
 * arrive through the constructor, and the presenter registers itself with the view. Every Rx
 * subscription goes into one CompositeDisposable, which unsubscribe clears. Location comes in
 * separately through GeoLocationManager connection callbacks and is stored in geoLocation, which
 * the login chain reads when it builds the device record, so a location not yet obtained is sent
 * as null.
 */
package pt.talvenor.bravon.kit.ui.views.auth.login

import android.os.Bundle

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.common.base.Preconditions
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.subscribers.DisposableSubscriber

import pt.talvenor.bravon.core.kit.domain.entity.AuthToken
import pt.talvenor.bravon.core.kit.domain.entity.GeoLocation
import pt.talvenor.bravon.core.kit.domain.entity.OrganizationIdentifier
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.entity.UserDevice
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.manager.device.UserDeviceManager
import pt.talvenor.bravon.core.kit.domain.manager.geolocation.GeoLocationManager
import pt.talvenor.bravon.core.kit.domain.manager.user.UserManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.domain.service.push.GCM
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.core.kit.helpers.Preferences
import pt.talvenor.bravon.kit.BravonKit
import pt.talvenor.bravon.kit.ClientApp
import pt.talvenor.bravon.kit.helpers.validators.EmailValidator
import pt.talvenor.bravon.kit.helpers.validators.PasswordValidator
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider
import pt.talvenor.bravon.kit.ui.views._basic.context

/**
 * Implements the Google API client connection callbacks so that the presenter itself can be passed
 * as both listeners to GeoLocationManager.getInstance.
 */
class AuthLoginPresenter(mAuthLoginView: AuthLoginContract.View,
                         authTokenManager: AuthTokenManager, userDeviceManager: UserDeviceManager,
                         userManager: UserManager, didOpenFromWelcome: Boolean,
                         preferences: Preferences, schedulerProvider: BaseSchedulerProvider)
    : AuthLoginContract.Presenter, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Stays null until connectLocationService runs, and permissionLocationGranted checks for that.
     */
    private var mGeoLocationManager: GeoLocationManager? = null

    /**
     * Set from outside the presenter and copied into the UserDevice at login; it is null if never
     * set.
     */
    var countryCode: String? = null
    /**
     * Filled by permissionLocationGranted; it stays null if no location was obtained before login
     * succeeds.
     */
    internal var geoLocation: GeoLocation? = null

    /**
     * Passed unchanged to onLoginSuccess.
     */
    private val didOpenFromWelcome: Boolean
    private val preferences: Preferences

    private val mSchedulerProvider: BaseSchedulerProvider
    private val mAuthTokenManager: AuthTokenManager
    private val mUserManager: UserManager
    private val mUserDeviceManager: UserDeviceManager
    /**
     * Holds the form-validation subscriber and every login request, including the nested device
     * and user calls, so clearing it cancels all pending work.
     */
    private val mSubscriptions: CompositeDisposable
    private val mAuthLoginView: AuthLoginContract.View

    private val emailValidator: EmailValidator
    private val passwordValidator: PasswordValidator

    /**
     * Written only by the typing-validation stream; loginUser runs the validators again itself and
     * does not read these.
     */
    private var emailIsValid: Boolean = false
    private var passwordIsValid: Boolean = false

    init {

        this.didOpenFromWelcome = didOpenFromWelcome
        this.preferences = preferences

        // Preconditions.checkNotNull throws NullPointerException during construction if any of
        // these arguments is null.
        this.mSchedulerProvider = Preconditions.checkNotNull(schedulerProvider)

        this.mAuthTokenManager = Preconditions.checkNotNull(authTokenManager)
        this.mUserManager = Preconditions.checkNotNull(userManager)
        this.mUserDeviceManager = Preconditions.checkNotNull(userDeviceManager)

        this.mSubscriptions = CompositeDisposable()

        this.mAuthLoginView = Preconditions.checkNotNull(mAuthLoginView)

        this.emailValidator = EmailValidator()
        this.passwordValidator = PasswordValidator()

        // Called last, after every field is assigned, so the view gets a fully built presenter
        // even if it calls back at once.
        this.mAuthLoginView.setPresenter(this)
    }

    /**
     * Each flag is shown once and then cleared, so the error appears only on the first init after
     * it was set. If both flags are set, both errors are shown, the revoked one first.
     */
    override fun onViewInit() {
        if (preferences.isRevoked) {
            mAuthLoginView.showError(AppError.ERROR_REVOKED_TOKEN)
            preferences.isRevoked = false
        }
        if (preferences.isLicenceExpired) {
            mAuthLoginView.showError(AppError.ERROR_LICENSE_EXPIRED)
            preferences.isLicenceExpired = false
        }
    }

    override fun subscribe() {

    }

    /**
     * clear disposes the held subscriptions but leaves the composite usable, so later calls can
     * still add to it.
     */
    override fun unsubscribe() {
        mSubscriptions.clear()
    }

    override fun onConnectivityChange(isOnline: Boolean) {

    }

    /**
     * textChanges emits the current text as soon as it is subscribed, so combineLatest produces a
     * result at once. BackpressureStrategy.LATEST keeps only the newest text if emissions outrun
     * processing.
     */
    override fun subscribeFormValidation(emailEditText: EditTextForm, passwordEditText: EditTextForm) {

        val emailObservable = RxTextView.textChanges(emailEditText).toFlowable(BackpressureStrategy.LATEST)

        val passwordObservable = RxTextView.textChanges(passwordEditText).toFlowable(BackpressureStrategy.LATEST)
        val subscriber = object : DisposableSubscriber<Boolean>() {
            override fun onNext(isValid: Boolean) {
                mAuthLoginView.setLoginButtonStatus(isValid)
            }

            override fun onError(e: Throwable) {

            }

            override fun onComplete() {

            }
        }
        mSubscriptions.add(subscriber)

        // Runs on every keystroke in either field. For example, a valid email with a short
        // password clears the email error, marks the password invalid without showing error text,
        // and emits false, which disables the button. Error texts are only cleared here; loginUser
        // is what sets them.
        Flowable.combineLatest(emailObservable, passwordObservable, BiFunction<CharSequence, CharSequence, Boolean> { newEmail, newPassword ->
            emailIsValid = emailValidator!!.validate(newEmail.toString())
            passwordIsValid = passwordValidator!!.validate(newPassword.toString())
            if (emailIsValid) {
                mAuthLoginView.setErrorEmail(false, null)
                mAuthLoginView.emailIsValid(true)
            } else {
                mAuthLoginView.emailIsValid(false)
            }

            if (passwordIsValid) {
                mAuthLoginView.setErrorPassword(false, null)
                mAuthLoginView.passwordIsValid(true)
            } else {
                mAuthLoginView.passwordIsValid(false)
            }
            emailIsValid && passwordIsValid
        }).subscribe(subscriber)
    }

    /**
     * Checks the email, then the password, then the organization, and stops at the first failure
     * without any network call. A true result only means the request was started, not that login
     * succeeded.
     */
    override fun loginUser(email: String, password: String, organization: String?): Boolean {
        if (!emailValidator.validate(email)) {
            mAuthLoginView.emailIsValid(false)
            mAuthLoginView.setErrorEmail(true, AppError.ERROR_EMAILNOTFOUND)
            return false
        } else if (!passwordValidator.validate(password)) {
            mAuthLoginView.passwordIsValid(false)
            // An empty password gives ERROR_EMPTY_PASSWORD; any other password the validator
            // rejects is reported as ERROR_PASSWORD_LESS_6.
            val appError = if (password.length == 0) AppError.ERROR_EMPTY_PASSWORD else AppError.ERROR_PASSWORD_LESS_6

            mAuthLoginView.setErrorPassword(true, appError)
            return false
        } else if (organization != null && organization.length < 2) {
            mAuthLoginView.showError(AppError.ERROR_INVALID_ORGANIZATION)
            return false
        }

        // The loader turns on here, and every terminal callback below turns it off.
        mAuthLoginView.setLoader(true)
        // Requests subscribe on the computation scheduler and deliver their callbacks on the ui
        // scheduler, where the view is updated.
        mSubscriptions.add(mAuthTokenManager.basicLogin(email, password, organization).subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver<AuthToken>(object : APIResultCallback<AuthToken> {
                    override fun onResponse(responseCode: Int, data: AuthToken, total: Int, timeServer: Long) {

                        // Save token
                        mAuthTokenManager.saveToken(data)
                        // These preferences are written right after the token is saved and before
                        // the device call, so they stay set even if device registration or the
                        // user fetch then fails.
                        preferences.isLogged = true
                        preferences.splashScreenTime = Preferences.SPLASH_SCREEN_FAST

                        preferences.isRevoked = false
                        preferences.isLicenceExpired = false


                        // Device details are collected at the moment the token arrives;
                        // countryCode and geoLocation may be null at that point.
                        val deviceID = GCM.getDeviceID(mAuthLoginView.context)
                        val deviceToken = BravonKit.getDeviceToken()
                        val userDevice = UserDevice(deviceID, deviceToken, countryCode, geoLocation,
                                BravonKit.getAppVersionName(), BravonKit.getAppVersionCode(), BravonKit.getPackage())
                        mSubscriptions.add(mUserDeviceManager.deviceLogin(userDevice).subscribeOn(mSchedulerProvider.computation())
                                .observeOn(mSchedulerProvider.ui())
                                .subscribeWith(DisposableAPIObserver<UserDevice>(object : APIResultCallback<UserDevice> {
                                    override fun onResponse(responseCode: Int, data: UserDevice, total: Int, timeServer: Long) {

                                        // The user fetch starts only after device registration
                                        // succeeds, which makes the chain strictly sequential.
                                        mSubscriptions.add(mUserManager.userMe().subscribeOn(mSchedulerProvider.computation())
                                                .observeOn(mSchedulerProvider.ui())
                                                .subscribeWith(DisposableAPIObserver<User>(object : APIResultCallback<User> {
                                                    override fun onResponse(responseCode: Int, data: User, total: Int, timeServer: Long) {

                                                        // The view hears of success only after all three
                                                        // calls have succeeded.
                                                        mAuthLoginView.onLoginSuccess(data, didOpenFromWelcome)
                                                        mAuthLoginView.setLoader(false)
                                                    }

                                                    override fun onError(responseCode: Int, error: AppError) {

                                                        mAuthLoginView.setLoader(false)
                                                        mAuthLoginView.showError(error)
                                                    }
                                                })))
                                    }

                                    // A device registration failure ends the chain here, so the
                                    // user fetch is never made.
                                    override fun onError(responseCode: Int, error: AppError) {
                                        mAuthLoginView.setLoader(false)
                                        mAuthLoginView.showError(error)
                                    }
                                })))
                    }

                    // Only failures of the first call are mapped to specific fields here; the
                    // later steps always use showError.
                    override fun onError(responseCode: Int, error: AppError) {
                        mAuthLoginView.setLoader(false)
                        // The view receives the typed email and password together with the
                        // organization list carried in errorData, so it can offer a choice and
                        // retry.
                        if (AppError.ERROR_MULTIPLE_ORGANIZATIONS_DETECTED == error) {
                            mAuthLoginView.showMultipleOrganizations(email, password, error.errorData as ArrayList<OrganizationIdentifier>)
                        } else if (ClientApp.ITONE == "BRAVON") {
                            mAuthLoginView.showError(error)
                        } else if (error == AppError.ERROR_USERLOGIN_NOT_FOUND) {
                            mAuthLoginView.setErrorEmail(true, error)
                        } else if (error == AppError.ERROR_WRONG_PASSWORD) {
                            mAuthLoginView.setErrorPassword(true, error)
                        } else {
                            mAuthLoginView.showError(error)
                        }
                        
                    }
                })))

        return true
    }

    override fun connectLocationService() {
        // The presenter is passed as both connection listeners, so onConnected below is what
        // continues the location flow.
        mGeoLocationManager = GeoLocationManager.getInstance(mAuthLoginView.context, this, this)
    }

    override fun permissionLocationGranted() {
        // The manager disconnects only once a location is obtained; a null result leaves the
        // connection open for another call.
        geoLocation = if (mGeoLocationManager != null) mGeoLocationManager?.getLocation(mAuthLoginView.context) else null
        if (geoLocation != null) mGeoLocationManager!!.disconnect()
    }

    override fun onConnected(bundle: Bundle?) {
        // A true result from onRequestLocationPermission leads to an immediate location read;
        // otherwise no location is read here.
        if (mAuthLoginView.onRequestLocationPermission()) {
            permissionLocationGranted()
        }
    }

    override fun onConnectionSuspended(i: Int) {

    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {

    }
}
