/*
 * Runs sign-up for a form screen: it checks five input fields, creates the user, then logs in,
 * registers the device and fetches the current user, in that fixed order. Each network step starts
 * only from the success callback of the step before it. Every chain is added to one
 * CompositeDisposable, which unsubscribe clears. The loader goes on before the user is created and
 * goes off either at the end of the chain or at the step that fails. Login errors become field
 * errors, an organization list or a generic error.
 */
package pt.talvenor.bravon.kit.ui.views.auth.signUp

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.AuthToken
import pt.talvenor.bravon.core.kit.domain.entity.Organization
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.entity.UserDevice
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.manager.device.UserDeviceManager
import pt.talvenor.bravon.core.kit.domain.manager.user.UserManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.domain.service.push.GCM
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.core.kit.helpers.Preferences
import pt.talvenor.bravon.kit.BravonKit
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.validators.EmailValidator
import pt.talvenor.bravon.kit.helpers.validators.PasswordValidator
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider
import pt.talvenor.bravon.kit.ui.views._basic.context

/**
 * Presenter behind AuthSignUpViewContract. Its init block registers it with the view, so the view
 * holds this presenter from the moment it is built.
 */
class AuthSignUpViewPresenter(mView: AuthSignUpViewContract.View,
                              private val mUserManager: UserManager,
                              private val mAuthTokenManager: AuthTokenManager,
                              private val mUserDeviceManager: UserDeviceManager,
                              private val preferences: Preferences,
                              schedulerProvider: BaseSchedulerProvider) : AuthSignUpViewContract.Presenter {

    /**
     * checkNotNull throws NullPointerException at construction time if a null view is passed in.
     */
    private val mView: AuthSignUpViewContract.View = Preconditions.checkNotNull(mView)
    private val mSchedulerProvider: BaseSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")

    /**
     * Holds every in-flight request chain, including the nested ones started inside callbacks, so
     * a single clear stops them all.
     */
    private val mSubscriptions: CompositeDisposable

    private val emailValidator = EmailValidator()
    private val passwordValidator = PasswordValidator()

    init {
        this.mSubscriptions = CompositeDisposable()
        // This runs after the fields above have been set, so the view never gets a presenter whose
        // validators are still unset.
        this.mView.setPresenter(this)
    }

    override fun onViewInit() {

    }

    override fun subscribe() {

    }

    override fun unsubscribe() {
        // clear disposes pending requests so their callbacks no longer reach the view. Unlike
        // dispose, it leaves the container usable for later adds.
        this.mSubscriptions.clear()
    }

    override fun onConnectivityChange(isOnline: Boolean) {

    }

    /**
     * Every check runs without returning early, so each field is shown as either in error or
     * cleared in a single pass. The request is sent only when all of them pass.
     */
    override fun createUser(firstName: String, lastName: String, email: String, password: String, confirmPassword: String) {
        var hasError = false

        if (firstName.isEmpty()) {
            mView.setErrorInput(R.id.firstName, false, true, AppError.ERROR_EMPTY_USERNAME)
            hasError = true
        } else mView.setErrorInput(R.id.firstName, true, false, null)

        if (lastName.isEmpty()) {
            // The last name reuses the same empty-username error as the first name.
            mView.setErrorInput(R.id.lastName, false, true, AppError.ERROR_EMPTY_USERNAME)
            hasError = true
        } else mView.setErrorInput(R.id.lastName, true, false, null)

        if (email.isEmpty()) {
            mView.setErrorInput(R.id.email, false, true, AppError.ERROR_EMPTY_EMAIL)
            hasError = true
        } else if (!emailValidator.validate(email)) {
            mView.setErrorInput(R.id.email, false, true, AppError.ERROR_EMAIL_INVALID)
            hasError = true
        } else mView.setErrorInput(R.id.email, true, false, null)

        if (password.isEmpty()) {
            mView.setErrorInput(R.id.password, false, true, AppError.ERROR_EMPTY_PASSWORD)
            hasError = true
        } else if (password.length < 6) {
            mView.setErrorInput(R.id.password, false, true, AppError.ERROR_PASSWORD_LESS_6)
            hasError = true
        } else if (!passwordValidator.validate(password)) {
            mView.setErrorInput(R.id.password, false, true, AppError.ERROR_PASSWORD_INVALID)
            hasError = true
        } else mView.setErrorInput(R.id.password, true, false, null)

        // The match check runs even when the password itself failed. Two empty strings count as a
        // match, so only the password field shows an error.
        if (password != confirmPassword) {
            mView.setErrorInput(R.id.passwordConfirm, false, true, AppError.ERROR_PASSWORD_MATCH)
            hasError = true
        } else mView.setErrorInput(R.id.passwordConfirm, true, false, null)

        // Stops here, with no request sent, when any field above was marked in error.
        if (hasError) return

        val user = User()
        user.role = User.ROLE.USER.role
        user.firstName = firstName
        user.lastName = lastName
        // The username joins the two names with one space, so "Ana" and "Silva" give "Ana Silva".
        // Role and language are fixed values, not user input.
        user.username = "$firstName $lastName"
        user.email = email
        user.password = password
        user.language = "en"

        mView.setLoader(true)
        // The request is subscribed on the computation scheduler and its callbacks are observed on
        // the UI scheduler, so the view calls inside them run on the UI thread.
        mSubscriptions.add(mUserManager.createUser(user, true)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<User> {
                    override fun onResponse(responseCode: Int, data: User, total: Int, timeServer: Long) {
                        // Caches the created user, then logs in with the same credentials and no
                        // organization. The loader stays on until the login chain ends.
                        UiCacheMemory.USER_ME = data
                        loginUser(email, password, null);
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false)
                        mView.showError(error)
                    }
                }
                )))
    }

    /**
     * Does not switch the loader on itself. It relies on the caller having done so, as createUser
     * does.
     */
    override fun loginUser(email: String, password: String, organization: String?) {
        mSubscriptions.add(mAuthTokenManager.basicLogin(email, password, organization)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<AuthToken> {
                    override fun onResponse(responseCode: Int, data: AuthToken, total: Int, timeServer: Long) {
                        // The token and session flags are saved before device registration. They
                        // stay set even if the device or current-user request later fails.
                        mAuthTokenManager.saveToken(data)
                        preferences.logged = true
                        preferences.splashScreenTime = Preferences.SPLASH_SCREEN_FAST
                        preferences.revoked = false
                        preferences.licenceExpired = false
                        // Sends the device ID, push token and app build details together, and
                        // leaves the two null fields unset.
                        val deviceID = GCM.getDeviceID(mView.context)
                        val deviceToken = BravonKit.deviceToken
                        // Create Device
                        mSubscriptions.add(mUserDeviceManager.deviceLogin(UserDevice(
                                deviceID,
                                deviceToken,
                                null,
                                null,
                                BravonKit.appVersionName,
                                BravonKit.appVersionCode,
                                BravonKit.getPackage()))
                                .subscribeOn(mSchedulerProvider.computation())
                                .observeOn(mSchedulerProvider.ui())
                                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<UserDevice> {
                                    override fun onResponse(responseCode: Int, data: UserDevice, total: Int, timeServer: Long) {
                                        // Fetches the current user only after device login
                                        // succeeds, which makes it the last step of the chain.
                                        mSubscriptions.add(mUserManager.userMe()
                                                .subscribeOn(mSchedulerProvider.computation())
                                                .observeOn(mSchedulerProvider.ui())
                                                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<User> {
                                                    override fun onResponse(responseCode: Int, data: User, total: Int, timeServer: Long) {
                                                        // The view is notified of success before the loader
                                                        // is switched off.
                                                        mView.onUserCreatedSuccessfully(data)
                                                        mView.setLoader(false)
                                                    }

                                                    override fun onError(responseCode: Int, error: AppError) {
                                                        mView.setLoader(false)
                                                        mView.showError(error)
                                                    }
                                                }))
                                        )
                                    }

                                    override fun onError(responseCode: Int, error: AppError) {
                                        mView.setLoader(false)
                                        mView.showError(error)
                                    }
                                }))
                        )
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false)
                        // For the multiple-organizations error, errorData is read as a list of
                        // organizations. It is passed to the view together with the email and
                        // password that were entered.
                        if (AppError.ERROR_MULTIPLE_ORGANIZATIONS_DETECTED == error)
                            mView.showMultipleOrganizations(email, password, error
                                    .errorData as ArrayList<Organization>)
                        else if (error == AppError.ERROR_USERLOGIN_NOT_FOUND)
                            // An unknown login marks the email field and a wrong password marks
                            // the password field. Any other error is shown as a generic error.
                            mView.setErrorInput(R.id.email, false, true, error)
                        else if (error == AppError.ERROR_WRONG_PASSWORD)
                            mView.setErrorInput(R.id.password, false, true, error)
                        else mView.showError(error)
                    }
                }
                )))
    }

}
