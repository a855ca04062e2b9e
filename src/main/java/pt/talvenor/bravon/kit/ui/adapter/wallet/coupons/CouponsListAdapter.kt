/*
 * Shows coupons in a RecyclerView list, one row each from adapter_coupons_list_item.
 * onCreateViewHolder inflates a row and ViewHolder finds its image and two text views once.
 * onBindViewHolder first attaches the base adapter's listeners through initListeners, then picks
 * one of two layouts depending on whether the coupon has an id. When RecyclerView recycles a row,
 * onViewRecycled calls the holder's recycle hook.
 */
package pt.talvenor.bravon.kit.ui.adapter.wallet.coupons

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Coupon
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.helpers.media.effects.BlurTransformation
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView

class CouponsListAdapter(
    context: Context?,
    list: ArrayList<Coupon>,
    mOnActionListAdapterListener: OnListTypeAdapterListener<Coupon>
) : RecyclerArrayAdapter<Coupon, CouponsListAdapter.ViewHolder>(
    context,
    list,
    mOnActionListAdapterListener
) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_coupons_list_item,
                parent,
                false
            )
        )
    }

    /**
     * Runs after the base adapter's own recycling, then calls the holder hook, which is empty here
     * but open so a subclass holder can release its resources.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        holder.recycle()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        initListeners(holder, position)
        val options = ArrayList<Transformation<Bitmap>>()
        options.add(FitCenter())
        options.add(RoundedCorners(context.resources.getDimensionPixelSize(R.dimen.corner_radius)))

        AQuery(context)

        // A coupon without an id is shown through its game, blurred and faded
        if (getItem(position)?._id.isNullOrEmpty()){
            if (!getItem(position)?.game?.image?.thumb.isNullOrEmpty()){
                // Rows are reused, so visibility is set in both branches; otherwise a reused row
                // could keep the previous coupon's hidden or shown image.
                holder.couponImage.visibility = View.VISIBLE
                Glide.with(context)
                    .load(getItem(position)?.game?.image?.thumb)
                    .transform(BlurTransformation(context, 0.4f))
                    .into(holder.couponImage)
            }else{
                holder.couponImage.visibility = View.GONE
            }
            // Alpha is set in both branches for the same reuse reason; the other branch sets it
            // back to 1.
            holder.couponImage.alpha = 0.5f

            // Both names are needed for the combined form, so game "Quiz" with coupon "10% off"
            // shows "Quiz | 10% off". With no game name, only "10% off" shows, and with no coupon
            // name the title is empty.
            holder.title.text = if (getItem(position)?.game?.name.isNullOrEmpty() ||
                getItem(position)?.game?.coupon?.name.isNullOrEmpty()
            ) {
                String.format(
                    "%s",
                    getItem(position)?.game?.coupon?.name.orEmpty()
                )
            } else {
                String.format(
                    "%s | %s",
                    getItem(position)?.game?.name,
                    getItem(position)?.game?.coupon?.name
                )
            }
            // Shows the unlock text where a date would go.
            holder.expirationDate.text = getString(R.string.unlock)
        }else{
            // A coupon with an id uses its own thumbnail, with no blur.
            if (!getItem(position)?.image?.thumb.isNullOrEmpty()){
                holder.couponImage.visibility = View.VISIBLE
                Glide.with(context)
                    .load(getItem(position)?.image?.thumb)
                    .into(holder.couponImage)
            }else{
                holder.couponImage.visibility = View.GONE
            }
            holder.couponImage.alpha = 1f

            holder.title.text = getItem(position).name

            // The createdAt value is formatted and shown in the expirationDate view.
            holder.expirationDate.text = Utils.formatDate(getItem(position).createdAt)
        }

    }

    /**
     * Holds the row's views so binding doesn't look them up again on each bind.
     */
    open inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var couponImage: ImageView = itemView.findViewById(R.id.couponImage)
        var title: AppTextView = itemView.findViewById(R.id.title)
        var expirationDate: AppTextView = itemView.findViewById(R.id.expirationDate)

        open fun recycle() {
        }
    }
}
