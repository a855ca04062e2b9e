/*
 * A dialog fragment that shows a determinate 0–100 progress bar with an optional message.
 * showInstance creates the fragment from arguments and shows it under TAG. onCreate reads those
 * arguments, and onViewCreated applies them to the dialog and its views. The isShowed flag is set
 * by show and cleared by dismiss and onDetach, so repeated show calls add one dialog at most, and
 * updateProgress does nothing until the view exists and the dialog is marked shown.
 */
package pt.talvenor.bravon.kit.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import pt.talvenor.bravon.kit.R

class ProgressDialogLoadingFragment: DialogFragment() {

    companion object {

        fun showInstance(fragmentManager : FragmentManager,
                         message        : String,
                         isCancelable   : Boolean) : ProgressDialogLoadingFragment {
            // show runs on the new instance, so the returned fragment is already queued in the
            // manager and its isShowed flag is set.
            return newInstance(message, isCancelable).apply {
                show(fragmentManager, TAG)
            }
        }

        fun newInstance(message      : String,
                        isCancelable : Boolean): ProgressDialogLoadingFragment {
            return ProgressDialogLoadingFragment().apply {
                // Both values travel in the arguments bundle rather than fields, so a fragment
                // rebuilt from its arguments gets the same settings back.
                arguments = Bundle().apply {
                    putBoolean(IS_CANCELABLE, isCancelable)
                    putString(MESSAGE, message)
                }
            }
        }

        val TAG: String = ProgressDialogLoadingFragment::class.java.name

        var IS_CANCELABLE: String = "DialogLoadingFragment.IS_CANCELABLE"
        var MESSAGE: String = "DialogLoadingFragment.MESSAGE"

    }

    internal var isCancelable: Boolean = false
    private var message: String = ""

    lateinit var progressBar: ProgressBar
    lateinit var progressText: TextView

    private var isShowed: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are parsed after the saved state, so when both bundles hold a key, the
        // argument value wins.
        parseBundle(savedInstanceState)
        parseBundle(arguments)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_progress_dialog_loading, container, false)
    }

    override fun onViewCreated(view: View,
                               savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Touch-outside is always off, and back-press cancelling follows isCancelable; both the
        // Dialog and the DialogFragment flag are set so they agree.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(isCancelable)
        setCancelable(isCancelable)
        dialog?.window?.setBackgroundDrawableResource(R.drawable.background_dialog_loading)
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        progressBar = view.findViewById(R.id.progress)
        progressText = view.findViewById(R.id.progressText)

        // An empty message keeps whatever text the layout defines.
        if (message.isNotEmpty()) progressText.text = message

        // This fixes the scale that updateProgress writes into; for example, 42.9f becomes 42 out
        // of 100.
        progressBar.isIndeterminate = false
        progressBar.progress = 0
        progressBar.max = 100
    }

    private fun parseBundle(bundle: Bundle?) {
        if (bundle == null) return
        if (bundle.containsKey(IS_CANCELABLE)) isCancelable = bundle.getBoolean(IS_CANCELABLE)
        if (bundle.containsKey(MESSAGE)) message = bundle.getString(MESSAGE) ?: ""
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // A second show on the same instance is ignored until dismiss or onDetach clears the flag.
        if (!isShowed) {
            super.show(manager, tag)
            isShowed = true
        }
    }

    override fun dismiss() {
        // isAdded also counts, so a fragment added by another path than this show still gets
        // dismissed.
        if (isShowed || isAdded) super.dismiss()
        isShowed = false
    }

    override fun onDetach() {
        isShowed = false
        super.onDetach()
    }

    fun updateProgress(progress: Float) {
        // The float is truncated toward zero. Calls made before onViewCreated, or after dismissal,
        // are dropped instead of failing on the lateinit field.
        if (isShowed && ::progressBar.isInitialized) progressBar.progress = progress.toInt()
    }

}
