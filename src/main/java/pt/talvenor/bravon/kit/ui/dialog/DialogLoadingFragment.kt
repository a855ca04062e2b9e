/*
 * Shows a blocking loading dialog; a flag kept in the arguments bundle decides whether the back
 * key can cancel it. The isShowed flag guards show and dismiss, so repeated calls neither add the
 * fragment twice nor dismiss one that isn't showing. onDetach resets the flag so the same instance
 * can be shown again.
 */
package pt.talvenor.bravon.kit.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.FragmentManager
import pt.talvenor.bravon.kit.R

class DialogLoadingFragment: androidx.fragment.app.DialogFragment() {

    private var isShowed: Boolean = false
    internal var isCancelable: Boolean = false

    companion object {
        var IS_CANCELABLE = "pt.talvenor.bravon.kit.DialogLoadingFragment.IS_CANCELABLE"

        fun newInstance(isCancelable: Boolean): DialogLoadingFragment {
            val fragment = DialogLoadingFragment()
            val bundle = Bundle()
            bundle.putBoolean(IS_CANCELABLE, isCancelable)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Shows the dialog right away with an empty tag and returns it so the caller can dismiss
         * it later.
         */
        fun newInstance(fragmentManager: FragmentManager, isCancelable: Boolean): DialogLoadingFragment {
            val df = newInstance(isCancelable)
            df.show(fragmentManager, "")
            return df
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state is read first and arguments last, so the flag from the arguments wins when
        // both hold it.
        parseBundle(savedInstanceState)
        parseBundle(arguments)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_loading, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Outside taps never close the dialog; the back key does only if isCancelable is true.
        getDialog()?.setCanceledOnTouchOutside(false)
        getDialog()?.setCancelable(isCancelable)
        getDialog()?.window?.setBackgroundDrawableResource(R.drawable.background_dialog_loading)
        getDialog()?.getWindow()?.requestFeature(Window.FEATURE_NO_TITLE)
    }

    private fun parseBundle(bundle: Bundle?) {
        if (bundle == null)
            return

        if (bundle.containsKey(IS_CANCELABLE)) {
            isCancelable = bundle.getBoolean(IS_CANCELABLE)
        }
    }

    override fun show(manager: androidx.fragment.app.FragmentManager, tag: String?) {
        if (!isShowed) {
            super.show(manager, tag)
            isShowed = true
        }
    }

    override fun dismiss() {
        if (isShowed) {
            super.dismiss()
        }
        // Reset even when nothing was shown, so a later show goes through.
        isShowed = false
    }

    override fun onDetach() {
        isShowed = false
        super.onDetach()
    }
}
