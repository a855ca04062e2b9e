/*
 * Binds Course items to cards that show an image, name, skills, description, a certificate badge
 * and an action button. The button's label and visibility depend on the course status. The button
 * and the whole card both forward taps to one optional OnClickSkillButtonListener, passing the
 * course, its position and the tapped view, so the listener tells the two apart by the view's id.
 * When the listener is null, taps do nothing.
 */
package pt.talvenor.bravon.kit.ui.adapter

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
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter

class ElearningLevelSkillsListAdapter(
    context: Context?,
    list: ArrayList<Course>,
    private val mOnClickSkillButtonListener: OnClickSkillButtonListener?
) :
    RecyclerArrayAdapter<Course, ElearningLevelSkillsListAdapter.ViewHolder>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
            R.layout.adapter_elearning_skill_list_item, parent, false))

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)

        // An AQuery recycled onto this row's itemView is handed to setImageView for loading the
        // course image.
        val aQuery = AQuery(context).recycle(holder.itemView)
        // Prefers the square image when its URL is non-empty, otherwise uses the main image URL.
        // When both are missing, an empty string is passed together with ic_no_game_image.
        val url = if (getItem(position).imageSquare != null && !getItem(position).imageSquare?.url.isNullOrEmpty()) {
            getItem(position).imageSquare?.url
        } else {
            getItem(position).image?.url
        }
        setImageView(aQuery, holder.courseImage, url ?: "", R.drawable.ic_no_game_image)
        holder.courseName.text = getItem(position).name
        holder.courseHardSkills.text = getItem(position).getSkillsAsString()
        holder.courseDescription.text = getItem(position).description
        // The badge shows only when certificate is non-null and isActive is exactly true.
        // Otherwise it is GONE, so it keeps no space.
        holder.certificateIconLayout.visibility = if (getItem(position).certificate?.isActive == true) View.VISIBLE else View.GONE

        // The status field is compared with each enum's status value, not with the enum itself.
        // INVISIBLE hides the button but keeps its space in the layout.
        when (getItem(position).status) {
            Course.Status.WAITING.status -> {
                holder.enrollButton.visibility = View.INVISIBLE
                holder.enrollButton.text = getString(R.string.waiting)
            }
            Course.Status.UN_STARTED.status -> {
                holder.enrollButton.visibility = View.VISIBLE
                holder.enrollButton.text = getString(R.string.start)
            }
            Course.Status.IN_PROGRESS.status -> {
                holder.enrollButton.visibility = View.VISIBLE
                holder.enrollButton.text = getString(R.string.continue_str)
            }
            // Finished courses hide the button and clear its text, unlike WAITING, which keeps its
            // label.
            Course.Status.FINISHED.status -> {
                holder.enrollButton.visibility = View.INVISIBLE
                holder.enrollButton.text = ""
            }
            else -> {
                holder.enrollButton.visibility = View.INVISIBLE
                holder.enrollButton.text = getString(R.string.waiting)
            }
        }
    }

    /**
     * Inner so that clicks can reach getItem and the listener of the owning adapter.
     */
    open inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var courseImage: ImageView = itemView.findViewById(R.id.courseImage)
        var courseName: TextView = itemView.findViewById(R.id.courseName)
        var certificateIconLayout: CardView = itemView.findViewById(R.id.certificateIconLayout)
        var courseHardSkills: TextView = itemView.findViewById(R.id.courseHardSkills)
        var courseDescription: TextView = itemView.findViewById(R.id.courseDescription)
        var enrollButton: Button = itemView.findViewById(R.id.enrollButton)

        init {
            enrollButton.setOnClickListener(this)
            itemView.findViewById<View>(R.id.courseLayout).setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // Checked before the id switch so that neither branch calls getItem with NO_POSITION.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            when (v?.id) {
                R.id.enrollButton -> {
                    // Android delivers no taps to an INVISIBLE view, so this branch fires only for
                    // UN_STARTED and IN_PROGRESS rows, where the button is VISIBLE.
                    mOnClickSkillButtonListener?.onClickSkillButton(getItem(adapterPosition), adapterPosition, v)
                }
                R.id.courseLayout -> {
                    // Same call as the button branch; only the view argument differs, giving the
                    // card's view.
                    mOnClickSkillButtonListener?.onClickSkillButton(getItem(adapterPosition), adapterPosition, v)
                }
            }
        }
    }

    /**
     * Implemented by the host. The view is the tapped button or card, so the host chooses the
     * action by its id.
     */
    interface OnClickSkillButtonListener {
        fun onClickSkillButton(course: Course, position: Int, view: View?)
    }

}
