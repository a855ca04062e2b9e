/*
 * Runs the login screen: it turns user input into login requests to the presenter and turns
 * presenter callbacks into form state and navigation. newInstance stores the trial flag in the
 * arguments, and onCreate reads it back. onViewCreated binds the views and listeners, asks the
 * presenter to connect the location service, and shows or hides the trial links. onResume hands
 * the two edit fields to the presenter for validation, which then drives the error, validated and
 * button-enabled callbacks. Request code 100 ties the location permission request to its result
 * handler.
 */
package pt.talvenor.bravon.kit.ui.views.auth.login

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView

import androidx.core.app.ActivityCompat

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.OrganizationIdentifier
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.BravonKit
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.components.TextInputLayoutForm
import pt.talvenor.bravon.kit.ui.dialog.organizations.OrganizationsListSelectorFragment
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views.auth.recoverPassword.RecoverPasswordActivity
import pt.talvenor.bravon.kit.ui.views.startFillProfile.StartFillProfileActivity

class AuthLoginFragment : BaseFragment<AuthLoginContract.Presenter>(), AuthLoginContract.View, View.OnClickListener {

    companion object {
        val TAG = AuthLoginFragment::class.java.name
        const val SHOW_TRIAL_INFO = "LoginFragment.SHOW_TRIAL_INFO"

        /**
         * The flag goes into the arguments Bundle under SHOW_TRIAL_INFO, so onCreate can read it
         * back whenever the fragment is created.
         */
        fun newInstance(showTrialButton: Boolean = false): AuthLoginFragment {
            val bundle = Bundle()
            bundle.putBoolean(SHOW_TRIAL_INFO, showTrialButton)
            val fragment = AuthLoginFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    lateinit var emailInputLayout: TextInputLayoutForm
    lateinit var email: EditTextForm
    lateinit var passwordInputLayout: TextInputLayoutForm
    lateinit var password: EditTextForm
    lateinit var email_sign_in_button: Button
    lateinit var makeATrial: AppTextView //information
    lateinit var makeATrialButton: AppTextView //button link
    var showTrialButton = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the lookup yields null, the trial links stay hidden.
        showTrialButton = getBundleValueBoolean(SHOW_TRIAL_INFO) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        emailInputLayout = view.findViewById(R.id.emailInputLayout)
        email = view.findViewById(R.id.email)
        passwordInputLayout = view.findViewById(R.id.passwordInputLayout)
        password = view.findViewById(R.id.password)
        email_sign_in_button = view.findViewById(R.id.email_sign_in_button)
        makeATrial = view.findViewById(R.id.makeATrial)
        makeATrialButton = view.findViewById(R.id.makeATrialButton)

        email_sign_in_button.setOnClickListener(this)
        makeATrialButton.setOnClickListener(this)
        view.findViewById<View>(R.id.forgotPassword).setOnClickListener(this)

        // Only IME_ACTION_SEND starts a login. Any other action returns false, so the keyboard's
        // default handling still runs.
        password.setOnEditorActionListener(TextView.OnEditorActionListener { _, id, _ ->
            onSignInButtonClicked(id)
        })

        // This is called after every view field is bound, so presenter callbacks that arrive from
        // here on find the form ready.
        presenter?.connectLocationService()

        if (showTrialButton) {
            val string1 = SpannableString(getString(R.string.request_demo))
            // The span covers the whole text, from 0 to its length, so the entire label is
            // underlined like a link.
            string1.setSpan(UnderlineSpan(), 0, string1.length, 0)
            makeATrialButton.text = string1
        } else {
            makeATrial.visibility = View.GONE
            makeATrialButton.visibility = View.GONE
        }

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume and passes the same two field instances each time.
        presenter?.subscribeFormValidation(email, password)
    }

    /**
     * When hasError is true, error must be non-null. Neither branch marks the field as validated;
     * only emailIsValid(true) does that. So clearing an error leaves the field in a neutral state.
     */
    override fun setErrorEmail(hasError: Boolean, error: AppError?) {
        if (hasError) {
            emailInputLayout.error = error!!.getMessage(context)
            emailInputLayout.setValidated(false)
            emailInputLayout.isErrorEnabled = true
        } else {
            emailInputLayout.setValidated(false)
            emailInputLayout.isErrorEnabled = false
        }
    }

    override fun emailIsValid(isValid: Boolean) {
        emailInputLayout.setValidated(isValid)
    }

    /**
     * Follows the same rules as setErrorEmail, applied to the password layout.
     */
    override fun setErrorPassword(hasError: Boolean, error: AppError?) {
        if (hasError) {
            passwordInputLayout.error = error!!.getMessage(context)
            passwordInputLayout.setValidated(false)
            passwordInputLayout.isErrorEnabled = true
        } else {
            passwordInputLayout.setValidated(false)
            passwordInputLayout.isErrorEnabled = false
        }
    }

    override fun passwordIsValid(isValid: Boolean) {
        passwordInputLayout.setValidated(isValid)
    }

    override fun setLoginButtonStatus(enabled: Boolean) {
        email_sign_in_button.isEnabled = enabled
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.forgotPassword -> {
                RecoverPasswordActivity.startIntent(context)
                animNewNavigationView()
            }
            // Passing null as the organization code makes the first attempt without one. The code
            // is supplied only after the user picks one in showMultipleOrganizations.
            R.id.email_sign_in_button -> presenter?.loginUser(email.text.toString(), password.text.toString(), null)
            R.id.makeATrialButton -> {
                val intent = Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse(getString(R.string.trial_link)))
                startActivity(intent)
            }
        }
    }

    private fun onSignInButtonClicked(id: Int): Boolean {
        if (id == EditorInfo.IME_ACTION_SEND) {
            presenter?.loginUser(email.text.toString(), password.text.toString(), null)
            return true
        }
        return false
    }

    /**
     * The branches are checked in order. A login opened from the welcome screen returns the user
     * to AuthLoginActivity as its result. Otherwise, a user without pictures goes to profile
     * filling when BravonKit.showStartFillProfile is set. Every other case restarts the app.
     */
    override fun onLoginSuccess(userMe: User, didOpenFromWelcome: Boolean) {
        if (didOpenFromWelcome) (activity as AuthLoginActivity).setResultSuccess(userMe)
        else if (!userMe.hasFillPictures() && BravonKit.showStartFillProfile) {
            val intent = Intent(activity, StartFillProfileActivity::class.java)
            intent.putExtra("pt.talvenor.bravon.kit.StartFillProfileActivity.USER", userMe)
            startActivity(intent)
        } else {
            val context = activity?.baseContext
            // The package's launch intent, with CLEAR_TASK and NEW_TASK, starts a fresh task, so
            // the login screen is not left on the back stack.
            var intent = context?.packageManager?.getLaunchIntentForPackage(context.packageName)
            intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity?.startActivity(intent)
        }
    }

    /**
     * The typed credentials are handed to the selector so it can return them together with the
     * chosen organization.
     */
    override fun showMultipleOrganizations(email: String, password: String, organizations: ArrayList<OrganizationIdentifier>) {
        OrganizationsListSelectorFragment.showInstance(
                this.childFragmentManager,
                email,
                password,
                organizations,
                object : OrganizationsListSelectorFragment.OnOrganizationSelectorListener {
                    override fun onOrganizationSelected(userEmail: String?, userPassword: String?, organization: OrganizationIdentifier) {
                        // Null credentials become empty strings. The retry carries the
                        // organization's identifierCode, which tells this attempt apart from the
                        // null-code first attempt.
                        presenter?.loginUser(userEmail ?: "", userPassword ?: "", organization.identifierCode)
                    }

                    // Cancelling does nothing, so the user stays on the filled-in form.
                    override fun onCancel() {}
                })
    }

    /** PERMISSIONS */

    override fun onRequestLocationPermission(): Boolean {

        // Returns true only when coarse location is already granted. Otherwise it starts an
        // asynchronous request and returns false, and the answer arrives in
        // onRequestPermissionsResult under code 100.
        var granted = true

        if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            granted = false
            requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), 100)
        }

        return granted
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            100 -> {
                // Only one permission is requested, so only index 0 is checked. An empty result,
                // as on an interrupted request, leaves the presenter uninformed.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    presenter!!.permissionLocationGranted()
            }
        }
    }

}
