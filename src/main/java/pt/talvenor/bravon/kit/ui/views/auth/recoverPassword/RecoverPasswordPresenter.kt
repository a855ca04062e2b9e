/*
 * Validates the recovery email as the user types and sends the recovery request through
 * PasswordRecoverManager, driving the view's loader, errors and button state. Live validation
 * debounces text changes and enables the send button only for a valid address. recoverPassword
 * checks the email again, then runs the request on the computation scheduler and handles the
 * result on the UI scheduler. When the response reports several organizations, it goes back to the
 * view, which calls recoverPassword again with the chosen code. All subscriptions go into one
 * CompositeDisposable, which unsubscribe clears.
 */
package pt.talvenor.bravon.kit.ui.views.auth.recoverPassword

import com.google.common.base.Preconditions.checkNotNull
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import java.util.concurrent.TimeUnit
import pt.talvenor.bravon.core.kit.domain.entity.OrganizationIdentifier
import pt.talvenor.bravon.core.kit.domain.manager.passwordRecover.PasswordRecoverManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.helpers.validators.EmailValidator
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class RecoverPasswordPresenter internal constructor(
        mView: RecoverPasswordContract.View,
        passwordRecoverManager: PasswordRecoverManager,
        schedulerProvider: BaseSchedulerProvider
) : RecoverPasswordContract.Presenter {
    /**
     * checkNotNull throws a NullPointerException on a null argument, so a bad construction fails
     * at once.
     */
    private val mPasswordRecoverManager: PasswordRecoverManager = checkNotNull(passwordRecoverManager, "schedulerProvider cannot be null!")
    private val mSchedulerProvider: BaseSchedulerProvider = checkNotNull(schedulerProvider, "schedulerProvider cannot be null!")

    private val mSubscriptions: CompositeDisposable = CompositeDisposable()
    private val mView: RecoverPasswordContract.View = checkNotNull(mView)

    private val emailValidator: EmailValidator = EmailValidator()

    /**
     * Holds the last result of live validation and is written only by the text observer;
     * recoverPassword validates its own argument instead.
     */
    private var emailIsValid: Boolean = false

    init {
        // Registers with the view during construction, so callers do not need to keep the
        // instance.
        this.mView.setPresenter(this)
    }

    override fun onViewInit() {

    }

    override fun subscribe() {

    }

    override fun unsubscribe() {
        // clear disposes every held subscription but leaves the composite usable, so later
        // subscriptions can still be added.
        mSubscriptions.clear()
    }

    override fun onConnectivityChange(isOnline: Boolean) {

    }


    override fun subscribeEmailValidation(emailEditText: EditTextForm) {
        // Example: typing a, b and c within 300 ms emits one "abc" 300 ms after the last key.
        // debounce emits on the computation scheduler, so observeOn has to come before any view is
        // touched.
        val observable = RxTextView.textChanges(emailEditText)
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    it.toString()
                }

        val observer = object : DisposableObserver<String>() {
            override fun onComplete() {
            }

            override fun onError(e: Throwable) {
            }

            override fun onNext(s: String) {
                emailIsValid = emailValidator.validate(s)
                // An invalid email only clears the validated mark and leaves any error already
                // shown.
                if (emailIsValid) {
                    mView.setErrorEmail(false, null)
                    mView.emailIsValid(true)
                } else {
                    mView.emailIsValid(false)
                }
                mView.setRecoverButtonStatus(emailIsValid)
            }
        }
        observable.subscribe(observer)
        mSubscriptions.add(observer)
    }


    /**
     * RESTORE PASSWORD
     */
    override fun recoverPassword(email: String,
                                 organization: String?) {

        // The check runs again here because the keyboard send action does not look at the button
        // state.
        if (!emailValidator.validate(email)) {
            mView.emailIsValid(false)
            mView.setErrorEmail(true, AppError.ERROR_EMAILNOTFOUND)
            return
        }
        // A non-null organization code shorter than two characters, such as "A", is rejected
        // before any request; null means no organization has been chosen yet.
        if (organization != null && organization.length < 2)
            return mView.showError(AppError.ERROR_INVALID_ORGANIZATION)

        mView.setLoader(true)

        val disposable = mPasswordRecoverManager.recoverPassword(email, organization)
                .subscribeOn(mSchedulerProvider.computation())     // code executed on computation thread
                .observeOn(mSchedulerProvider.ui())                // UI based code
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<String> {

                    override fun onResponse(responseCode: Int, data: String, total: Int, timeServer: Long) {

                        mView.setLoader(false)
                        mView.onRecoverPasswordSuccess()
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false)

                        // errorData is cast unchecked to the organization list. A user-not-found
                        // error is shown on the email field, and every other error goes to the
                        // generic error display.
                        if (AppError.ERROR_MULTIPLE_ORGANIZATIONS_DETECTED == error) {
                            mView.showMultipleOrganizations(email, error.errorData as ArrayList<OrganizationIdentifier>)
                        } else if (AppError.ERROR_USERLOGIN_NOT_FOUND == error) {
                            mView.setErrorEmail(true, error)
                        } else {
                            mView.showError(error)
                        }
                    }

                }))
        // Kept in the same composite so that unsubscribe also disposes a request still in flight.
        mSubscriptions.add(disposable)

    }
}
