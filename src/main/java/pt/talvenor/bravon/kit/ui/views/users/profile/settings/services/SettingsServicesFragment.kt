/*
 * Shows the user's linked account id in a locked field and lets the user link an account through a
 * dialog. A click on linkJiraAccount opens DialogJiraConnectorFragment with this fragment as
 * listener. The entered email comes back through onJiraLinkAccount and goes to the presenter's
 * connectWithJira. The presenter then drives the view with loaders, showInfo for the refreshed
 * user, a success snackbar, or a reopened dialog carrying the email and error message. The
 * presenter is attached from outside by SettingsServicesActivity.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.settings.services

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.components.PopupSnackBar
import pt.talvenor.bravon.kit.ui.components.TextInputLayoutForm
import pt.talvenor.bravon.kit.ui.dialog.DialogJiraConnectorFragment
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment

class SettingsServicesFragment : BaseFragment<SettingsServicesContract.Presenter>(),
        SettingsServicesContract.View, DialogJiraConnectorFragment.OnJiraConnecterListener, View.OnClickListener {

    companion object {
        /**
         * Key under which newInstance stores the user in the fragment arguments.
         */
        const val USER = "SettingsServicesFragment.USER"

        /**
         * The activity looks up the restored fragment by this tag after recreation.
         */
        val TAG: String = SettingsServicesFragment::class.java.name

        fun newInstance(user: User): SettingsServicesFragment {
            val bundle = Bundle()
            val fragment = SettingsServicesFragment()
            bundle.putParcelable(USER, user as Parcelable)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Bound in onViewCreated; reading these lateinit fields before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var jiraEmail: EditTextForm
    lateinit var jiraEmailLayout: TextInputLayoutForm
    var mView: View? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_settings_services, container, false)
        return mView
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        jiraEmail = view.findViewById(R.id.jiraEmail)
        jiraEmailLayout = view.findViewById(R.id.jiraEmailLayout)

        view.findViewById<View>(R.id.linkJiraAccount).setOnClickListener(this)

        // The fields are bound before the base call, so they are already set if the base class
        // reaches showInfo or the error setters from there.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun showInfo(user: User) {
        // The field is filled with accountId. A missing metadata, jira entry or accountId shows an
        // empty field; for example, metadata = null gives "".
        val jiraEmail = user.metadata?.jira?.accountId ?: ""
        this.jiraEmail.setText(jiraEmail)
        // The layout is disabled on every call, so the field only displays the value; new links go
        // through the dialog.
        jiraEmailLayout.setEnabled(false)
    }

    override fun saveSuccess() {
        (activity as SettingsServicesActivity).setResultSuccess()
    }

    override fun setErrorEmailJira(hasError: Boolean, error: AppError?) {
        if (hasError) {
            // With hasError true and a null error, setError receives null.
            jiraEmailLayout.setError(error?.getMessage(context))
            jiraEmailLayout.setValidated(false)
            jiraEmailLayout.setErrorEnabled(true)
        } else {
            // Clearing the error also leaves the field not validated; only emailJiraIsValid(true)
            // marks it valid.
            jiraEmailLayout.setValidated(false)
            jiraEmailLayout.setErrorEnabled(false)
        }
    }

    override fun emailJiraIsValid(isValid: Boolean) {
        jiraEmailLayout.setValidated(isValid)
    }

    override fun onClick(v: View?) {
        // Only linkJiraAccount registers this listener here, and the id check ignores any other
        // view.
        if (v?.id == R.id.linkJiraAccount) {
            DialogJiraConnectorFragment.showInstance(childFragmentManager, this)
        }
    }

    //******************************************************************************************************************
    // DialogJiraConnectorFragment.OnJiraConnecterListener
    //******************************************************************************************************************

    override fun onJiraLinkAccount(email: String) {
        // presenter is nullable, so an email entered before the activity attaches one is dropped.
        presenter?.connectWithJira(email)
    }

    override fun onCancelConnection() {}

    //******************************************************************************************************************
    // Jira connection
    //******************************************************************************************************************

    override fun jiraConnectedSuccessful() {
        PopupSnackBar.snackBarSuccessful(view, getString(R.string.jira_connection_successfully))
    }

    override fun showErrorJiraConnection(email: String, error: AppError) {
        // Reopens the dialog prefilled with the rejected email and the error's message so the user
        // can correct it and retry.
        DialogJiraConnectorFragment.showInstance(childFragmentManager, email, error.getMessage(context), this)
    }


}
