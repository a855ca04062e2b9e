/*
 * Shows a question's options as a single-choice list. selectedList holds one flag per option in
 * list order, and starts true only for the option whose _id matches selectedOption. A tap clears
 * every flag, sets the tapped one, tells the listener with pos passed through, and redraws all
 * rows. The chosen row is shown by enabling its image view rather than by a checked state.
 */
package pt.talvenor.bravon.kit.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import pt.talvenor.bravon.core.kit.domain.entity.SurveyQuestionOption
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView

class SurveyOptionsSelectorAdapter(context: Context?,
                                   private var pos: Int,
                                   list: ArrayList<SurveyQuestionOption>,
                                   selectedOption: SurveyQuestionOption?,
                                   private var mOnSelectOptionListener: OnSelectOptionListener) :
  RecyclerArrayAdapter<SurveyQuestionOption, SurveyOptionsSelectorAdapter.ViewHolder>(context, list, null) {

    var selectedList: ArrayList<Boolean> = arrayListOf()

    init {
        for (option in list) {
            // E.g. options with ids x, y, z and selectedOption y give false, true, false; when
            // selectedOption is null, each _id is compared against null.
            if (option._id == selectedOption?._id) {
                selectedList.add(true)
            }
            else {
                selectedList.add(false)
            }
        }
    }

    /**
     * Clears every flag in place without redrawing; onClick calls notifyDataSetChanged after it.
     */
    fun unSelectAll() {
        var i: Int = 0
        for (selected in selectedList) {
            selectedList[i] = false
            i++
        }
    }

    interface OnSelectOptionListener {
        fun onSelectOption(indexId: Int, pos: Int, option: SurveyQuestionOption)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = getItem(position).option

        holder.checkbox.isClickable = false
        // The image view is enabled only for the selected row and is not clickable, so taps go to
        // itemLayout.
        holder.checkbox.isEnabled = selectedList[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_survey_option_selectior_item, parent, false))
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView), View.OnClickListener {

        var name: AppTextView = itemView.findViewById(R.id.name)
        var checkbox: AppCompatImageView = itemView.findViewById(R.id.checkbox)

        init {
            itemView.findViewById<View>(R.id.itemLayout)
                    .setOnClickListener (this)
        }

        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.itemLayout -> {
                    val position = adapterPosition
                    if (position == RecyclerView.NO_POSITION) return
                    unSelectAll()
                    // unSelectAll has just cleared every flag, so this toggle always sets the
                    // tapped flag to true, and tapping the chosen row again keeps it chosen and
                    // reports it again.
                    selectedList[position] = !selectedList[position]
                    mOnSelectOptionListener.onSelectOption(pos, position, getItem(position))
                    notifyDataSetChanged()
                }
            }
        }
    }

}
