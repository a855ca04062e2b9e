/*
 * Binds a list of WalletGameCoins into rows that show a status icon, the game name and a coin
 * value, each with a collapsible panel underneath. Tapping the main area animates the row height
 * between a measured base height and that height plus the coins_collapse_layout_height dimension.
 * The expanded flag is stored on the item itself, so rebinding restores the row's state. One
 * adapter-wide base height is captured on the first tap and shared by every row, and tapping
 * convertVoucher hands the item to the listener.
 */
package pt.talvenor.bravon.kit.ui.adapter.wallet.coins

import android.content.Context
import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import pt.talvenor.bravon.core.kit.domain.entity.WalletGameCoins
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView

class WalletGameCoinsAdapter(context: Context?, list: ArrayList<WalletGameCoins>, mOnActionListAdapterListener: OnListTypeAdapterListener<WalletGameCoins>) :
        RecyclerArrayAdapter<WalletGameCoins, WalletGameCoinsAdapter.ViewHolder>(context, list, mOnActionListAdapterListener) {

    /**
     * Kept so the inner ViewHolder can report convertVoucher taps through the constructor's
     * listener.
     */
    private val listener: OnListTypeAdapterListener<WalletGameCoins> = mOnActionListAdapterListener
    /**
     * Zero means no row has been tapped yet. The first tap stores itemLayout's height, and every
     * row's size comes from it; for example, a 120 px base and an 80 px dimension give a 200 px
     * expanded row.
     */
    private var originalHeight: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_coins_per_game_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)
        val expanded = getItem(position).isExpanded
        // Heights are left untouched until a base is known. Recycled holders would otherwise keep
        // whatever height they were given for an earlier item.
        if (originalHeight != 0) {
            holder.view.layoutParams.height = if (expanded) (originalHeight + context.resources.getDimension(R.dimen.coins_collapse_layout_height)).toInt() else originalHeight
            holder.view.requestLayout()
        }
        // Stops any fade still running on a recycled panel before its visibility is set from the
        // item's flag.
        holder.collapsableLayout.clearAnimation()
        holder.collapsableLayout.visibility = if (expanded) View.VISIBLE else View.GONE
        holder.collapsableLayout.isEnabled = expanded
        // With null coins the row shows the change-owner icon, the game's win coins (0 when the
        // game is null) and the go-to-challenge label.
        if (getItem(position).coins == null) {
            holder.status.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_change_owner))
            holder.gameName.text = getItem(position).game?.name
            holder.valueCoins.text = getString(R.string.value_in_coins, getItem(position).game?.getWinCoins()
                    ?: 0)
            holder.convertVoucher.text = getString(R.string.go_to_challenge)
        } else {
            // Only an isCompleted of true gives the correct icon; false or null shows the locked
            // one.
            val status = if (getItem(position).isCompleted == true) R.drawable.ic_wallet_correct else R.drawable.ic_wallet_locked
            holder.status.setImageDrawable(ContextCompat.getDrawable(context, status))
            holder.gameName.text = getItem(position).game?.name
            holder.valueCoins.text = getString(R.string.value_in_coins, getItem(position).coins
                    ?: 0)
            holder.convertVoucher.text = getString(R.string.convert_voucher)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {


        var status: ImageView = itemView.findViewById(R.id.status)
        var gameName: AppTextView = itemView.findViewById(R.id.gameName)
        var valueCoins: AppTextView = itemView.findViewById(R.id.valueCoins)
        var collapsableLayout: ConstraintLayout = itemView.findViewById(R.id.collapsableLayout)
        var view: ConstraintLayout = itemView.findViewById(R.id.itemLayout)
        var convertVoucher: AppTextView = itemView.findViewById(R.id.convertVoucher)

        init {
            itemView.findViewById<View>(R.id.mainLayout).setOnClickListener(this)
            itemView.findViewById<View>(R.id.convertVoucher).setOnClickListener(this)
        }


        override fun onClick(v: View?) {
            // Ignores taps on a holder that is no longer bound to an adapter position.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            when (v?.id) {
                R.id.mainLayout -> {
                    // The base height is taken once, from whichever row is tapped first, and is
                    // never refreshed afterwards.
                    if (originalHeight == 0) {
                        originalHeight = view.height
                    }
                    var valueAnimator: ValueAnimator? = null
                    if (!getItem(adapterPosition).isExpanded) {
                        // On expand, the panel is shown and enabled before the height starts
                        // growing.
                        collapsableLayout.visibility = View.VISIBLE
                        collapsableLayout.isEnabled = true
                        getItem(adapterPosition).isExpanded = true
                        valueAnimator = ValueAnimator.ofInt(originalHeight, (originalHeight + context.resources.getDimension(R.dimen.coins_collapse_layout_height)).toInt())
                    } else {
                        // On collapse, the flag clears at once, but the panel only becomes
                        // INVISIBLE and disabled after the 200 ms fade ends. Binding uses GONE for
                        // the same collapsed state.
                        getItem(adapterPosition).isExpanded = false
                        valueAnimator = ValueAnimator.ofInt((originalHeight + context.resources.getDimension(R.dimen.coins_collapse_layout_height)).toInt(), originalHeight)
                        val animation = AlphaAnimation(1.0f, 0.0f)
                        animation.duration = 200
                        animation.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationRepeat(animation: Animation) {

                            }

                            override fun onAnimationEnd(animation: Animation) {
                                collapsableLayout.visibility = View.INVISIBLE
                                collapsableLayout.isEnabled = false
                            }

                            override fun onAnimationStart(animation: Animation) {
                            }

                        })
                        collapsableLayout.startAnimation(animation)
                    }

                    // Both branches assign the animator, and it runs for the same 200 ms as the
                    // fade.
                    valueAnimator!!.duration = 200
                    valueAnimator!!.interpolator = AccelerateDecelerateInterpolator()
                    // Each animation frame writes the current height into itemLayout's params and
                    // requests a new layout pass.
                    valueAnimator.addUpdateListener { animation ->
                        val value = animation.animatedValue as Int
                        view.layoutParams.height = value
                        view.requestLayout()
                    }

                    valueAnimator.start()
                }
                // Voucher taps go through onItemLongClick, passing a newly created View rather
                // than the tapped one.
                R.id.convertVoucher ->
                    listener.onItemLongClick(View(context), adapterPosition, getItem(adapterPosition))

            }
        }
    }
}
