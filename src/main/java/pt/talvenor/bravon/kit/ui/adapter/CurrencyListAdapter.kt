/*
 * Shows a list of currencies and tracks one chosen currency. The constructor seeds selectedList
 * with the optional preselected currency. onBindViewHolder labels each row with the currency's
 * name and symbol, and marks the row by enabling its check image when the item is in selectedList.
 * Tapping a row replaces selectedList with that single item and redraws every row.
 * getMultipleSelection returns the list object current at the time of the call; a later tap swaps
 * in a new list rather than changing the returned one.
 */
package pt.talvenor.bravon.kit.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.CurrencyInfo
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter

class CurrencyListAdapter(context: Context?, list: ArrayList<CurrencyInfo>, selectedCurrency: CurrencyInfo?,
                          mOnActionListAdapterListener: OnListTypeAdapterListener<CurrencyInfo>?) :
    RecyclerArrayAdapter<CurrencyInfo, CurrencyListAdapter.ViewHolder>(context, list, mOnActionListAdapterListener) {
    var selectedPosition = -1
    /**
     * Within this class it holds at most one currency: init adds the preselected one only when it
     * is not null, and each row tap replaces the whole list with the tapped item.
     */
    var selectedList = ArrayList<CurrencyInfo>()

    init {
        selectedCurrency?.let { selectedList.add(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_currency_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)

        // A null code is passed as an empty string, so both Utils lookups always get a non-null
        // argument.
        val currencyName = Utils.getCurrencyNameByCode(getItem(position).code ?: "")
        val symbolCurrency = Utils.getCurrencySymbolByCode(getItem(position).code ?: "")

        // The label is the name followed by the symbol in parentheses, e.g. name "Euro" and symbol
        // "€" give "Euro (€)".
        holder.currencyName.text = String.format("%s (%s)", currencyName, symbolCurrency)
        // The check image takes no taps of its own; selection shows only through its enabled
        // state, which is true when the item equals an entry of selectedList.
        holder.checkBox.isClickable = false
        holder.checkBox.isEnabled = checkIfIsSelected(getItem(position))
    }

    private fun setSingleSelection(adapterPosition: Int) {
        for (i in list.indices) {
        }
        selectedPosition = adapterPosition
        notifyDataSetChanged()
    }

    /**
     * Compares with ==, that is equals(), so whether a different CurrencyInfo instance counts as
     * selected depends on how CurrencyInfo defines equality.
     */
    private fun checkIfIsSelected(code: CurrencyInfo): Boolean {
        for (itemCode in selectedList) {
            if (itemCode == code) return true
        }
        return false
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {
        var currencyName: TextView = itemView.findViewById(R.id.currencyName)
        var checkBox: AppCompatImageView = itemView.findViewById(R.id.checkBox)

        init {
            itemView.findViewById<View>(R.id.currencyLayout).setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.currencyLayout -> {
                    // Skips the tap while the holder has no adapter position, so getItem is never
                    // called with -1.
                    if (adapterPosition == RecyclerView.NO_POSITION) return
                    // A fresh list drops the earlier selection, and any list returned earlier by
                    // getMultipleSelection keeps its old contents.
                    selectedList = ArrayList()
                    selectedList.add(getItem(adapterPosition))
                    // A full refresh is needed so the previously selected row also loses its
                    // enabled check image.
                    notifyDataSetChanged()
                }
            }
        }

        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        }
    }

    fun getMultipleSelection(): ArrayList<CurrencyInfo> {
        return selectedList
    }
}
