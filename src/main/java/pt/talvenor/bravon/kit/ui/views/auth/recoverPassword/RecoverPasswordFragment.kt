/*
 * Shows the email form for password recovery, forwards user actions to the presenter and renders
 * what the presenter reports back. The send button and the keyboard's send action both call
 * recoverPassword with no organization. If the presenter reports several organizations, a selector
 * dialog opens and the chosen organization's code is sent in a second call. Email validation is
 * subscribed in onResume, so the presenter has to be attached by then, and on success the host
 * activity's back handling closes the screen.
 */
package pt.talvenor.bravon.kit.ui.views.auth.recoverPassword

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import pt.talvenor.bravon.core.kit.domain.entity.OrganizationIdentifier
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.components.TextInputLayoutForm
import pt.talvenor.bravon.kit.ui.dialog.organizations.OrganizationsListSelectorFragment
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment

class RecoverPasswordFragment : BaseFragment<RecoverPasswordContract.Presenter>(), RecoverPasswordContract.View, View.OnClickListener {

    lateinit var emailInputLayout: TextInputLayoutForm
    lateinit var email: EditTextForm
    lateinit var sendButton: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recover_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        emailInputLayout = view.findViewById<View>(R.id.emailForgotPasswordInput) as TextInputLayoutForm
        email = view.findViewById<View>(R.id.emailForgotPassword) as EditTextForm
        sendButton = view.findViewById<View>(R.id.forgotPasswordButton) as Button

        sendButton.setOnClickListener(this)
        email.setOnEditorActionListener { _, actionId, _ -> onSendButtonClicked(actionId) }

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // presenter stays null until the presenter calls setPresenter, and the safe call then
        // skips validation.
        presenter?.subscribeEmailValidation(email)
    }

    override fun setErrorEmail(hasError: Boolean, error: AppError?) {

        if (hasError) {
            // error must be non-null whenever hasError is true, since !! throws otherwise; the
            // message is resolved against the current context.
            emailInputLayout.error = error!!.getMessage(context)
            emailInputLayout.isValidated = false
            emailInputLayout.isErrorEnabled = true
        } else {
            // Clearing the error also drops the validated mark; when the presenter finds the email
            // valid it calls emailIsValid(true) right after and sets it again.
            emailInputLayout.isValidated = false
            emailInputLayout.isErrorEnabled = false
        }
    }

    override fun emailIsValid(isValid: Boolean) {
        emailInputLayout.isValidated = isValid
    }

    override fun setRecoverButtonStatus(enabled: Boolean) {
        sendButton.isEnabled = enabled
    }

    override fun onClick(v: View?) {
        when {
            v?.id == R.id.forgotPasswordButton -> presenter?.recoverPassword(email.text.toString(), null)
        }
    }

    /**
     * Returns true only for the IME send action, which consumes it; any other action is left to
     * default handling.
     */
    fun onSendButtonClicked(actionId: Int): Boolean {
        return if (actionId == EditorInfo.IME_ACTION_SEND) {
            presenter?.recoverPassword(email.text.toString(), null)
            true
        } else {
            false
        }
    }

    override fun showMultipleOrganizations(email: String, organizations: ArrayList<OrganizationIdentifier>) {
        OrganizationsListSelectorFragment.showInstance(
                childFragmentManager,
                email, "", organizations,
                object : OrganizationsListSelectorFragment.OnOrganizationSelectorListener {

                    override fun onOrganizationSelected(email: String?, password: String?, organization: OrganizationIdentifier) {
                        // A null email from the selector becomes an empty string, which fails the
                        // presenter's email check and shows the not-found error instead of sending
                        // a request.
                        presenter?.recoverPassword(email ?: "", organization.identifierCode)
                    }

                    override fun onCancel() {
                    }
                })
    }

    override fun onRecoverPasswordSuccess() {
        // Leaves through the activity's back handling, and does nothing if the fragment is no
        // longer attached.
        activity?.onBackPressed()
    }

    companion object {
        /**
         * The activity uses this tag to find the fragment the fragment manager restores after
         * recreation.
         */
        val TAG: String = RecoverPasswordFragment::class.java.name

        fun newInstance(): RecoverPasswordFragment {
            val bundle = Bundle()

            val fragment = RecoverPasswordFragment()
            fragment.arguments = bundle

            return fragment
        }
    }
}
