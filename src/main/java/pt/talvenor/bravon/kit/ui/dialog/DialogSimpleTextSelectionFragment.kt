/*
 * Shows a full-screen dialog that lists strings in a RecyclerView and reports the checked ones to
 * a listener when Done is pressed. newInstance packs the list, the preselected strings and the
 * cancelable flag into the arguments, and onCreate reads them back through parseBundle.
 * onViewCreated then wires the two buttons and hands list and selectedString to a
 * SimpleTextSelectionAdapter. On Done, onClick reads the adapter's per-index flags back into
 * strings from list. Cancel only dismisses and never calls the listener.
 */
package pt.talvenor.bravon.kit.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.SimpleTextSelectionAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView

class DialogSimpleTextSelectionFragment : DialogFragment(), View.OnClickListener {

    interface OnDialogPopupSelectionListener {
        fun onSelected(selectedStrings: ArrayList<String>)
    }
    /**
     * The strings offered for selection; parseBundle replaces it, so it must be set before
     * onViewCreated builds the adapter.
     */
    var list = arrayListOf<String>()
    lateinit var mAdapter: SimpleTextSelectionAdapter
    private var mOnDialogPopupSelectionListener: OnDialogPopupSelectionListener? = null
    lateinit var title:AppTextView
    lateinit var reciclerView: RecyclerView


    /**
     * Preselected strings passed to the adapter; onClick builds a separate local list and never
     * writes to this field.
     */
    var selectedString : ArrayList<String> = arrayListOf()

    companion object {
        val TAG = DialogSimpleTextSelectionFragment::class.java.name
        private val SELECTED_STRINGS = "DialogSimpleTextSelectionFragment.SELECTED_STRINGS"
        private val LIST = "DialogSimpleTextSelectionFragment.LIST"
        private val IS_CANCELABLE = "DialogSimpleTextSelectionFragment.IS_CANCELABLE"


        fun showInstance(
            fragmentManager: FragmentManager,
            list: ArrayList<String>,
            selectedStrings: ArrayList<String>,
            isCancelable: Boolean,
            listener: OnDialogPopupSelectionListener?
        ): DialogSimpleTextSelectionFragment {

            val dialogFragment = newInstance(
                list,selectedStrings, isCancelable, listener)
            // The instance is returned as well as shown, so the caller can keep a reference to it.
            dialogFragment.show(fragmentManager, "loading")
            return dialogFragment
        }

        fun newInstance(
            list: ArrayList<String>,
            selectedStrings: ArrayList<String>,
            isCancelable: Boolean,
            listener: OnDialogPopupSelectionListener?
        ): DialogSimpleTextSelectionFragment {
            val args = Bundle()
            args.putStringArrayList(LIST, list)
            args.putStringArrayList(SELECTED_STRINGS, selectedStrings)
            args.putBoolean(IS_CANCELABLE, isCancelable)
            val fragment = DialogSimpleTextSelectionFragment()
            // The listener is kept only in this field, not in the arguments; an instance the
            // system recreates takes it back from its parent fragment in onCreate.
            fragment.mOnDialogPopupSelectionListener = listener
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated from saved state, the dialog takes back the screen that shows it as listener.
        if (mOnDialogPopupSelectionListener == null) mOnDialogPopupSelectionListener = parentFragment as? OnDialogPopupSelectionListener
        // Placed in onCreate because the style has to be set before the dialog itself is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme)
        parseBundle(arguments)
        // Parsed after arguments, so any value saved under the same key overrides the one from
        // newInstance.
        parseBundle(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_dialog_language_list, container, false)
        return rootView
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (dialog != null) {
            dialog!!.setCanceledOnTouchOutside(false)
        }
        if(dialog != null) {
            // isCancelable holds the flag that parseBundle read from IS_CANCELABLE; touches
            // outside the dialog are refused either way.
            dialog!!.setCancelable(isCancelable)
        }
        if(dialog != null &&  dialog!!.window != null) {
            dialog!!.window!!.setBackgroundDrawableResource(R.drawable.background_dialog_alert)
        }
        if(dialog != null && dialog!!.window != null) {
            dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        }
        title = view.findViewById(R.id.yourNationality)
        reciclerView = view.findViewById(R.id.reciclerView)
        view.findViewById<View>(R.id.cancel).setOnClickListener(this)
        view.findViewById<View>(R.id.done).setOnClickListener(this)

        // The title always comes from this one string resource, whatever the list holds.
        title.text = getString(R.string.hard_skills)

        // The last adapter argument is null; selection state is read back later through
        // mAdapter.selectedList.
        mAdapter = SimpleTextSelectionAdapter(context,list,selectedString,null)
        reciclerView.setHasFixedSize(true)
        reciclerView.layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
        reciclerView.adapter = mAdapter

    }

    override fun onStart() {
        super.onStart()

        if(dialog != null && dialog!!.window != null) {
            // Runs once the dialog is showing and stretches its window to fill the screen in both
            // directions.
            dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cancel -> {
                if (dialog != null) {
                    dialog?.dismiss()
                }
            }
            R.id.done -> {
                if (dialog != null) {
                    dialog?.dismiss()
                }

                // This shadows the field of the same name. Example: list ["A","B","C"] with flags
                // [false,true,true] gives ["B","C"]; with no flags set, the listener still gets an
                // empty list.
                var selectedString = arrayListOf<String>()
                // Indexes are shared with list, so the flag at position i belongs to list[i].
                for(i in 0 until mAdapter.selectedList.size) {
                     var isSelected = mAdapter.selectedList[i]
                    if(isSelected) {
                        selectedString.add(list.get(i))

                    }
                }
                mOnDialogPopupSelectionListener?.onSelected(selectedString)
            }
        }
    }

    private fun parseBundle(bundle: Bundle?) {
        if (bundle == null) {
            return
        }
        if (bundle.containsKey(SELECTED_STRINGS)) {
            // A missing key leaves the current value alone; a key that is present but null becomes
            // an empty list.
            this.selectedString = bundle.getStringArrayList(SELECTED_STRINGS)?: arrayListOf()
        }
        if (bundle.containsKey(LIST)) {
            this.list = bundle.getStringArrayList(LIST)?: arrayListOf()
        }
        if (bundle.containsKey(IS_CANCELABLE)) {
            isCancelable = bundle.getBoolean(IS_CANCELABLE)
        }
    }
}
