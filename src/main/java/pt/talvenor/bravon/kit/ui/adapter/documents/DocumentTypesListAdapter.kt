/*
 * Shows a list of document types with a check mark per row and tracks which rows are selected in a
 * Boolean list kept at the same indices as the items. A Listener installed at construction changes
 * the selection on each click, then forwards the event to the optional outer listeners. addItems
 * and update rebuild the flags alongside the items, and checkedUsers reads them back.
 */
package pt.talvenor.bravon.kit.ui.adapter.documents

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.domain.entity.DocumentTypes
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView

class DocumentTypesListAdapter(context: Context?,
                               list: ArrayList<DocumentTypes>,
                               private val isMultipleChoice: Boolean = true,
                               private val mOnActionListAdapterListener: OnListTypeAdapterListener<DocumentTypes>?,
                               private val mOnDocumentTypeSelectionListener: OnDocumentTypeSelectionListener?
)
    : RecyclerArrayAdapter<DocumentTypes, DocumentTypesListAdapter.ViewHolder>(context, list)
{
    /**
     * Starts with one false per initial item; onBindViewHolder and the click handlers index this
     * by position, so it must stay the same length as the item list.
     */
    private var checkedDocumentTypes: ArrayList<Boolean> = list.mapTo(arrayListOf()) { false }

    init {
        setListener(Listener())
    }


    /*
    START CREATE THE VIEW HOLDER OBJECT
    */
    inner class ViewHolder(itemView: View, val viewType: Int) : RecyclerView.ViewHolder(itemView) {
        var name: AppTextView = itemView.findViewById(R.id.name)
        var checkbox: AppCompatImageView = itemView.findViewById(R.id.checkbox)
    }
    /*
    END CREATE THE VIEW HOLDER OBJECT
    */

    /*
    START CREATE SELECTION LISTENER
    */
    //here we catch all click listeners of the recycler view items
    inner class Listener : OnListTypeAdapterListener<DocumentTypes> {

        override fun onItemClick(view: View, position: Int, item: DocumentTypes) {
            // Multiple choice toggles only the tapped row; otherwise selectUser keeps at most one
            // row selected.
            if (isMultipleChoice) changeMemberChecked(position) else selectUser(position)
            mOnActionListAdapterListener?.onItemClick(view, position, item)
            // Both listeners are called after the flags change, so they already see the new
            // selection.
            mOnDocumentTypeSelectionListener?.onUDocumentTypeSelected(view, position, item)
        }

        override fun onItemLongClick(view: View, position: Int, item: DocumentTypes) {
            mOnActionListAdapterListener?.onItemLongClick(view, position, item)
        }

        override fun onScroll(view: View, position: Int) {
            mOnActionListAdapterListener?.onScroll(view, position)
        }

        override fun onScrollEnd(view: View, position: Int, last: DocumentTypes) {
            mOnActionListAdapterListener?.onScrollEnd(view, position, last)
        }
    }

    interface OnDocumentTypeSelectionListener {
        fun onUDocumentTypeSelected(view: View, position: Int, documentType: DocumentTypes)
    }

    /*
    END CREATE SELECTION LISTENER
    */

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.adapter_simple_text_selection_item, parent, false)
        return ViewHolder(v, viewType)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)

        holder.name.text = getString(getItem(position).text)

        holder.checkbox.isClickable = false
        // The selection is shown through the icon's enabled state, not a checked state.
        holder.checkbox.isEnabled = checkedDocumentTypes[position]
    }

    fun addItems(items: ArrayList<DocumentTypes>, selectedDocumentTypes: ArrayList<DocumentTypes>?) {
        super.addItems(items)
        // Membership goes through indexOf, so it follows DocumentTypes equality; with no selected
        // list every new flag is false. For items [A, B] and selected [B], [false, true] is
        // appended.
        checkedDocumentTypes.addAll(items.map { (selectedDocumentTypes?.indexOf(it) ?: -1) != -1 })
    }

    fun update(items: ArrayList<DocumentTypes>, selectedDocumentTypes: ArrayList<DocumentTypes>?) {
        super.update(items)
        // Replaces every flag, so earlier selections are kept only if they appear in
        // selectedDocumentTypes.
        checkedDocumentTypes = items.map { (selectedDocumentTypes?.indexOf(it) ?: -1) != -1 } as ArrayList<Boolean>
    }

    val checkedUsers: ArrayList<DocumentTypes> get() {
        // For flags [true, false, true] this returns the items at positions 0 and 2.
        return checkedDocumentTypes.indices.filter { checkedDocumentTypes[it] }.map { getItem(it) } as ArrayList<DocumentTypes>
    }

    fun changeMemberChecked(position: Int) {
        checkedDocumentTypes[position] = !checkedDocumentTypes[position]
        notifyItemChanged(position)
    }

    fun selectUser(position: Int) {
        // Tapping the selected row clears it, leaving nothing selected. For flags [false, true,
        // false], tapping position 2 gives [false, false, true].
        if (checkedDocumentTypes[position])
            checkedDocumentTypes[position] = false
        else {
            for (i in 0 until checkedDocumentTypes.size)
                checkedDocumentTypes[i] = i == position
        }
        // Every row is redrawn because the previously selected row may have changed too.
        notifyDataSetChanged()
    }
}
