/*
 * Lists countries with a name, flag and tick image, and records which ones the user has picked,
 * either one or many. The constructor seeds selectedList from the caller's arguments. A tap on a
 * row changes selectedList and calls notifyDataSetChanged, and every rebind then works out the
 * tick state from selectedList by matching country codes; callers read the result through
 * getMultipleSelection.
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
import pt.talvenor.bravon.core.kit.domain.entity.Country
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.tools.views.CircleImageView

class NationalityChooseListAdapter(
    context: Context?,
    list: ArrayList<Country>,
    selectedCountry: Country?,
    selectedLanguages: ArrayList<Country>,
    isMultipleChoice: Boolean,
    mOnActionListAdapterListener: OnListTypeAdapterListener<Country>?
) :
    RecyclerArrayAdapter<Country, NationalityChooseListAdapter.ViewHolder>(
        context,
        list,
        mOnActionListAdapterListener
    ) {

    /**
     * In multiple-choice mode this is the same list object the caller passed in, so taps change
     * the caller's list too.
     */
    var selectedList: ArrayList<Country> = ArrayList()
    var selectedPosition = -1
    var isMultipleChoice = false

    init {
        // this. is needed because the constructor parameter with the same name shadows the
        // property.
        this.isMultipleChoice = isMultipleChoice
        // Multiple choice starts from selectedLanguages. Single choice starts with only
        // selectedCountry, or with an empty list when it is null.
        when {
            isMultipleChoice -> selectedList = selectedLanguages
            selectedCountry != null -> selectedList.add(selectedCountry)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(
            R.layout.adapter_language_list_item,
            parent,
            false
        )

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)
        holder.langName.text = getItem(position).name

        val aq = AQuery(context)
        if (getItem(position).flag?.thumb == null || getItem(position).flag?.thumb!!.isEmpty())
            holder.flag.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_no_language,
                    null
                )
            )
        else
            aq.id(holder.flag).image(
                getItem(position).flag?.thumb, true, true, 0,
                R.drawable.ic_no_language, null, AQuery.FADE_IN
            )


        // The tick image ignores taps, so they reach the row layout, and its enabled state is what
        // marks a row as selected.
        holder.checkBox.isClickable = false
        holder.checkBox.isEnabled = checkIfIsSelected(getItem(position).code ?: "")
    }

    private fun setSingleSelection(position: Int) {
        for (i in 0 until list.size) {

        }

        selectedPosition = position
        notifyDataSetChanged()
    }

    /**
     * A linear scan by code, so a different Country object with the same code still counts as
     * selected.
     */
    private fun checkIfIsSelected(code: String): Boolean {
        for (i in selectedList.indices) {
            if (selectedList[i].code == code)
                return true
        }

        return false
    }

    /**
     * Returns the live list, not a copy, so later taps keep changing it until single choice swaps
     * in a new list.
     */
    fun getMultipleSelection(): ArrayList<Country> {
        return selectedList
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {
        var langName: AppTextView = itemView.findViewById(R.id.langName)
        var flag: CircleImageView = itemView.findViewById(R.id.flag)
        var checkBox: AppCompatImageView = itemView.findViewById(R.id.checkBox)

        init {
            itemView.findViewById<View>(R.id.languageLayout).setOnClickListener(this)

        }

        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.languageLayout -> {
                    // A click can arrive after the holder has lost its position; without this
                    // guard, getItem would be called with -1.
                    if (adapterPosition == RecyclerView.NO_POSITION) return
                    if (isMultipleChoice) {
                        if (selectedList.contains(getItem(adapterPosition)))
                            selectedList.remove(getItem(adapterPosition))
                        else
                            selectedList.add(getItem(adapterPosition))
                    }  else {
                        // Single choice replaces the list with a new one that holds only the
                        // tapped country, so the previous pick is dropped.
                        selectedList = ArrayList()
                        selectedList.add(getItem(adapterPosition))
                    }

                    // Rebinds every row, because the previously selected row also has to lose its
                    // tick.
                    notifyDataSetChanged()
                }
            }
        }

        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

        }


    }


}
