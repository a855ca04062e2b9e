/*
 * Shows a full-screen dialog with a list of strings and reports the user's choice to an
 * OnDialogPopupSelectionListener. newInstance puts the list, the preselected strings, the type and
 * the cancelable flag in the arguments. onCreate reads the arguments and then any saved state, and
 * onViewCreated builds the adapter and the labels from the type. With type 0 the caller's list is
 * multi-choice: the cancel view acts as done and sends every checked item to onSelected. Other
 * types load their list from string-array resources, report a tapped item at once through
 * onItemClick, and use the clear view to call onClear.
 */
package pt.talvenor.bravon.kit.ui.dialog

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.GenericSoftskillsAdapter
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.components.AppTextView

class DialogGenericSoftskillsFragment : DialogFragment(),
    OnListTypeAdapterListener<String>, View.OnClickListener {
    lateinit var title: AppTextView
    lateinit var cancel: AppTextView
    lateinit var clear: AppTextView
    lateinit var listView: RecyclerView
    /**
     * Chooses the mode: 0 is the multi-choice list from the caller, and any other value is a
     * single-choice list from resources.
     */
    var type: Int? = null

    /**
     * Holds the caller's strings for type 0. For other types setListValues replaces it before the
     * adapter is built.
     */
    var list: ArrayList<String> = ArrayList()
    /**
     * Holds the strings shown as already chosen. onItemClick replaces it with the one tapped item
     * before reporting it.
     */
    var selectedString: ArrayList<String> = ArrayList()
    lateinit var mAdapter: GenericSoftskillsAdapter
    private var mOnDialogPopupSelectionListener: OnDialogPopupSelectionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated from saved state, the dialog takes back the screen that shows it as listener.
        if (mOnDialogPopupSelectionListener == null) mOnDialogPopupSelectionListener = parentFragment as? OnDialogPopupSelectionListener
        setStyle(STYLE_NO_TITLE, R.style.AppTheme)
        // Arguments are read first and saved state second, so a key found in both takes the saved
        // value.
        parseBundle(arguments)
        parseBundle(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_dialog_generic_softskills, container, false)
        return v
    }

    private fun parseBundle(bundle: Bundle?) {
        if (bundle == null) return

        // Each containsKey check keeps the current value when a key is absent, and a stored null
        // list becomes empty.
        if (bundle.containsKey(SELECTED_STRINGS))
            selectedString = bundle.getStringArrayList(SELECTED_STRINGS) ?: ArrayList()

        if (bundle.containsKey(LIST))
            list = bundle.getStringArrayList(LIST) ?: ArrayList()

        if (bundle.containsKey(TYPE))
            type = bundle.getInt(TYPE)


        if (bundle.containsKey(IS_CANCELABLE))
            isCancelable = bundle.getBoolean(IS_CANCELABLE)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tapping outside never closes the dialog, and the back button follows isCancelable.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(isCancelable)
        dialog?.window?.setBackgroundDrawableResource(R.drawable.background_dialog_alert)
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        cancel = view.findViewById(R.id.cancel)
        clear = view.findViewById(R.id.clear)
        title = view.findViewById(R.id.title)

        listView = view.findViewById(R.id.list)

        view.findViewById<View>(R.id.cancel).setOnClickListener(this)
        view.findViewById<View>(R.id.clear).setOnClickListener(this)

        // Single-choice lists react to item clicks; the multi-choice list is confirmed with the done button
        mAdapter = when (type ?: 0) {
            0 -> {
                GenericSoftskillsAdapter(context, list, selectedString, type ?: 0, null)
            }
            else -> {
                setListValues(type ?: 1)
                GenericSoftskillsAdapter(context, list, selectedString, type ?: 0, this)
            }
        }
        listView.setHasFixedSize(true)
        listView.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false
        )
        listView.adapter = mAdapter

        // For type 0 the cancel view is relabelled done and the clear view cancel, which matches
        // what onClick does with them. Other types keep the layout's button labels.
        when (type) {
            0 -> {
                title.text = getString(R.string.experience_domains)
                cancel.text = getString(R.string.done)
                clear.text = getString(R.string.cancel)
            }
            1 -> title.text = getString(R.string.prefered_work_time)
            else -> title.text = getString(R.string.come_to_work_by)
        }

        title.setTypeface(title.typeface, Typeface.BOLD)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, after the dialog window exists, and stretches the window to the
        // whole screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    companion object {
        val TAG: String = DialogGenericSoftskillsFragment::class.java.name

        private const val SELECTED_STRINGS = "DialogGenericSoftskillsFragment.SELECTED_STRINGS"
        private const val LIST = "DialogGenericSoftskillsFragment.LIST"
        private const val TYPE = "DialogGenericSoftskillsFragment.TYPE"
        private const val IS_CANCELABLE = "DialogGenericSoftskillsFragment.IS_CANCELABLE"

        /**
         * Shows the fragment under the tag "loading" and returns it so the caller can keep it, for
         * example to dismiss it later.
         */
        fun showInstance(
            fragmentManager: FragmentManager,
            list: ArrayList<String>,
            selectedStrings: ArrayList<String>,
            type: Int,
            isCancelable: Boolean,
            listener: OnDialogPopupSelectionListener?
        ): DialogGenericSoftskillsFragment {
            val fragment = newInstance(list, selectedStrings, type, isCancelable, listener)
            fragment.show(fragmentManager, "loading")
            return fragment
        }

        fun newInstance(
            list: ArrayList<String>,
            selectedStrings: ArrayList<String>,
            type: Int,
            isCancelable: Boolean,
            listener: OnDialogPopupSelectionListener?
        ): DialogGenericSoftskillsFragment {
            val args = Bundle()
            args.putStringArrayList(LIST, list)
            args.putStringArrayList(SELECTED_STRINGS, selectedStrings)
            args.putBoolean(IS_CANCELABLE, isCancelable)
            args.putInt(TYPE, type)

            val fragment = DialogGenericSoftskillsFragment()
            // The listener is held only in this field and is not put in the arguments; onCreate
            // takes it back from the parent fragment after a recreation.
            fragment.mOnDialogPopupSelectionListener = listener
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * With type 0 the cancel view confirms the choice. adapter.selectedList holds one flag per
     * position of list. For example, list [A, B, C] with flags [false, true, true] sends [B, C]. A
     * null or false flag is skipped. For other types this view only closes the dialog.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cancel -> {
                if (type == 0) {
                    val selectedStrings = ArrayList<String>()
                    mAdapter.selectedList.forEachIndexed { index, isSelected ->
                        if (isSelected == true) {
                            selectedStrings.add(list[index])
                        }
                    }

                    mOnDialogPopupSelectionListener?.onSelected(
                        type!!,
                        selectedStrings
                    )
                    dismiss()
                } else {
                    dismiss()
                }
            }
            // With type 0 the clear view closes the dialog without notifying anyone. Other types
            // tell the listener to reset its value before closing.
            R.id.clear -> {
                if (type != 0) {
                    mOnDialogPopupSelectionListener?.onClear(type!!)
                }
                dismiss()
            }
        }
    }

    /**
     * Builds a new list instead of appending to the old one, so the resource items never add to
     * the caller's strings. Type 1 loads one array, and every other type loads the second array.
     */
    private fun setListValues(type: Int) {
        list = ArrayList()
        if (type == 1) {
            list.addAll(resources.getStringArray(R.array.prefered_work_time_array))
        } else {
            list.addAll(resources.getStringArray(R.array.come_to_work_by_array))
        }
    }

    /**
     * The position is not used. The tapped item is reported as a one-element list and the dialog
     * closes, so a single-choice pick needs one tap.
     */
    override fun onItemClick(view: View, position: Int, item: String) {
        selectedString = arrayListOf(item)
        mOnDialogPopupSelectionListener?.onSelected(
            type!!,
            selectedString
        )
        dismiss()
    }

    /**
     * The adapter's listener interface requires these callbacks, but this dialog does nothing on a
     * long click or on scrolling.
     */
    override fun onItemLongClick(view: View, position: Int, item: String) {}

    override fun onScroll(view: View, position: Int) {}

    override fun onScrollEnd(view: View, position: Int, last: String) {}

    /**
     * Both callbacks carry the type, so one listener can tell apart the dialogs it opened.
     */
    interface OnDialogPopupSelectionListener {
        fun onSelected(type: Int, selectedStrings: ArrayList<String>)

        fun onClear(type: Int)
    }
}
