/*
 * Shows a confirmation popup built from text passed in a Bundle and reports the user's choice
 * through a listener. A caller uses showInstance or newInstance, which pack the title, message,
 * description, button label and cancelable flag under private keys. onCreate reads them back into
 * the fields through parseBundle, and onViewCreated binds them to the inflated views. Tapping the
 * close icon, cancel button or OK button dismisses the dialog, then passes false or true to the
 * listener set at construction.
 */
package pt.talvenor.bravon.kit.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import pt.talvenor.bravon.kit.R

class DialogPopupConfirmationFragment : DialogFragment(), View.OnClickListener {
    private var title: String? = null
    private var message: String? = null
    private var description: String? = null
    private var buttonSuccessText: String? = null
    /**
     * Copy of the cancelable flag, kept so onViewCreated can apply it to the dialog itself; false
     * until a bundle sets it.
     */
    private var isCancelableView = false

    lateinit var titlePopup: TextView
    lateinit var messagePopup: TextView
    lateinit var descriptionPopup: TextView
    lateinit var closePopup: ImageView
    lateinit var cancelButton: Button
    lateinit var okButton: Button

    /**
     * Set only by newInstance and not stored in the arguments; while it is null, clicks just
     * dismiss the dialog.
     */
    private var mOnDialogPopupConfirmationListener: OnDialogPopupConfirmationListener? = null

    interface OnDialogPopupConfirmationListener {
        fun onConfirmationOption(status: Boolean)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parseBundle(arguments)
        // Saved state is read after the arguments, so any key it holds overrides the argument
        // value; a null bundle leaves the fields unchanged.
        parseBundle(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_dialog_popup_confirmation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Outside touches never close the popup, and the back key closes it only when
        // isCancelableView is true.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(isCancelableView)
        dialog?.window!!.setBackgroundDrawableResource(R.drawable.background_dialog_alert)
        dialog?.window!!.requestFeature(Window.FEATURE_NO_TITLE)

        closePopup = view.findViewById(R.id.closePopup)
        titlePopup = view.findViewById(R.id.titlePopup)
        messagePopup = view.findViewById(R.id.messagePopup)
        descriptionPopup = view.findViewById(R.id.descriptionPopup)
        cancelButton = view.findViewById(R.id.cancelButton)
        okButton = view.findViewById(R.id.okButton)
        closePopup.setOnClickListener(this)
        view.findViewById<View>(R.id.cancelButton).setOnClickListener(this)
        view.findViewById<View>(R.id.okButton).setOnClickListener(this)

        // A null or empty text hides the view with INVISIBLE, which, unlike GONE, keeps its layout
        // space.
        if (!title.isNullOrEmpty()) {
            titlePopup.text = title
        } else {
            titlePopup.visibility = View.INVISIBLE
        }

        if (!message.isNullOrEmpty()) {
            messagePopup.text = message
        } else {
            messagePopup.visibility = View.INVISIBLE
        }

        if (!description.isNullOrEmpty()) {
            descriptionPopup.text = description
        } else {
            descriptionPopup.visibility = View.INVISIBLE
        }

        // Without a label, the OK button keeps the text from the layout.
        if (!buttonSuccessText.isNullOrEmpty()) {
            okButton.text = buttonSuccessText
        }
    }

    fun parseBundle(bundle: Bundle?) {
        if (bundle == null) {
            return
        }
        // The containsKey checks let a bundle that lacks a key leave the current value alone. A
        // key stored with null, as newInstance does for an omitted description, still resets the
        // field to null.
        if (bundle.containsKey(TITLE)) {
            title = bundle.getString(TITLE)
        }
        if (bundle.containsKey(MESSAGE)) {
            message = bundle.getString(MESSAGE)
        }
        if (bundle.containsKey(DESCRIPTION)) {
            description = bundle.getString(DESCRIPTION)
        }
        if (bundle.containsKey(BUTTON_SUCCESS)) {
            buttonSuccessText = bundle.getString(BUTTON_SUCCESS)
        }
        if (bundle.containsKey(IS_CANCELABLE)) {
            isCancelableView = bundle.getBoolean(IS_CANCELABLE)
            // Also sets DialogFragment's own flag, which it applies to the dialog it creates.
            isCancelable = isCancelableView
        }
    }

    override fun onClick(v: View?) {
        // The dialog is dismissed before the listener runs. Close and cancel both report false, OK
        // reports true, and other ids are ignored.
        when (v?.id) {
            R.id.closePopup, R.id.cancelButton -> {
                dialog?.dismiss()
                mOnDialogPopupConfirmationListener?.onConfirmationOption(false)
            }
            R.id.okButton -> {
                dialog?.dismiss()
                mOnDialogPopupConfirmationListener?.onConfirmationOption(true)
            }
        }
    }

    companion object {
        /**
         * Both showInstance overloads show the dialog under the tag "loading", not under this
         * value.
         */
        val TAG = DialogPopupConfirmationFragment::class.java.name

        private const val TITLE = "DialogFragment.TITLE"
        private const val MESSAGE = "DialogFragment.MESSAGE"
        private const val DESCRIPTION = "DialogFragment.DESCRIPTION"
        private const val IS_CANCELABLE = "DialogFragment.IS_CANCELABLE"
        private const val BUTTON_SUCCESS = "DialogFragment.BUTTON_SUCCESS"

        fun showInstance(
            fragmentManager: FragmentManager,
            title: String,
            message: String,
            description: String,
            buttonSuccessText: String,
            isCancelable: Boolean,
            listener: OnDialogPopupConfirmationListener,
        ): DialogPopupConfirmationFragment {
            val dialog = newInstance(title, message, description, buttonSuccessText, isCancelable, listener)
            dialog.show(fragmentManager, "loading")
            return dialog
        }

        fun showInstance(
            fragmentManager: FragmentManager,
            title: String,
            message: String,
            isCancelable: Boolean,
            listener: OnDialogPopupConfirmationListener,
        ): DialogPopupConfirmationFragment {
            // Nulls are stored under both keys, so the description view is hidden and the OK
            // button keeps its layout label.
            val dialog = newInstance(title, message, null, null, isCancelable, listener)
            dialog.show(fragmentManager, "loading")
            return dialog
        }

        fun newInstance(
            title: String,
            message: String,
            description: String?,
            buttonSuccessText: String?,
            isCancelable: Boolean,
            listener: OnDialogPopupConfirmationListener,
        ): DialogPopupConfirmationFragment {
            val bundle = Bundle()
            bundle.putString(TITLE, title)
            bundle.putString(MESSAGE, message)
            bundle.putString(DESCRIPTION, description)
            bundle.putString(BUTTON_SUCCESS, buttonSuccessText)
            bundle.putBoolean(IS_CANCELABLE, isCancelable)
            val fragment = DialogPopupConfirmationFragment()
            fragment.mOnDialogPopupConfirmationListener = listener
            fragment.arguments = bundle
            return fragment
        }
    }
}
