/*
 * Lists languages, each with a flag, a name and a selection mark, in either multiple-choice or
 * single-choice mode. Selection is held in selectedList: in multiple-choice mode it starts from
 * the caller's selectedLanguages, and in single-choice mode it starts from selectedCountry when
 * one is given. A row tap changes selectedList and then refreshes every row. Binding marks a row
 * as selected by matching its language code against selectedList.
 */
package pt.talvenor.bravon.kit.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Language
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.tools.views.CircleImageView

class LanguageChooseListAdapter(context: Context?, list: ArrayList<Language>, selectedCountry: Language?, selectedLanguages: ArrayList<Language>, var isMultipleChoice: Boolean, mOnActionListAdapterListener: OnListTypeAdapterListener<Language>?): RecyclerArrayAdapter<Language, LanguageChooseListAdapter.ViewHolder>(context, list, mOnActionListAdapterListener) {

    var selectedPosition = -1
    var selectedList = ArrayList<Language>()

    init {
        // In multiple-choice mode selectedList is the same list object the caller passed as
        // selectedLanguages, so toggles made here are also visible through the caller's reference.
        if (isMultipleChoice) selectedList = selectedLanguages else selectedCountry?.let { selectedList.add(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_language_list_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        super.initListeners(holder, position)

        holder.langName.text = getItem(position).name

        AQuery(context).apply {
            if (getItem(position).flag?.thumb.isNullOrEmpty().not()) {
                // Loads the thumbnail with AQuery, with ic_no_language as the fallback. A row
                // without a thumbnail gets that drawable set directly, so a recycled row does not
                // keep another language's flag.
                id(holder.flag).image(getItem(position).flag?.thumb, true, true, 0, R.drawable.ic_no_language, null, -2)
            } else {
                holder.flag.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_no_language, null))
            }
        }
        holder.checkBox.isClickable = false
        // The enabled state of the check image is what shows selection. Matching is by code, so a
        // different Language object with the same code still shows as selected.
        holder.checkBox.isEnabled = checkIfIsSelected(getItem(position).code ?: "")
    }

    private fun setSingleSelection(position: Int) {
        for (i in 0 until list.size) {

        }
        selectedPosition = position
        notifyDataSetChanged()
    }

    private fun checkIfIsSelected(code: String): Boolean {
        selectedList.forEach {
            if (it.code == code) return true
        }
        return false
    }

    /**
     * Returns the live selectedList, not a copy. In single-choice mode each tap replaces the list,
     * so a reference taken earlier does not follow later taps.
     */
    val multipleSelection: ArrayList<Language> get() {
        return selectedList
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {
        var langName = itemView.findViewById<AppTextView>(R.id.langName)!!
        var flag = itemView.findViewById<CircleImageView>(R.id.flag)!!
        var checkBox = itemView.findViewById<AppCompatImageView>(R.id.checkBox)!!

        init {
            itemView.findViewById<View>(R.id.languageLayout).setOnClickListener(this)
        }

        override fun onCheckedChanged(view: CompoundButton?, isChecked: Boolean) {

        }

        override fun onClick(v: View?) {
            if (adapterPosition == RecyclerView.NO_POSITION) return
            if (v?.id == R.id.languageLayout) {
                if (isMultipleChoice) {
                    // Multiple choice toggles the tapped item by equality: a language already in
                    // the list is removed, and any other is added.
                    if (selectedList.contains(getItem(adapterPosition))) {
                        selectedList.remove(getItem(adapterPosition))
                    } else {
                        selectedList.add(getItem(adapterPosition))
                    }
                } else {
                    selectedList = arrayListOf()
                    selectedList.add(getItem(adapterPosition))
                }
                // Rebinds every row because one tap can change the mark on rows other than the
                // tapped one, such as the previously chosen language in single-choice mode.
                notifyDataSetChanged()
            }
        }
    }
}
