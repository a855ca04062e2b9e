/*
 * Shows archived wallet entries, each either a coupon or a voucher, in a RecyclerView list.
 * getItemViewType turns an entry's type key into a view type id. onCreateViewHolder picks a layout
 * for that id, and the ViewHolder records the id and looks up every view it might need.
 * onBindViewHolder then fills only the views that belong to that layout. Entries whose type key
 * matches neither coupons nor vouchers are shown with the coupon layout and binding.
 */
package pt.talvenor.bravon.kit.ui.adapter.wallet

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import pt.talvenor.bravon.core.kit.domain.entity.WalletArchived
import pt.talvenor.bravon.core.kit.domain.entity.WalletArchived.Type
import pt.talvenor.bravon.kit.GlideApp
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView

class WalletArchivedAdapter(
    context: Context?, list: ArrayList<WalletArchived>,
    mOnActionListAdapterListener: OnListTypeAdapterListener<WalletArchived>
) :
    RecyclerArrayAdapter<WalletArchived, WalletArchivedAdapter.ViewHolder>(
        context,
        list,
        mOnActionListAdapterListener
    ) {
    /**
     * Any view type other than COUPON or VOUCHER gets the coupon layout, which matches the COUPON
     * fallback in getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder: ViewHolder
        if (viewType == Type.COUPON.id) {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_coupons_list_item, parent,
                false
            )
            viewHolder = ViewHolder(view, viewType)
        } else if (viewType == Type.VOUCHER.id) {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_voucher_list_item, parent,
                false
            )
            viewHolder = ViewHolder(view, viewType)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_coupons_list_item, parent,
                false
            )
            viewHolder = ViewHolder(view, viewType)
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Lets the base adapter attach its click listeners before the row content is filled in.
        super.initListeners(holder, position)
        // holder.viewType is the id from getItemViewType, because RecyclerView only recycles a
        // holder for rows of that same view type.
        if (holder.viewType == Type.COUPON.id) {
            val transformations: MutableList<Transformation<Bitmap>> =
                ArrayList()
            // CenterCrop runs before RoundedCorners, so the corners are cut on the cropped bitmap
            // and stay visible at the view's edges.
            transformations.add(CenterCrop())
            transformations.add(
                RoundedCorners(
                    context.getResources().getDimensionPixelSize(R.dimen.corner_radius)
                )
            )
            val multi = MultiTransformation(transformations)
            // couponImage and title come from the coupon layout; the double-bang requires
            // couponImage to exist there.
            GlideApp.with(holder.couponImage!!).load(
                getItem(position).coupon?.image
                    ?.url
            )
                .transform(multi).placeholder(R.drawable.ic_no_game_image)
                .into(holder.couponImage!!)
            holder.title?.text = getItem(position).coupon?.name
            holder.expirationDate.text =
                Utils.formatDate(getItem(position).coupon?.createdAt)
        } else if (holder.viewType == Type.VOUCHER.id) {
            // recycle ties the AQuery instance to this row's view, so image loads target the
            // reused view.
            val aQuery = AQuery(
                context
            ).recycle(holder.itemView)
            setImageView(
                aQuery, holder.logo, getItem(position).voucher?.logo?.thumb ?: "", R.drawable.ic_no_game_image
            )
            // A missing amount shows as "0" and a missing currency uses "EUR"; for example money 5
            // with currency "EUR" prints "5" followed by that code's symbol.
            holder.money?.text = (getItem(position).voucher?.money?.toString() ?: "0") + Utils
                .getCurrencySymbolByCode(getItem(position).voucher?.currency ?: "EUR")
            holder.code?.text = getItem(position).voucher?.code
            holder.expirationDate.text =
                Utils.formatDate(getItem(position).voucher?.createdAt)
            // All voucher text, and the date icon tint, use one textColor (black by default); the
            // card background uses bgColor (white by default).
            holder.code?.setTextColor(Color.parseColor(getItem(position).voucher?.textColor ?: "#000000"))
            holder.expirationDate.setTextColor(Color.parseColor(getItem(position).voucher?.textColor ?: "#000000"))
            holder.voucherLayout?.setBackgroundColor(
                Color.parseColor(getItem(position).voucher?.bgColor ?: "#FFFFFF")
            )
            holder.money?.setTextColor(Color.parseColor(getItem(position).voucher?.textColor ?: "#000000"))
            ImageViewCompat.setImageTintList(
                holder.dateImage!!,
                ColorStateList.valueOf(Color.parseColor(getItem(position).voucher?.textColor ?: "#000000"))
            )
        }
    }

    /**
     * Maps the entry's string key to an integer view type; unknown keys get the COUPON id.
     */
    override fun getItemViewType(position: Int): Int {
        val walletArchived = getItem(position)
        if (walletArchived.type == Type.COUPON.key) {
            return Type.COUPON.id
        } else if (walletArchived.type == Type.VOUCHER.key) {
            return Type.VOUCHER.id
        }
        return Type.COUPON.id
    }

    inner class ViewHolder(itemView: View, var viewType: Int) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Non-null, so both layouts must contain R.id.expirationDate.
         */
        var expirationDate: AppTextView

        // voucher
        var code: AppTextView ?= null
        var title: AppTextView ?= null
        var logo: ImageView? = null
        var dateImage: ImageView? = null
        var couponImage: ImageView?= null
        var voucherLayout: ConstraintLayout? = null
        var money: AppTextView ?= null

        /**
         * findViewById returns null for ids that the inflated layout lacks, so the nullable fields
         * for the other item kind stay null.
         */
        init {
            expirationDate = itemView.findViewById(R.id.expirationDate)
            code = itemView.findViewById<AppTextView>(R.id.code)
            title = itemView.findViewById<AppTextView>(R.id.title)
            logo = itemView.findViewById<ImageView>(R.id.logo)
            dateImage = itemView.findViewById<ImageView>(R.id.dateImage)
            couponImage = itemView.findViewById<ImageView>(R.id.couponImage)
            voucherLayout = itemView.findViewById<ConstraintLayout>(R.id.voucherLayout)
            money = itemView.findViewById<AppTextView>(R.id.money)
        }
    }
}
