/*
 * A modal dialog that asks the user for one line of text, optionally prefilled, with a hint, a
 * leading icon, an error message and custom button labels. Callers go through showInstance or
 * newInstance, which pack these values into the arguments Bundle and attach the listener directly
 * to the instance. onCreate copies the Bundle values into fields through parseBundle, and
 * onViewCreated binds the views and applies those fields. The close icon, cancel button and OK
 * button all dismiss the dialog and report either onCancel or onAddText with the typed text. The
 * listener is held in a field rather than in the Bundle, so it is set only on instances built by
 * newInstance.
 */
package pt.talvenor.bravon.kit.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.components.TextInputLayoutForm

class DialogAddInputTextFragment : DialogFragment(), View.OnClickListener {

    private var title: String? = null
    private var description: String? = null
    private var inputHint: String? = null
    /**
     * Drawable resource id for the start of the input; 0 means no icon, and it is also the value
     * used when no INPUT_ICON key was stored.
     */
    private var inputIcon = 0
    private var inputMessage: String? = null
    private var errorMessage: String? = null
    private var nameCancelButton: String? = null
    private var nameOkButton: String? = null
    /**
     * Receives the outcome of the dialog; every call on it goes through ?., so a null listener
     * means clicks only dismiss.
     */
    private var mOnAddInputTextListener: OnAddInputTextListener? = null

    /**
     * The view fields below are assigned in onViewCreated; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var titlePopup: AppTextView
    lateinit var descriptionPopup: AppTextView
    lateinit var cancelButton: Button
    lateinit var okButton: Button
    lateinit var closePopup: ImageView
    lateinit var inputTextLayout: TextInputLayoutForm
    lateinit var inputText: EditTextForm

    companion object {
        val TAG: String = DialogAddInputTextFragment::class.java.name

        /**
         * Bundle keys prefixed with the class name; newInstance writes them and parseBundle reads
         * the same keys back.
         */
        private const val TITLE = "DialogAddInputTextFragment.TITLE"
        private const val DESCRIPTION = "DialogAddInputTextFragment.DESCRIPTION"
        private const val INPUT_HINT = "DialogAddInputTextFragment.INPUT_HINT"
        private const val INPUT_ICON = "DialogAddInputTextFragment.INPUT_ICON"
        private const val INPUT_MESSAGE = "DialogAddInputTextFragment.INPUT_MESSAGE"
        private const val ERROR_MESSAGE = "DialogAddInputTextFragment.ERROR_MESSAGE"
        private const val CANCEL_BUTTON = "DialogAddInputTextFragment.CANCEL_BUTTON"
        private const val OK_BUTTON = "DialogAddInputTextFragment.OK_BUTTON"

        /**
         * Shows the dialog with an empty input and no error, under the fragment tag "loading", and
         * returns the instance so the caller can dismiss it later.
         */
        fun showInstance(
            fragmentManager: FragmentManager,
            title: String,
            description: String,
            listener: OnAddInputTextListener,
            hint: String? = null,
            inputIcon: Int = 0,
            nameCancelButton: String? = null,
            nameOkButton: String? = null
        ): DialogAddInputTextFragment {
            val dialogLoading = newInstance(
                title = title,
                description = description,
                inputText = null,
                errorMessage = null,
                listener = listener,
                hint = hint,
                inputIcon = inputIcon,
                nameCancelButton = nameCancelButton,
                nameOkButton = nameOkButton
            )
            dialogLoading.show(fragmentManager, "loading")
            return dialogLoading
        }

        /**
         * Same as the overload above, but also prefills the input and can show an error, for
         * example when the dialog is reopened after the entered text was rejected.
         */
        fun showInstance(
            fragmentManager: FragmentManager,
            title: String,
            description: String,
            inputText: String?,
            errorMessage: String?,
            listener: OnAddInputTextListener,
            hint: String? = null,
            inputIcon: Int = 0,
            nameCancelButton: String? = null,
            nameOkButton: String? = null
        ): DialogAddInputTextFragment {
            val dialogLoading = newInstance(
                title = title,
                description = description,
                inputText = inputText,
                errorMessage = errorMessage,
                listener = listener,
                hint = hint,
                inputIcon = inputIcon,
                nameCancelButton = nameCancelButton,
                nameOkButton = nameOkButton
            )
            dialogLoading.show(fragmentManager, "loading")
            return dialogLoading
        }

        fun newInstance(
            title: String,
            description: String,
            inputText: String?,
            errorMessage: String?,
            listener: OnAddInputTextListener,
            hint: String? = null,
            inputIcon: Int = 0,
            nameCancelButton: String? = null,
            nameOkButton: String? = null
        ): DialogAddInputTextFragment {
            // Only non-null optional values are stored, so a missing key leaves the field at its
            // default. The icon is stored only when positive: inputIcon = 0 writes no key, and the
            // field stays 0.
            val args = Bundle().apply {
                putString(TITLE, title)
                putString(DESCRIPTION, description)
                inputText?.let { putString(INPUT_MESSAGE, inputText) }
                errorMessage?.let { putString(ERROR_MESSAGE, errorMessage) }
                hint?.let { putString(INPUT_HINT, hint) }
                if (inputIcon > 0)
                    putInt(INPUT_ICON, inputIcon)
                nameOkButton?.let { putString(OK_BUTTON, nameOkButton) }
                nameCancelButton?.let { putString(CANCEL_BUTTON, nameCancelButton) }
            }

            val fragment = DialogAddInputTextFragment()
            // The listener is set on the object itself because it is not written into the
            // arguments Bundle.
            fragment.setOnDialogPopupConfirmationListener(listener)
            fragment.arguments = args
            return fragment
        }
    }

    private fun setOnDialogPopupConfirmationListener(mOnAddInputTextListener: OnAddInputTextListener) {
        this.mOnAddInputTextListener = mOnAddInputTextListener
    }

    interface OnAddInputTextListener {
        fun onAddText(inputText: String)
        fun onCancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Arguments are parsed first and savedInstanceState second. parseBundle only overwrites
        // fields whose keys are present, so any key found in the saved state wins over the same
        // key in the arguments.
        parseBundle(arguments)
        parseBundle(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_add_input_text, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back presses and outside touches cannot close the dialog, which leaves the three click
        // handlers in onClick as the only way out.
        dialog?.apply {
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            window?.setBackgroundDrawableResource(R.drawable.background_dialog_alert)
            window?.requestFeature(Window.FEATURE_NO_TITLE)
        }

        titlePopup = view.findViewById(R.id.titlePopup)
        descriptionPopup = view.findViewById(R.id.descriptionPopup)
        closePopup = view.findViewById(R.id.closePopup)
        inputTextLayout = view.findViewById(R.id.inputTextLayout)
        inputText = view.findViewById(R.id.inputText)
        cancelButton = view.findViewById(R.id.cancelButton)
        okButton = view.findViewById(R.id.okButton)

        cancelButton.setOnClickListener(this)
        okButton.setOnClickListener(this)
        closePopup.setOnClickListener(this)

        // An empty or null title keeps whatever text the layout defines.
        if (!title.isNullOrEmpty()) {
            titlePopup.text = title
        }

        // The description row is collapsed with GONE when there is no text, so it takes no space.
        if (!description.isNullOrEmpty()) {
            descriptionPopup.text = description
            descriptionPopup.visibility = View.VISIBLE
        } else {
            descriptionPopup.visibility = View.GONE
        }

        if (!inputMessage.isNullOrEmpty()) {
            inputText.setText(inputMessage)
        }

        if (!inputHint.isNullOrEmpty()) {
            inputText.hint = inputHint
        }

        // Called even when inputIcon is 0, which clears all four compound drawable slots.
        inputText.setCompoundDrawablesRelativeWithIntrinsicBounds(inputIcon, 0, 0, 0)

        // The error state is applied only for a non-empty message; otherwise the layout keeps its
        // default state.
        if (!errorMessage.isNullOrEmpty()) {
            inputTextLayout.error = errorMessage
            inputTextLayout.setValidated(false)
            inputTextLayout.isErrorEnabled = true
        }

        if (!nameCancelButton.isNullOrEmpty()) {
            cancelButton.text = nameCancelButton
        }

        if (!nameOkButton.isNullOrEmpty()) {
            okButton.text = nameOkButton
        }
    }

    /**
     * Returns early on null. Each field changes only when its key exists, so several Bundles can
     * be layered in sequence without resetting values already set.
     */
    fun parseBundle(bundle: Bundle?) {
        if (null == bundle) {
            return
        }
        if (bundle.containsKey(TITLE)) {
            title = bundle.getString(TITLE)
        }
        if (bundle.containsKey(DESCRIPTION)) {
            description = bundle.getString(DESCRIPTION)
        }
        if (bundle.containsKey(INPUT_HINT)) {
            inputHint = bundle.getString(INPUT_HINT)
        }
        if (bundle.containsKey(INPUT_ICON)) {
            inputIcon = bundle.getInt(INPUT_ICON)
        }
        if (bundle.containsKey(INPUT_MESSAGE)) {
            inputMessage = bundle.getString(INPUT_MESSAGE)
        }
        if (bundle.containsKey(ERROR_MESSAGE)) {
            errorMessage = bundle.getString(ERROR_MESSAGE)
        }
        if (bundle.containsKey(CANCEL_BUTTON)) {
            nameCancelButton = bundle.getString(CANCEL_BUTTON)
        }
        if (bundle.containsKey(OK_BUTTON)) {
            nameOkButton = bundle.getString(OK_BUTTON)
        }
    }

    /**
     * Clicks from views other than the three registered ones fall through the when and do nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // Close and cancel behave the same way: dismiss first, then notify onCancel.
            R.id.closePopup -> {
                dialog?.dismiss()
                mOnAddInputTextListener?.onCancel()
            }
            R.id.cancelButton -> {
                dialog?.dismiss()
                mOnAddInputTextListener?.onCancel()
            }
            R.id.okButton -> {
                // The text is read before the dialog is dismissed and is passed on as is, so it
                // may be empty; no trimming or validation happens here.
                val inputString = inputText.text.toString()
                mOnAddInputTextListener?.onAddText(inputString)
                dialog?.dismiss()
            }
        }
    }
}
