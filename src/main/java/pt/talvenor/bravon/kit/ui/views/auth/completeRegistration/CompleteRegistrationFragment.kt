/*
 * Runs the screen that completes a registration: it inflates a form, binds its views, asks the
 * presenter to load the user for the current token, and then draws whatever the presenter reports
 * back through the View contract callbacks. The presenter answers that load through initForm,
 * which shows either an error panel or the form with a locked email. Form validation is subscribed
 * on each resume, and the presenter then sets field states and the submit button through the
 * setError and IsValid callbacks. Submission comes from the button or the keyboard send action,
 * and onRegistrationSuccess decides where the user goes next.
 */
package pt.talvenor.bravon.kit.ui.views.auth.completeRegistration

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.components.TextInputLayoutForm
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views.startFillProfile.StartFillProfileActivity

/**
 * Acts as the click listener for both the go-to-login view and the submit button. Every presenter
 * call uses a safe call, so it is skipped when no presenter is attached.
 */
class CompleteRegistrationFragment : BaseFragment<CompleteRegistrationContract.Presenter>(),
    CompleteRegistrationContract.View, View.OnClickListener {

    /**
     * All lateinit views are assigned in onViewCreated, and reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var formLayout: View
    lateinit var errorMessageLayout: View
    lateinit var errorMessage: AppTextView

    lateinit var emailInputLayout: TextInputLayoutForm
    lateinit var email: EditTextForm

    lateinit var usernameInputLayout: TextInputLayoutForm
    lateinit var username: EditTextForm

    lateinit var passwordInputLayout: TextInputLayoutForm
    lateinit var password: EditTextForm

    lateinit var confirmPasswordInputLayout: TextInputLayoutForm
    lateinit var confirmPassword: EditTextForm

    lateinit var completeRegistrationButton: Button


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_complete_registration, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        emailInputLayout = view.findViewById(R.id.emailInputLayout)
        email = view.findViewById(R.id.email)

        usernameInputLayout = view.findViewById(R.id.usernameInputLayout)
        username = view.findViewById(R.id.username)

        passwordInputLayout = view.findViewById(R.id.passwordInputLayout)
        password = view.findViewById(R.id.password)

        confirmPasswordInputLayout = view.findViewById(R.id.confirmPasswordInputLayout)
        confirmPassword = view.findViewById(R.id.confirmPassword)

        completeRegistrationButton = view.findViewById(R.id.completeRegistrationButton)

        formLayout = view.findViewById(R.id.formLayout)
        errorMessageLayout = view.findViewById(R.id.errorMessageLayout)
        errorMessage = view.findViewById(R.id.errorMessage)

        // The submit button is looked up a second time here by the same id instead of using the
        // field above.
        view.findViewById<View>(R.id.goToLogin).setOnClickListener(this)
        view.findViewById<View>(R.id.completeRegistrationButton).setOnClickListener(this)

        // The listener returns whatever onCompleteButtonClicked returns, so only the send action
        // counts as consumed.
        confirmPassword.setOnEditorActionListener { _, actionId, _ ->
            onCompleteButtonClicked(actionId)
        }
        // This runs only after every view field is bound, because initForm, the presenter's
        // answer, writes to those fields.
        presenter?.getUserByToken()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Only email, password and confirmPassword are passed for validation; the username field
        // is not.
        presenter?.subscribeFormValidation(email, password, confirmPassword)
    }

    /**
     * When error is non-null it wins: the panel shows its message, the form is hidden and userMe
     * is ignored. With no error and a user, the form shows with the email filled in (empty text if
     * the user has none) and locked. With both null, every input and layout is disabled, but the
     * two layouts keep their current visibility.
     */
    override fun initForm(userMe: User?, error: AppError?) {
        error?.let {
            errorMessage.text = it.getMessage(context)
            errorMessageLayout.visibility = View.VISIBLE
            formLayout.visibility = View.GONE
        } ?: run {
            userMe?.let {
                errorMessageLayout.visibility = View.GONE
                formLayout.visibility = View.VISIBLE
                email.setText(it.email ?: "")
                email.isEnabled = false
                emailInputLayout.isEnabled = false
            } ?: run {
                email.isEnabled = false
                username.isEnabled = false
                password.isEnabled = false
                confirmPassword.isEnabled = false

                emailInputLayout.isEnabled = false
                usernameInputLayout.isEnabled = false
                passwordInputLayout.isEnabled = false
                confirmPasswordInputLayout.isEnabled = false
            }
        }
    }

    /**
     * hasError true needs a non-null error, or the !! throws. Both branches set validated to
     * false, so clearing an error never marks the field valid; usernameIsValid does that. The
     * password and confirm handlers below follow the same pattern.
     */
    override fun setErrorUserName(hasError: Boolean, error: AppError?) {
        if (hasError) {
            usernameInputLayout.error = error!!.getMessage(context)
            usernameInputLayout.validated = false
            usernameInputLayout.isErrorEnabled = true
        } else {
            usernameInputLayout.validated = false
            usernameInputLayout.isErrorEnabled = false
        }
    }

    override fun usernameIsValid(isValid: Boolean) {
        usernameInputLayout.validated = isValid
    }

    override fun setErrorPassword(hasError: Boolean, error: AppError?) {
        if (hasError) {
            passwordInputLayout.error = error!!.getMessage(context)
            passwordInputLayout.validated = false
            passwordInputLayout.isErrorEnabled = true
        } else {
            passwordInputLayout.validated = false
            passwordInputLayout.isErrorEnabled = false
        }
    }

    override fun passwordIsValid(isValid: Boolean) {
        passwordInputLayout.validated = isValid
    }

    override fun setErrorConfirmPassword(hasError: Boolean, error: AppError?) {
        if (hasError) {
            confirmPasswordInputLayout.error = error!!.getMessage(context)
            confirmPasswordInputLayout.validated = false
            confirmPasswordInputLayout.isErrorEnabled = true
        } else {
            confirmPasswordInputLayout.validated = false
            confirmPasswordInputLayout.isErrorEnabled = false
        }
    }

    override fun passwordConfirmIsValid(isValid: Boolean) {
        confirmPasswordInputLayout.validated = isValid
    }

    override fun setRegistrationButtonStatus(enabled: Boolean) {
        completeRegistrationButton.isEnabled = enabled
    }

    /**
     * A null view or any other id falls through and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.goToLogin -> onGoToLoginButtonClicked()
            R.id.completeRegistrationButton -> onSignInButtonClicked()
        }
    }

    /**
     * Restarts the app's launch activity with CLEAR_TASK and NEW_TASK, so the current back stack
     * is dropped. The !! throws if there is no activity or no launch intent.
     */
    private fun onGoToLoginButtonClicked() {
        val packageName: String? = activity?.baseContext?.packageName
        val intent =
            activity?.baseContext?.packageManager?.getLaunchIntentForPackage(packageName!!)
        intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity?.startActivity(intent)
    }

    /**
     * Sends the raw field text; checks on empty or mismatched values are left to the presenter.
     */
    private fun onSignInButtonClicked() {
        presenter?.completeUserRegistration(
            username.text.toString(),
            password.text.toString(),
            confirmPassword.text.toString()
        )
    }

    /**
     * Returns true only for IME_ACTION_SEND, so other editor actions keep their default handling.
     */
    private fun onCompleteButtonClicked(actionId: Int): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            presenter?.completeUserRegistration(
                username.text.toString(),
                password.text.toString(),
                confirmPassword.text.toString()
            )
            return true
        }
        return false
    }

    /**
     * Users without filled pictures go to StartFillProfileActivity with the User as an extra, on
     * top of the current task. Everyone else gets the same task-clearing relaunch as the login
     * link.
     */
    override fun onRegistrationSuccess(userMe: User) {
        if(!userMe.hasFillPictures()){
            val intent = Intent(activity, StartFillProfileActivity::class.java)
            intent.putExtra("pt.talvenor.bravon.kit.StartFillProfileActivity.USER", userMe)
            startActivity(intent)
        }
        else{
            val packageName: String? = activity?.baseContext?.packageName
            val intent =
                activity?.baseContext?.packageManager?.getLaunchIntentForPackage(packageName!!)
            intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity?.startActivity(intent)
        }
    }

    companion object {

        /**
         * The fully qualified class name, usable as a fragment tag.
         */
        val TAG = CompleteRegistrationFragment::class.java.name

        /**
         * Attaches an empty arguments bundle; the fragment reads nothing from it.
         */
        fun newInstance(): CompleteRegistrationFragment {
            val args = Bundle()
            val fragment = CompleteRegistrationFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
