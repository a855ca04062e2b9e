/*
 * Holds the sign-up form and is the view half of the contract. The Send action on the keyboard and
 * the sign-up button both pass the five field texts to the presenter's createUser. The presenter
 * answers through setErrorInput for each field, through showMultipleOrganizations, whose chosen
 * organization goes back to loginUser, or through onUserCreatedSuccessfully, which moves on
 * depending on the host activity. The lateinit fields exist only after onViewCreated, so callbacks
 * must not come earlier.
 */
package pt.talvenor.bravon.kit.ui.views.auth.signUp

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import java.util.ArrayList
import pt.talvenor.bravon.core.kit.domain.entity.OrganizationIdentifier
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.BravonKit
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.components.TextInputLayoutForm
import pt.talvenor.bravon.kit.ui.dialog.organizations.OrganizationsListSelectorFragment
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views.startFillProfile.StartFillProfileActivity

class AuthSignUpViewFragment :
    BaseFragment<AuthSignUpViewContract.Presenter>(),
    AuthSignUpViewContract.View,
    View.OnClickListener {

    companion object {
        /**
         * The host activity uses this tag to find the fragment again after a restore.
         */
        val TAG: String = AuthSignUpViewFragment::class.java.name

        /**
         * The arguments Bundle is set but left empty.
         */
        fun newInstance(): AuthSignUpViewFragment {
            val args = Bundle()
            val fragment = AuthSignUpViewFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var firstNameLayout: TextInputLayoutForm
    private lateinit var firstName: EditTextForm
    private lateinit var lastNameLayout: TextInputLayoutForm
    private lateinit var lastName: EditTextForm
    private lateinit var emailInputLayout: TextInputLayoutForm
    private lateinit var email: EditTextForm
    private lateinit var passwordInputLayout: TextInputLayoutForm
    private lateinit var password: EditTextForm
    private lateinit var passwordConfirmInputLayout: TextInputLayoutForm
    private lateinit var passwordConfirm: EditTextForm

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_auth_sign_up, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        firstNameLayout = view.findViewById(R.id.firstNameInputLayout)
        firstName = view.findViewById(R.id.firstName)

        lastNameLayout = view.findViewById(R.id.lastNameInputLayout)
        lastName = view.findViewById(R.id.lastName)

        emailInputLayout = view.findViewById(R.id.emailInputLayout)
        email = view.findViewById(R.id.email)

        passwordInputLayout = view.findViewById(R.id.passwordInputLayout)
        password = view.findViewById(R.id.password)

        passwordConfirmInputLayout = view.findViewById(R.id.passwordConfirmInputLayout)
        passwordConfirm = view.findViewById(R.id.passwordConfirm)

        view.findViewById<View>(R.id.signUpButton).setOnClickListener(this)

        // Only IME_ACTION_SEND submits. For other actions the method returns false, so the event
        // is not consumed.
        passwordConfirm.setOnEditorActionListener { _, actionId, _ -> onSignUpButtonClicked(actionId) }

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Passing IME_ACTION_SEND sends the button down the same path as the keyboard action.
            R.id.signUpButton -> onSignUpButtonClicked(EditorInfo.IME_ACTION_SEND)
        }
    }

    private fun onSignUpButtonClicked(actionId: Int): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            // Without a presenter nothing is sent, yet the action still counts as handled.
            presenter?.run {
                createUser(
                    firstName.text.toString(),
                    lastName.text.toString(),
                    email.text.toString(),
                    password.text.toString(),
                    passwordConfirm.text.toString()
                )
            }
            return true
        }
        return false
    }

    /**
     * For example, (R.id.email, false, true, err) marks email not validated and shows err's
     * message. With hasError false the error is only disabled, and the old text is not cleared.
     */
    override fun setErrorInput(id: Int, isValid: Boolean, hasError: Boolean, error: AppError?) {
        when (id) {
            R.id.firstName -> {
                firstNameLayout.setValidated(isValid)
                firstNameLayout.isErrorEnabled = hasError
                if (hasError) firstNameLayout.error = error?.getMessage(context)
            }
            R.id.lastName -> {
                lastNameLayout.setValidated(isValid)
                lastNameLayout.isErrorEnabled = hasError
                if (hasError) lastNameLayout.error = error?.getMessage(context)
            }
            R.id.email -> {
                emailInputLayout.setValidated(isValid)
                emailInputLayout.isErrorEnabled = hasError
                if (hasError) emailInputLayout.error = error?.getMessage(context)
            }
            R.id.password -> {
                passwordInputLayout.setValidated(isValid)
                passwordInputLayout.isErrorEnabled = hasError
                if (hasError) passwordInputLayout.error = error?.getMessage(context)
            }
            R.id.passwordConfirm -> {
                passwordConfirmInputLayout.setValidated(isValid)
                passwordConfirmInputLayout.isErrorEnabled = hasError
                if (hasError) passwordConfirmInputLayout.error = error?.getMessage(context)
            }
        }
    }

    override fun showMultipleOrganizations(email: String, password: String, organizations: ArrayList<OrganizationIdentifier>) {
        // The dialog sits in the child fragment manager. The credentials pass through it, so the
        // listener gets them back with the chosen organization.
        OrganizationsListSelectorFragment.showInstance(childFragmentManager, email, password, organizations, object : OrganizationsListSelectorFragment.OnOrganizationSelectorListener {
            override fun onOrganizationSelected(email: String?, password: String?, organization: OrganizationIdentifier) {
                // Null credentials become empty strings, and the organization goes on as its
                // identifierCode.
                presenter?.loginUser(email ?: "", password ?: "", organization.identifierCode)
            }

            // Cancelling does nothing, so the user stays on the form.
            override fun onCancel() {

            }
        })
    }

    /**
     * In AuthSignUpViewActivity the user is handed back as its result. Hosted by another activity,
     * it goes on as after a login: to profile filling, or the app's launch activity.
     */
    override fun onUserCreatedSuccessfully(user: User) {
        if (activity is AuthSignUpViewActivity) (activity as AuthSignUpViewActivity).setResultSuccess(user)
        else if (!user.hasFillPictures() && BravonKit.showStartFillProfile) {
            val intent = Intent(activity, StartFillProfileActivity::class.java)
            // The user is passed under a literal key string, not a shared constant.
            intent.putExtra("pt.talvenor.bravon.kit.StartFillProfileActivity.USER", user)
            startActivity(intent)
        } else {
            val context = activity?.baseContext
            val intent = context?.packageManager?.getLaunchIntentForPackage(context.packageName)
            // The !! throws if there is no activity or the package has no launch intent.
            intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            // Together these flags start the launch activity in a fresh task and drop the current
            // one, so Back cannot return to sign-up.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity?.startActivity(intent)
        }
    }
}
