/*
 * Shows a dialog that asks for an email address, checks it and reports the result to a listener.
 * The factory methods put an optional email and error text into the arguments bundle and attach
 * the listener. onCreate reads those values, onViewCreated fills the field and shows any error,
 * and onClick either cancels or validates the text and passes it on. The listener lives only in a
 * field, so after recreation it falls back to the parent fragment when that fragment implements
 * the interface.
 */
package pt.talvenor.bravon.kit.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.validators.EmailValidator
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.components.TextInputLayoutForm

class DialogJiraConnectorFragment : DialogFragment(), View.OnClickListener {

    private val emailValidator: EmailValidator = EmailValidator()

    /**
     * Starting values for the field and its error text, filled by parseBundle and read only in
     * onViewCreated.
     */
    private var email: String? = null
    private var errorMessage: String? = null


    lateinit var closePopup: ImageView
    lateinit var jiraEmail: EditTextForm

    lateinit var jiraEmailLayout: TextInputLayoutForm

    interface OnJiraConnecterListener {
        fun onJiraLinkAccount(email: String)
        fun onCancelConnection()
    }

    /**
     * Stays null if neither newInstance nor the parent fragment supplied one; every call on it
     * uses a safe call, so the buttons then only dismiss.
     */
    private var mOnJiraConnecterListener: OnJiraConnecterListener? = null

    private fun setOnDialogPopupConfirmationListener(callback: OnJiraConnecterListener) {
        mOnJiraConnecterListener = callback
    }

    companion object {
        val TAG = DialogJiraConnectorFragment::class.java.name

        val EMAIL = "DialogJiraConnectorFragment.EMAIL"
        val ERROR_MESSAGE = "DialogJiraConnectorFragment.Error"

        fun showInstance(
            fragmentManager: FragmentManager, listener: OnJiraConnecterListener): DialogJiraConnectorFragment {
            val fragment = newInstance(null, null, listener)
            // Both overloads use the same tag, so each shown instance is registered under
            // "loading".
            fragment.show(fragmentManager, "loading")
            return fragment
        }

        fun showInstance(
            fragmentManager: FragmentManager, email: String?,
            errorMessage: String?, listener: OnJiraConnecterListener): DialogJiraConnectorFragment {
            val fragment = newInstance(email, errorMessage, listener)
            fragment.show(fragmentManager, "loading")
            return fragment
        }

        fun newInstance(
            email: String?, errorMessage: String?,
            listener: OnJiraConnecterListener): DialogJiraConnectorFragment {
            val bundle = Bundle()

            // Null values are left out of the bundle, so parseBundle finds no key and leaves the
            // matching field null.
            if (email != null) {
                bundle.putString(EMAIL, email)
            }
            if (errorMessage != null) {
                bundle.putString(ERROR_MESSAGE, errorMessage)
            }

            val fragment = DialogJiraConnectorFragment()
            fragment.setOnDialogPopupConfirmationListener(listener)
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated from saved state, the dialog takes back the screen that shows it as listener.
        if (mOnJiraConnecterListener == null) mOnJiraConnecterListener = parentFragment as? OnJiraConnecterListener

        // Saved state is read after the arguments, so any key present in both takes its value from
        // the saved state.
        parseBundle(arguments)
        parseBundle(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dialog_jira_connector, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Together with setCancelable(false), this means the dialog can be closed only through its
        // close, cancel and OK buttons.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        dialog?.window?.run {
            setBackgroundDrawableResource(R.drawable.background_dialog_alert)
        }
        dialog?.window?.run {
            requestFeature(Window.FEATURE_NO_TITLE)
        }

        closePopup = view.findViewById(R.id.closePopup)
        jiraEmailLayout = view.findViewById(R.id.jiraEmailLayout)
        jiraEmail = view.findViewById(R.id.jiraEmail)

        view.findViewById<View>(R.id.closePopup).setOnClickListener(this)
        view.findViewById<View>(R.id.cancelButton).setOnClickListener(this)
        view.findViewById<View>(R.id.okButton).setOnClickListener(this)

        // An empty string is treated like null, leaving the field as inflated.
        if (!email.isNullOrEmpty()) jiraEmail.setText(email)

        // This shows an error passed in by the caller, for example from a failed earlier attempt,
        // as soon as the dialog opens.
        if (!errorMessage.isNullOrEmpty()) {
            jiraEmailLayout.error = errorMessage
            jiraEmailLayout.isValidated = false
            jiraEmailLayout.isErrorEnabled = true
        }
    }

    fun parseBundle(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) return

        if (savedInstanceState.containsKey(EMAIL)) {
            email = savedInstanceState.getString(EMAIL)
        }
        if (savedInstanceState.containsKey(ERROR_MESSAGE)) {
            errorMessage = savedInstanceState.getString(ERROR_MESSAGE)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.closePopup, R.id.cancelButton -> {
                // Dismisses first and then notifies, the reverse of the OK path.
                dialog?.dismiss()
                mOnJiraConnecterListener?.onCancelConnection()
            }
            R.id.okButton -> {
                // This local value shadows the email field, which is not updated here.
                val email = jiraEmail.text.toString()

                // If the text fails validation, the dialog stays open with the error shown and the
                // listener is not called.
                if (!emailValidator.validate(email)) {
                    jiraEmailLayout.error = AppError.ERROR_EMAILNOTFOUND.getMessage(context)
                    jiraEmailLayout.isValidated = false
                    jiraEmailLayout.isErrorEnabled = true
                } else {
                    // Only an address that passes validation reaches the listener, which is
                    // notified before the dialog closes.
                    mOnJiraConnecterListener?.onJiraLinkAccount(email)

                    dialog?.dismiss()
                }
            }
        }
    }
}
