/*
 * Shows CreditCard entries in a RecyclerView, each row with a logo, the brand and the last four
 * digits. Rows are inflated in onCreateViewHolder and filled in onBindViewHolder. That method
 * loads the logo through AQuery when the card has one and otherwise uses a bundled card drawable.
 * Context, list and listener go unchanged to RecyclerArrayAdapter, which provides getItem,
 * initListeners, context and resources.
 */
package pt.talvenor.bravon.kit.ui.adapter.payments

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.androidquery.AQuery
import java.util.ArrayList
import pt.talvenor.bravon.core.kit.domain.entity.CreditCard
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter

class CreditCardListAdapter(
    context: Context?,
    list: ArrayList<CreditCard>,
    mOnActionListAdapterListener: OnListTypeAdapterListener<CreditCard>?
) : RecyclerArrayAdapter<CreditCard, CreditCardListAdapter.ViewHolder>(
    context,
    list,
    mOnActionListAdapterListener
) {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {

        val v = LayoutInflater.from(parent.context).inflate(
            R.layout.adapter_credit_card_list_item, parent, false
        )

        return ViewHolder(v)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        super.initListeners(holder, position)

        // A new AQuery is built on each bind, bound to the adapter's context.
        val query = AQuery(context)

        val logo = getItem(position).logo
        // Null and empty logos both take the local drawable path; only a non-empty string is
        // handed to AQuery as the image source.
        if (logo != null && logo.isNotEmpty()) {
            // Turns on AQuery's memory and file caching and gives ic_credit_card as the fallback
            // image if loading fails.
            query.id(holder.creditCardIcon)
                .image(getItem(position).logo, true, true, 0, R.drawable.ic_credit_card, null, -2)
        } else {
            // Setting the drawable explicitly here also replaces any logo still shown on a
            // recycled view.
            holder.creditCardIcon.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_credit_card,
                    null
                )
            )
        }

        holder.creditCardType.setText(getItem(position).brand)
        holder.creditCardLast4.setText(getItem(position).last4)
    }

    open inner class ViewHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var creditCardIcon: ImageView = itemView.findViewById(R.id.creditCardIcon)
        var creditCardType: TextView = itemView.findViewById(R.id.creditCardType)
        var creditCardLast4: TextView = itemView.findViewById(R.id.creditCardLast4)

    }
}
