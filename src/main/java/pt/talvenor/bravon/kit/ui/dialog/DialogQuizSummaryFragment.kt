/*
 * Shows a full-screen quiz result dialog with the total, correct and incorrect answer counts, and
 * reports the OK tap to a listener. newInstance packs the counts and the cancelable flag into the
 * arguments bundle and attaches the listener. onCreate reads that bundle back into fields,
 * onViewCreated binds the views and writes the counts, and onStart stretches the window. Pressing
 * OK dismisses the dialog and then calls onDismiss on the listener.
 */
package pt.talvenor.bravon.kit.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.components.AppTextView

class DialogQuizSummaryFragment : DialogFragment(), View.OnClickListener {

    /**
     * Each count stays null until parseBundle finds its key, and the view shows a null count as 0.
     */
    private var totalAnswers:Int? = null
    private var correctAnswers:Int? = null
    /**
     * Set through newInstance and not stored in the bundle; an instance recreated from saved
     * state takes it back from its parent fragment in onCreate.
     */
    private var listener: DialogQuizSummaryFragmentProtocol? = null

    lateinit var total: AppTextView
    lateinit var correct: AppTextView
    lateinit var incorrect: AppTextView
    lateinit var okBtn: AppTextView

    private fun setDialogListener(pListener: DialogQuizSummaryFragmentProtocol) {
        this.listener = pListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated from saved state, the dialog takes back the screen that shows it as listener.
        if (listener == null) listener = parentFragment as? DialogQuizSummaryFragmentProtocol
        // DialogFragment needs its style set before it builds the dialog, so this is called in
        // onCreate.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme)
        parseBundle(arguments)
        // Saved state is parsed after the arguments, so any of the same keys found there replace
        // the argument values.
        parseBundle(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val retrunValue = inflater.inflate(R.layout.fragment_dialog_quiz_summary, container, false)
        return retrunValue
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.setCanceledOnTouchOutside(false)
        // isCancelable was already set from the bundle in onCreate, which runs before this.
        dialog?.setCancelable(isCancelable)
        dialog?.window?.setBackgroundDrawableResource(R.drawable.background_transparent)
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        total = view.findViewById(R.id.total)
        correct = view.findViewById(R.id.correct)
        incorrect = view.findViewById(R.id.incorrect)
        okBtn = view.findViewById(R.id.okBtn)
        okBtn.setOnClickListener(this)


        total.text = (totalAnswers?:0).toString()
        correct.text = (correctAnswers?:0).toString()
        // Incorrect is derived, not stored: a total of 10 with 7 correct shows 3, and a missing
        // count counts as 0.
        incorrect.text = ((totalAnswers?:0) - (correctAnswers?:0)).toString()

    }

    override fun onStart() {
        super.onStart()
        // Sizing the window in onStart, once the dialog's window is set up, makes it fill the
        // whole screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.okBtn) {
            dialog?.dismiss()
            // The listener is called after the dismiss; with no listener, and no parent
            // implementing the protocol, the dialog simply closes.
            listener?.onDismiss()
        }
    }

    private fun parseBundle(bundle: Bundle?) {
        // Each key is applied only if present, so a bundle without it keeps the earlier value.
        if (bundle == null) {return}
        if (bundle.containsKey(IS_CANCELABLE)) {
            isCancelable = bundle.getBoolean(IS_CANCELABLE)
        }
        if (bundle.containsKey(TOTAL)) {
            totalAnswers = bundle.getInt(TOTAL)
        }
        if (bundle.containsKey(CORRECT)) {
            correctAnswers = bundle.getInt(CORRECT)
        }
    }

    /**
     * Implemented by the caller, or by the parent fragment after recreation, to learn that OK was
     * pressed.
     */
    interface DialogQuizSummaryFragmentProtocol {
        fun onDismiss()
    }

    companion object {
        val TAG: String = DialogQuizSummaryFragment::class.java.name
        private const val IS_CANCELABLE = "DialogQuizSummaryFragment.IS_CANCELABLE"
        private const val TOTAL = "DialogQuizSummaryFragment.TOTAL"
        private const val CORRECT = "DialogQuizSummaryFragment.CORRECT"

        /**
         * Builds the dialog through newInstance, shows it at once and returns the shown instance.
         */
        fun showInstance(fragmentManager: FragmentManager, isCancelable: Boolean, total:Int, correct:Int, listener: DialogQuizSummaryFragmentProtocol): DialogQuizSummaryFragment {
            val returnValue = DialogQuizSummaryFragment.newInstance(isCancelable, total, correct, listener)
            returnValue.show(fragmentManager, "loading")
            return returnValue
        }

        fun newInstance(isCancelable: Boolean, total: Int, correct: Int, listener: DialogQuizSummaryFragmentProtocol): DialogQuizSummaryFragment {
            val mBundle = Bundle()
            mBundle.putBoolean(IS_CANCELABLE, isCancelable)
            mBundle.putInt(TOTAL, total)
            mBundle.putInt(CORRECT, correct)
            val returnValue = DialogQuizSummaryFragment()
            returnValue.setDialogListener(listener)
            returnValue.arguments = mBundle
            return returnValue
        }
    }
}
