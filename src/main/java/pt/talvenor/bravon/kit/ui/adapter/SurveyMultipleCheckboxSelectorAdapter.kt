/*
 * Shows a question's options as a list of checkboxes where any number can be ticked.
 * selectedListStatus holds one flag per option in list order. It starts from the ids in
 * selectedOptions and each row tap flips one flag. Each tap reports the change to the listener,
 * with pos passed through unchanged, and then redraws every row so the boxes follow the flags.
 */
package pt.talvenor.bravon.kit.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView

import pt.talvenor.bravon.core.kit.domain.entity.SurveyQuestionOption
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView

class SurveyMultipleCheckboxSelectorAdapter(
    context: Context?,
    private var pos: Int,
    list: ArrayList<SurveyQuestionOption>,
    selectedOptions: ArrayList<String>?,
    private var mOnSelectOptionListener: OnSelectOptionListener) :
    RecyclerArrayAdapter<SurveyQuestionOption, SurveyMultipleCheckboxSelectorAdapter.ViewHolder>(context, list, null) {


    /**
     * Indexed by adapter position and filled only in init, so it matches the list only while no
     * items are added or removed.
     */
    var selectedListStatus: ArrayList<Boolean> = arrayListOf()

    init {
        for (opt in list) {
            // An option starts ticked when its _id equals any id in selectedOptions, and a null
            // selectedOptions leaves every box unticked; e.g. ids a, b, c with selectedOptions [c]
            // give false, false, true.
            if (selectedOptions?.find { it == opt._id } != null) {
                selectedListStatus.add(true)
            } else {
                selectedListStatus.add(false)
            }
        }
    }

    interface OnSelectOptionListener {
        fun onSelectOption(indexId: Int, pos: Int, option: SurveyQuestionOption)
        fun onUnSelectOption(indexId: Int, pos: Int, option: SurveyQuestionOption)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = getItem(position).option

        // The checkbox takes no touches of its own, so taps reach itemLayout and the flag list
        // stays the only source of the ticked state.
        holder.checkbox.isClickable = false
        holder.checkbox.isChecked = selectedListStatus[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_survey_multiple_option_checkbox_item, parent, false))
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView), View.OnClickListener {

        var name: AppTextView = itemView.findViewById(R.id.name)
        var checkbox: AppCompatCheckBox = itemView.findViewById(R.id.checkbox)

        init {
            itemView.findViewById<View>(R.id.itemLayout)
                    .setOnClickListener (this)
        }

        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.itemLayout -> {
                    // adapterPosition is NO_POSITION while the row is being removed or laid out
                    // again, and indexing the list with it would throw.
                    if (adapterPosition == RecyclerView.NO_POSITION) return
                    selectedListStatus[adapterPosition] = !selectedListStatus[adapterPosition]
                    if (selectedListStatus[adapterPosition]) {
                        mOnSelectOptionListener.onSelectOption(pos, adapterPosition, getItem(adapterPosition))
                    } else {
                        mOnSelectOptionListener.onUnSelectOption(pos, adapterPosition, getItem(adapterPosition))
                    }
                    notifyDataSetChanged()
                }
            }
        }
    }

}
