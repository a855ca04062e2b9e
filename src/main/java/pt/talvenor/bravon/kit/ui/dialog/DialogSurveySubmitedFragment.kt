/*
 * Shows a confirmation dialog after a survey is submitted, with a single OK button that closes it
 * and notifies a listener. newInstance stores the listener in a field and attaches an empty
 * arguments bundle. parseBundle is called for arguments and saved state, but it has no body, so
 * the dialog's behavior comes only from its fields.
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

class DialogSurveySubmitedFragment : DialogFragment(), View.OnClickListener {
    private var mOnCloseSurveyListener: OnCloseSurveyListener? = null
    /**
     * Nothing in the class changes this, so the dialog stays non-cancelable and the back key does
     * not close it.
     */
    private var isCancelableView: Boolean = false

    interface OnCloseSurveyListener {
        fun onCloseSurvey(status: Boolean)
    }

    companion object {
        val TAG = DialogSurveySubmitedFragment::class.java.name

        fun showInstance(
            fragmentManager: FragmentManager,
            listener: OnCloseSurveyListener
        ): DialogSurveySubmitedFragment {
            val dialogFragment = newInstance(listener)
            dialogFragment.show(fragmentManager, TAG)
            return dialogFragment
        }

        fun newInstance(
            listener: OnCloseSurveyListener
        ): DialogSurveySubmitedFragment {
            val args = Bundle()
            val fragment = DialogSurveySubmitedFragment()
            // The listener lives only in this field; an instance the system recreates has null
            // here, and onClick then notifies no one.
            fragment.mOnCloseSurveyListener = listener
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parseBundle(arguments)
        parseBundle(savedInstanceState)
    }

    fun parseBundle(bundle: Bundle?) {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dialog_survey_submitted, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (dialog != null) {
            dialog!!.setCanceledOnTouchOutside(false)
        }
        if (dialog != null) {
            // Touches outside are refused, and cancelability follows isCancelableView.
            dialog!!.setCancelable(isCancelableView)
        }
        if (dialog != null && dialog!!.window != null) {
            dialog!!.window!!.setBackgroundDrawableResource(R.drawable.background_dialog_alert)
        }
        if (dialog != null && dialog!!.window != null) {
            dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        }

        view.findViewById<View>(R.id.okButton).setOnClickListener(this)


    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.okButton -> {
                if (dialog != null)
                    dialog?.dismiss()
                // The status passed is always false; it is sent after dismiss has been requested.
                mOnCloseSurveyListener?.onCloseSurvey(false)
            }
        }
    }

}
