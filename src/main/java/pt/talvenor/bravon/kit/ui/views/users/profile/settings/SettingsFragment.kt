package pt.talvenor.bravon.kit.ui.views.users.profile.settings

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import pt.talvenor.bravon.core.kit.domain.entity.OrganizationServiceStatus
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.BravonKit
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.components.PopupSnackBar
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views.mediaPreview.WebPreviewActivity
import pt.talvenor.bravon.kit.ui.views.payments.methods.PaymentMethodsActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.settings.password.SettingsChangePasswordActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.settings.preferences.SettingsUserPreferencesActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.settings.services.SettingsServicesActivity

/**
 * Settings Fragment
 *
 */
class SettingsFragment : BaseFragment<SettingsContract.Presenter>(), View.OnClickListener, SettingsContract.View {

    //region VARIABLES ==================================================================================================

    private lateinit var mView: View

    /**
     * Holds the version label; showOptions has a local of the same name, hence the this. qualifier
     * there.
     */
    private lateinit var version: TextView
    private lateinit var copyRight: TextView

    private lateinit var aboutUsTitle: TextView
    private lateinit var manageServicesButton: TextView
    private lateinit var privacyPoliceButton: TextView
    private lateinit var termServiceButton: TextView
    /**
     * Each separator is hidden together with its matching button, so no divider is left dangling.
     */
    private lateinit var manageServicesSeparator: ImageView
    private lateinit var privacyPoliceSeparator: ImageView
    private lateinit var termServiceSeparator: ImageView

    //endregion

    //region EXTERNAL METHODS ===========================================================================================

    companion object {
        val TAG: String = SettingsFragment::class.java.name

        /**
         * Key under which newInstance stores the user as a Parcelable argument.
         */
        const val USER = "SettingsFragment.USER"

        fun newInstance(user: User): SettingsFragment {
            val arguments = Bundle()
            val fragment = SettingsFragment()
            arguments.putParcelable(USER, user)
            fragment.arguments = arguments
            return fragment
        }
    }

    //endregion

    //region LIFECYCLE METHODS ==========================================================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is never invoked and the logout item does not
        // appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // The root is kept in mView so onActivityResult has a view to anchor the snackbar on.
        mView = inflater.inflate(R.layout.fragment_settings, container, false)

        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        version = view.findViewById(R.id.version)
        copyRight = view.findViewById(R.id.copyRight)

        aboutUsTitle = view.findViewById(R.id.aboutUsTitle)
        manageServicesButton = view.findViewById(R.id.manageServicesButton)
        privacyPoliceButton = view.findViewById(R.id.privacyPoliceButton)
        termServiceButton = view.findViewById(R.id.termServiceButton)

        manageServicesSeparator = view.findViewById(R.id.manageServicesSeparator)
        privacyPoliceSeparator = view.findViewById(R.id.privacyPoliceSeparator)
        termServiceSeparator = view.findViewById(R.id.termServiceSeparator)

        // All six rows share this fragment as listener; onClick tells them apart by view id.
        view.findViewById<View>(R.id.preferences).setOnClickListener(this)
        view.findViewById<View>(R.id.changePassword).setOnClickListener(this)

        view.findViewById<View>(R.id.manageServicesButton).setOnClickListener(this)
        view.findViewById<View>(R.id.paymentSettingsButton).setOnClickListener(this)

        view.findViewById<View>(R.id.privacyPoliceButton).setOnClickListener(this)
        view.findViewById<View>(R.id.termServiceButton).setOnClickListener(this)

        super.onViewCreated(view, savedInstanceState)
    }

    //endregion

    //region ACTIONBAR METHODS ==========================================================================================

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_logout, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.actionLogout) {
            // With no presenter attached, the tap does nothing here.
            presenter?.logoutProfile()
        }
        // The base result is returned for every item, logout included.
        return super.onOptionsItemSelected(item)
    }

    //endregion

    //region VIEW METHODS ===============================================================================================

    override fun showOptions() {

        // Only NameNotFoundException is caught; in that case the version label keeps its layout
        // text.
        try {
            val pInfo =
                context!!.packageManager.getPackageInfo(context!!.packageName, 0)
            val version = pInfo.versionName

            // this.version is needed because the local val version shadows the field.
            this.version.text = getString(R.string.version_msg, version)

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        copyRight.text = getString(R.string.copyrights_message)

        // When the service check is false, the button and its separator are hidden. Nothing here
        // makes them visible again.
        if (!UiCacheMemory.checkServiceIsEnabled(OrganizationServiceStatus.SERVICES.JIRA, false)) {
            manageServicesButton.visibility = View.GONE
            manageServicesSeparator.visibility = View.GONE
        }

        // An empty policy URL removes the row, since there would be nothing to open.
        if (BravonKit.privacyPolicy.isEmpty()) {
            privacyPoliceButton.visibility = View.GONE
            privacyPoliceSeparator.visibility = View.GONE
        }

        if (BravonKit.termServices.isEmpty()) {
            termServiceButton.visibility = View.GONE
            termServiceSeparator.visibility = View.GONE
        }

        // The section title goes only when both links are empty. For example, a policy set and
        // empty terms hides just the terms row and keeps the title.
        if (BravonKit.privacyPolicy.isEmpty() && BravonKit.termServices.isEmpty()) {
            aboutUsTitle.visibility = View.GONE
        }
    }

    override fun logoutSuccess() {
        val intent: Intent?
        val packageName: String? = activity?.baseContext?.packageName
        // Builds the launch intent of the app's own package, so logout restarts the app from its
        // entry screen.
        intent = packageName?.let { activity?.baseContext?.packageManager?.getLaunchIntentForPackage(it) }
        // CLEAR_TASK together with NEW_TASK drops the existing back stack, so back cannot return
        // to the signed-in screens.
        intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity?.startActivity(intent)
    }

    //endregion

    //region ON CLICK METHODS ===========================================================================================

    override fun onClick(v: View?) {
        // A null view matches no branch and is ignored.
        when (v?.id) {
            R.id.preferences -> {
                startActivityForResult(
                    SettingsUserPreferencesActivity.initIntent(activity),
                    SettingsUserPreferencesActivity.REQUEST_CODE
                )
                animNewNavigationView()
            }
            R.id.changePassword -> {
                startActivityForResult(
                    SettingsChangePasswordActivity.initIntent(activity),
                    SettingsChangePasswordActivity.REQUEST_CODE
                )
                animNewNavigationView()
            }
            R.id.manageServicesButton -> {
                // With no cached current user, the tap is ignored.
                UiCacheMemory.USER_ME?.let {
                    startActivityForResult(
                        SettingsServicesActivity.initIntent(activity, it),
                        SettingsServicesActivity.REQUEST_CODE
                    )
                    animNewNavigationView()
                }
            }
            R.id.paymentSettingsButton -> {
                // Started without a request code, so returning from payments or web pages never
                // triggers the success snackbar.
                PaymentMethodsActivity.startIntent(context)
                animNewNavigationView()
            }
            R.id.privacyPoliceButton -> {
                WebPreviewActivity.startIntent(context, BravonKit.privacyPolicy, getString(R.string.privacy_policy))
                animNewNavigationView()
            }
            R.id.termServiceButton -> {
                WebPreviewActivity.startIntent(context, BravonKit.termServices, getString(R.string.terms_service))
                animNewNavigationView()
            }
        }
    }

    //endregion

    //region ACTIVITY RESULT ============================================================================================

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results show nothing; only RESULT_OK for the three listed request
        // codes shows the message.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // change password, services and user preferences requests
                SettingsChangePasswordActivity.REQUEST_CODE,
                SettingsServicesActivity.REQUEST_CODE,
                SettingsUserPreferencesActivity.REQUEST_CODE -> PopupSnackBar.snackBarSuccessful(
                    mView, getString(R.string.successfully_updated)
                )
            }
        }
    }

    //endregion
}
