/*
 * A dialog that shows a list of document types and reports the user's pick to a listener. A caller
 * uses newInstance or showInstance, which pack the lists and flags into the arguments Bundle and
 * attach the listener directly to the new instance. In onCreate the arguments are read first and
 * then any saved state, so a selection saved on recreation replaces the initial one. In
 * onViewCreated the list is wired to a DocumentTypesListAdapter, whose checkedUsers list is both
 * saved across recreation and handed to the listener when Save is pressed.
 */
package pt.talvenor.bravon.kit.ui.dialog

import android.app.Dialog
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
import pt.talvenor.bravon.kit.domain.entity.DocumentTypes
import pt.talvenor.bravon.kit.ui.adapter.documents.DocumentTypesListAdapter
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener

class DialogDocumentTypesListSelectionFragment : DialogFragment(), View.OnClickListener,
    OnListTypeAdapterListener<DocumentTypes> {

    companion object {
        val TAG: String = DialogDocumentTypesListSelectionFragment::class.java.name
        private const val SELECTED_DOCUMENTS = "DialogDocumentTypesListSelectionFragment.SELECTED_DOCUMENTS"
        private const val DOCUMENTS_LIST = "DialogDocumentTypesListSelectionFragment.DOCUMENTS_LIST"
        private const val IS_CANCELABLE = "DialogDocumentTypesListSelectionFragment.IS_CANCELABLE"
        private const val IS_MULTIPLE_CHOICE = "DialogDocumentTypesListSelectionFragment.IS_MULTIPLE_CHOICE"

        /**
         * isMultipleChoice defaults to true, so callers that omit it get the list callback, not
         * the single-item one.
         */
        fun newInstance(
            documentTypes: ArrayList<DocumentTypes>,
            selectedDocumentTypes: ArrayList<DocumentTypes>?,
            isCancelable: Boolean,
            listener: OnDialogPopupSelectionListener?,
            isMultipleChoice: Boolean = true
        ): DialogDocumentTypesListSelectionFragment {
            val parameters = Bundle()
            parameters.putParcelableArrayList(DOCUMENTS_LIST, documentTypes)
            // selectedDocumentTypes may be null; parseBundle then finds the key present and sets
            // the field to null, replacing its empty-list default.
            parameters.putParcelableArrayList(
                SELECTED_DOCUMENTS,
                selectedDocumentTypes
            )
            parameters.putBoolean(IS_CANCELABLE, isCancelable)
            parameters.putBoolean(IS_MULTIPLE_CHOICE, isMultipleChoice)

            // The listener goes into a field rather than the Bundle, so only this instance built
            // here holds it.
            val fragment = DialogDocumentTypesListSelectionFragment().also{
                it.mOnDialogPopupSelectionListener = listener
            }
            fragment.arguments = parameters
            return fragment
        }

        fun showInstance(
            fragmentManager: FragmentManager,
            documentTypes: ArrayList<DocumentTypes>,
            selectedDocumentTypes: ArrayList<DocumentTypes>?,
            isCancelable: Boolean,
            listener: OnDialogPopupSelectionListener?,
            isMultipleChoice: Boolean = true
        ): DialogDocumentTypesListSelectionFragment? {
            val loadingDialog = newInstance(documentTypes, selectedDocumentTypes, isCancelable, listener, isMultipleChoice)
            // The fixed tag "loading" is the FragmentManager tag for every dialog shown this way,
            // not TAG.
            loadingDialog.show(fragmentManager, "loading")

            return loadingDialog
        }
    }


    interface OnDialogPopupSelectionListener {
        fun onChooseDocumentTypeList(documentTypes: ArrayList<DocumentTypes>)
        fun onChoseDocumentType(documentType: DocumentTypes)
    }

    private var mOnDialogPopupSelectionListener: OnDialogPopupSelectionListener? = null

    private var documentTypes = ArrayList<DocumentTypes>()
    private var selectedDocumentTypes: ArrayList<DocumentTypes>? = ArrayList()
    private var isMultipleChoice = true


    //Widgets
    lateinit var changeDocumentTypeSelection: RecyclerView


    //Class Fields
    private lateinit var mAdapter: DocumentTypesListAdapter

    /**
     * Arguments are parsed before savedInstanceState so that a SELECTED_DOCUMENTS value written by
     * onSaveInstanceState overrides the caller's initial selection; keys missing from either
     * Bundle leave the earlier values in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parseBundle(arguments)
        parseBundle(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title feature is requested here, before the fragment's view is attached as the
        // dialog content.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The adapter exists only once onViewCreated has run; before that nothing is saved and the
        // arguments' selection is used on recreation.
        if (::mAdapter.isInitialized)
            outState.putParcelableArrayList(SELECTED_DOCUMENTS, mAdapter.checkedUsers)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_document_types_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Touches outside never dismiss the dialog, while the back button follows the isCancelable
        // flag read in parseBundle.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(isCancelable)
        dialog?.window?.setBackgroundDrawableResource(R.drawable.background_dialog_alert)

        changeDocumentTypeSelection = view.findViewById(R.id.changeDocumentTypeSelection)

        view.findViewById<View>(R.id.closeDialog).setOnClickListener(this)
        view.findViewById<View>(R.id.saveButton).setOnClickListener(this)

        // The adapter is given this fragment as its item listener; the listener methods below do
        // nothing, so selection is read only from checkedUsers on Save.
        mAdapter = DocumentTypesListAdapter(context, documentTypes, isMultipleChoice, this, null)
        changeDocumentTypeSelection.setHasFixedSize(true)
        val layoutManger = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        changeDocumentTypeSelection.layoutManager = layoutManger
        changeDocumentTypeSelection.adapter = mAdapter
        // The selection is applied through update after construction; selectedDocumentTypes may be
        // null here.
        mAdapter.update(documentTypes, selectedDocumentTypes)
    }

    private fun parseBundle(bundle: Bundle?) {
        if (bundle == null) return

        if (bundle.containsKey(DOCUMENTS_LIST))
            // A present key with a null value falls back to an empty list, so documentTypes is
            // never null.
            documentTypes = bundle.getParcelableArrayList(DOCUMENTS_LIST) ?: ArrayList()

        if (bundle.containsKey(SELECTED_DOCUMENTS))
            selectedDocumentTypes = bundle.getParcelableArrayList(SELECTED_DOCUMENTS)

        // Sets DialogFragment's own isCancelable property, which onViewCreated then also applies
        // to the dialog.
        if (bundle.containsKey(IS_CANCELABLE)) this.isCancelable =
            bundle.getBoolean(IS_CANCELABLE)

        if(bundle.containsKey(IS_MULTIPLE_CHOICE)) this.isMultipleChoice = bundle.getBoolean(IS_MULTIPLE_CHOICE)
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.closeDialog -> {
                if (dialog != null) {
                    dialog!!.dismiss()
                }
            }
            R.id.saveButton -> {
                // The dialog is dismissed before the listener is called, so the callback runs with
                // the dialog already closing.
                dialog?.dismiss()

                // In multiple-choice mode the whole checked list goes out even when empty; in
                // single-choice mode the first checked item is sent only if there is one, so with
                // zero checked items no callback fires.
                if(isMultipleChoice)
                    mOnDialogPopupSelectionListener?.onChooseDocumentTypeList(mAdapter.checkedUsers)
                else if(mAdapter.checkedUsers.size > 0)
                    mOnDialogPopupSelectionListener?.onChoseDocumentType(mAdapter.checkedUsers[0])
            }
        }
    }

    override fun onItemClick(view: View, position: Int, item: DocumentTypes) {
    }

    override fun onItemLongClick(view: View, position: Int, item: DocumentTypes) {

    }

    override fun onScroll(view: View, position: Int) {

    }

    override fun onScrollEnd(view: View, position: Int, last: DocumentTypes) {

    }
}
