/*
 * Binds each voucher row from the adapter's list, with the base adapter's initListeners called
 * before the fields are set. Colours come from the voucher's strings through parseColor, which
 * returns null for anything it cannot parse, and a null falls back to the row's defaults. The logo
 * is loaded through Glide from the thumb if present, otherwise from the full url. Each bind sets
 * every view in the holder, since holders are recycled.
 */
package pt.talvenor.bravon.kit.ui.adapter.wallet.vouchers

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.util.ArrayList
import java.util.Locale

import pt.talvenor.bravon.core.kit.domain.entity.Voucher
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView

/**
 * Lists the user's vouchers: partner logo, value, code and expiry date, drawn in the voucher's own
 * background and text colours when it has valid ones.
 */
class VoucherListAdapter(
    context: Context?,
    list: ArrayList<Voucher>,
    mOnActionListAdapterListener: OnListTypeAdapterListener<Voucher>
) : RecyclerArrayAdapter<Voucher, VoucherListAdapter.ViewHolder>(
    context,
    list,
    mOnActionListAdapterListener
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_voucher_list_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        initListeners(holder, position)
        val voucher = getItem(position)

        // Holders are reused, so a voucher without colours gets the defaults back.
        val background = parseColor(voucher.bgColor)
        if (background != null) holder.voucherLayout.setBackgroundColor(background)
        else holder.voucherLayout.background = null
        // The fallback is the money view's colour, captured when the holder was created.
        val textColor = parseColor(voucher.textColor) ?: holder.defaultTextColor
        holder.money.setTextColor(textColor)
        holder.code.setTextColor(textColor)
        holder.expirationDate.setTextColor(textColor)

        // The thumb wins even when it is empty, because only a null falls through to the url; an
        // empty result clears the image.
        val logo = voucher.logo?.thumb ?: voucher.logo?.url
        if (logo.isNullOrEmpty()) {
            holder.logo.setImageDrawable(null)
        } else {
            Glide.with(getContext()).load(logo).into(holder.logo)
        }

        // A money value shows with its currency, e.g. "10.00 EUR"; otherwise the coins.
        holder.money.text = if (voucher.money != null)
            // For example, money 5.5 with currency "eur" shows as "5.50 EUR", and the decimal
            // separator follows the default locale. Without money, null coins show as "0".
            String.format(Locale.getDefault(), "%.2f %s", voucher.money, voucher.currency?.toUpperCase(Locale.getDefault()) ?: "")
        else
            String.format(Locale.getDefault(), "%d", voucher.coins ?: 0)
        holder.code.text = voucher.code ?: ""
        holder.expirationDate.text = Utils.formatDate(voucher.expirationDate)
    }

    private fun parseColor(color: String?): Int? {
        if (color.isNullOrEmpty()) return null
        return try {
            // A missing hash is added, so "FF0000" and "#FF0000" give the same colour. A named
            // colour such as "red" becomes "#red", which parseColor rejects, so the result is
            // null.
            Color.parseColor(if (color.startsWith("#")) color else "#$color")
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    open inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var voucherLayout: View = itemView.findViewById(R.id.voucherLayout)
        var logo: ImageView = itemView.findViewById(R.id.logo)
        var money: AppTextView = itemView.findViewById(R.id.money)
        var code: AppTextView = itemView.findViewById(R.id.code)
        var expirationDate: AppTextView = itemView.findViewById(R.id.expirationDate)
        /**
         * This is read before any bind recolours the money view, so it holds the layout's own
         * colour.
         */
        val defaultTextColor: Int = money.currentTextColor
    }
}
