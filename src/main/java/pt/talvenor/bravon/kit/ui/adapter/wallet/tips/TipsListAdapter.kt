/*
 * Shows tips in a RecyclerView list, one row each from adapter_tips_list_item. Each row shows the
 * tip amount as coins and again as a money value in the tip's currency. onBindViewHolder attaches
 * the base adapter's listeners first, then fills both text views from the item at that position.
 */
package pt.talvenor.bravon.kit.ui.adapter.wallet.tips

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Tip
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView

class TipsListAdapter(
    context: Context?,
    list: ArrayList<Tip>,
    mOnActionListAdapterListener: OnListTypeAdapterListener<Tip>
) : RecyclerArrayAdapter<Tip, TipsListAdapter.ViewHolder>(
    context,
    list,
    mOnActionListAdapterListener
) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_tips_list_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        initListeners(holder, position)

        // A null item or amount shows as 0 coins.
        holder.valueCoins.text = getString(R.string.value_in_coins, getItem(position)?.amount ?: 0)

        // The amount is divided by 100, so 250 becomes 2.5. A null amount gives 0.
        val euros = (getItem(position)?.amount?.toFloat() ?: 0f) / 100f

        // A null currency falls back to "EUR" before the symbol is looked up.
        holder.valueEuros.text = getString(R.string.value_in_euros, euros, Utils.getCurrencySymbolByCode(getItem(position)?.currency ?: "EUR"))
    }

    open inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var valueCoins: AppTextView = itemView.findViewById(R.id.valueCoins)
        var valueEuros: AppTextView = itemView.findViewById(R.id.valueEuros)
    }
}
