/*
 * Shows a list of courses as cards, each with an image, a name, a certificate badge and one icon
 * per kind of trophy reward, or an "empty" label when the course has no trophy. onCreateViewHolder
 * inflates a row, and ViewHolder looks up the row's views once. onBindViewHolder fills them from
 * getItem(position) each time a row is shown. Taps on the enroll button or the row layout both go
 * to the listener passed to the constructor, together with the tapped view, the position and the
 * course.
 */
package pt.talvenor.bravon.kit.ui.adapter.courses

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter

/**
 * The listener is kept as a property, not just handed to the base class, so that the inner
 * ViewHolder can call it directly from onClick.
 */
class CourseChallengeListAdapter(context: Context?,
                                 list: ArrayList<Course>,
                                 val mOnListTypeAdapterListener: OnListTypeAdapterListener<Course>?)
    : RecyclerArrayAdapter<Course, CourseChallengeListAdapter.ViewHolder>(context, list, mOnListTypeAdapterListener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_courses_challenge_list_item, parent, false)
        return ViewHolder(view, viewType)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)
        // The AQuery instance is bound to this row's itemView, so image work targets the row being
        // bound.
        val aq = AQuery(context).recycle(holder.itemView)
        // Prefer the square image, fall back to the regular one
        val url =
                if (getItem(position).imageSquare != null && !getItem(position).imageSquare!!.url.isNullOrEmpty())
                    getItem(position).imageSquare?.url
                else
                    getItem(position).image?.url

        // A missing URL becomes an empty string, so setImageView always gets a non-null URL.
        setImageView(aq, holder.courseImage, url ?: "", R.drawable.ic_no_game_image)
        holder.courseName.text = getItem(position).name
        // The badge shows only when a certificate exists and isActive is true. A null certificate
        // and an inactive one both hide it.
        holder.certificateIconLayout.visibility =
                if (getItem(position).certificate != null)
                    if (getItem(position).certificate?.isActive == true) View.VISIBLE else View.GONE
                else
                    View.GONE

        // Counts the reward icons made visible below, and the count decides the empty label. Every
        // icon's visibility is set both ways because rows are recycled, so nothing from a previous
        // course stays shown.
        var nRewardsAvailable = 0
        holder.courseRewardScore.visibility =
                if ((getItem(position).rewards?.trophies?.scores ?: 0) > 0) {
                    nRewardsAvailable++
                    View.VISIBLE
                } else
                    View.GONE

        holder.courseRewardPoint.visibility =
                if ((getItem(position).rewards?.trophies?.points ?: 0) > 0) {
                    nRewardsAvailable++
                    View.VISIBLE
                } else
                    View.GONE

        holder.courseRewardWinner.visibility =
                if (getItem(position).rewards?.trophies?.winner == true) {
                    nRewardsAvailable++
                    View.VISIBLE
                } else
                    View.GONE

        // Example: scores 5, points 0 and winner false give a count of 1, so the label is hidden.
        // With no rewards at all the count stays 0 and the label is shown.
        holder.courseRewardEmpty.visibility = if (nRewardsAvailable != 0) View.GONE else View.VISIBLE

    }

    /**
     * Views are looked up once per holder and reused on every bind.
     */
    inner class ViewHolder(itemView: View, var viewType: Int) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {

        var courseImage: ImageView
        var courseName: TextView
        var certificateIconLayout: CardView
        var courseRewardScore: ImageView
        var courseRewardPoint: ImageView
        var courseRewardWinner: ImageView
        var courseRewardEmpty: TextView
        var enrollButton: Button

        init {

            this.courseImage = itemView.findViewById<View>(R.id.courseImage) as ImageView
            this.courseName = itemView.findViewById<View>(R.id.courseName) as TextView

            this.certificateIconLayout = itemView.findViewById<View>(R.id.certificateIconLayout) as CardView
            this.courseRewardScore = itemView.findViewById<View>(R.id.courseRewardScore) as ImageView
            this.courseRewardPoint = itemView.findViewById<View>(R.id.courseRewardPoint) as ImageView
            this.courseRewardWinner = itemView.findViewById<View>(R.id.courseRewardWinner) as ImageView
            this.courseRewardEmpty = itemView.findViewById<View>(R.id.courseRewardEmpty) as TextView

            this.enrollButton = itemView.findViewById<View>(R.id.enrollButton) as Button
            // The button and the row layout share this holder as their click listener, and onClick
            // tells them apart by id.
            this.enrollButton.setOnClickListener(this)
            itemView.findViewById<View>(R.id.courseLayout).setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // A holder with no adapter position has been removed or not yet laid out, and
            // getItem(-1) would be invalid.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            // Both ids pass the same arguments, so a listener that needs to tell them apart must
            // check v.id.
            when (v?.id) {
                R.id.enrollButton ->
                    mOnListTypeAdapterListener?.onItemClick(v, adapterPosition, getItem(adapterPosition))
                R.id.courseLayout ->
                    mOnListTypeAdapterListener?.onItemClick(v, adapterPosition, getItem(adapterPosition))
            }
        }
    }
}
