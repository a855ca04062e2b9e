/*
 * Shows lesson modules as a vertical timeline in a RecyclerView, with one row style per module
 * kind and lock state. getItemViewType turns each item's type string and status into one of six
 * view-type ids, and onCreateViewHolder inflates the matching layout for that id. onBindViewHolder
 * then fills the row's name, image and status badge and sets the timeline connectors from the
 * item's position and its lastModule flag. ViewHolder looks up every view once per inflated row,
 * and rows are reused, so each bind has to reset every visual property it sets.
 */
package pt.talvenor.bravon.kit.ui.adapter.game.skills

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.LessonModule
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.tools.views.CircleImageView

class LessonModuleAdapter(
    context: Context,
    list: ArrayList<LessonModule>,
    mOnActionListAdapterListener: OnListTypeAdapterListener<LessonModule>
) : RecyclerArrayAdapter<LessonModule, LessonModuleAdapter.ViewHolder>(
    context,
    list,
    mOnActionListAdapterListener
) {

    /**
     * Row kinds; the id is what RecyclerView gets as the view type, so every id must be distinct,
     * and onCreateViewHolder compares against these same ids.
     */
    enum class TYPE(val id: Int, val key: String) {
        LESSON          (0, "lesson"),
        LESSON_LOCKED   (1, "lesson_locked"),
        TROPHY          (2, "trophy"),
        TROPHY_LOCKED   (3, "trophy_locked"),
        CERTIFICATE     (4, "certificate"),
        CERTIFICATE_LOCKED   (5, "certificate_locked")
    }

    /**
     * Picks the row kind from two item fields. A "trophy" item whose status equals the LOCKED key
     * gives TROPHY_LOCKED (3), and the same item with any other status gives TROPHY (2). A type
     * string that matches none of the three keys falls back to the unlocked lesson row.
     */
    override fun getItemViewType(position: Int): Int {
        val type = getItem(position).type
        return if (type == LessonModule.TYPE.LESSONS.key) {
            if (getItem(position).status == LessonModule.STATUS.LOCKED.key) {
                TYPE.LESSON_LOCKED.id
            } else {
                TYPE.LESSON.id
            }
        } else if (type == LessonModule.TYPE.TROPHY.key) {
            if (getItem(position).status == LessonModule.STATUS.LOCKED.key) {
                TYPE.TROPHY_LOCKED.id
            } else {
                TYPE.TROPHY.id
            }
        } else if (type == LessonModule.TYPE.CERTIFICATE.key) {
            if (getItem(position).status == LessonModule.STATUS.LOCKED.key) {
                TYPE.CERTIFICATE_LOCKED.id
            } else {
                TYPE.CERTIFICATE.id
            }
        } else {
            TYPE.LESSON.id
        }
    }

    /**
     * Inflates the layout for the id from getItemViewType, with attachToRoot false because
     * RecyclerView attaches the row itself. Any id outside the six falls back to the unlocked
     * lessons layout, matching the fallback in getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == TYPE.LESSON.id) {
            val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_module_list_item_lessons, parent, false
            )
            ViewHolder(itemView, viewType)
        } else if (viewType == TYPE.LESSON_LOCKED.id) {
            val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_module_list_item_lessons_locked, parent, false
            )
            ViewHolder(itemView, viewType)
        } else if (viewType == TYPE.TROPHY.id) {
            val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_module_list_item_trophy, parent, false
            )
            ViewHolder(itemView, viewType)
        } else if (viewType == TYPE.TROPHY_LOCKED.id) {
            val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_module_list_item_trophy_locked, parent, false
            )
            ViewHolder(itemView, viewType)
        } else if (viewType == TYPE.CERTIFICATE.id) {
            val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_module_list_item_certificate, parent, false
            )
            ViewHolder(itemView, viewType)
        } else if (viewType == TYPE.CERTIFICATE_LOCKED.id) {
            val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_module_list_item_certificate_locked, parent, false
            )
            ViewHolder(itemView, viewType)
        } else {
            val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_module_list_item_lessons, parent, false
            )
            ViewHolder(itemView, viewType)
        }
    }

    /**
     * Binds in three steps: content by item type, then the timeline connectors, then the status
     * badge.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Runs the base adapter's listener setup for this holder and position before any content
        // is filled in.
        super.initListeners(holder, position)
        // Creates an AQuery bound to this row's view, so the image loads started by setImageView
        // below target the recycled row.
        val aq = AQuery(context).recycle(holder.itemView)

        val item = getItem(position)

        if (item.type == LessonModule.TYPE.LESSONS.key) {
            holder.moduleName.text          = item.name ?: ""
            // The format argument defaults to 0 when the item has no lesson count, so a missing
            // count shows as zero lessons.
            holder.moduleLessons?.text      = getString(R.string.num_lessons, item.lessons ?: 0)
            // A missing duration is passed as 0.0 rather than null.
            holder.duration?.text           = Utils.getDurationAsCompletedString(item.duration ?: 0.0)
            setImageView(
                aq,
                holder.moduleImage,
                item.image?.thumb ?: "",
                R.drawable.ic_no_game_image
            )
        } else if (item.type == LessonModule.TYPE.TROPHY.key) {
            holder.moduleName.text          = item.name ?: ""

            // Trophy art depends only on level; any level outside the four known ids shows the
            // professional icon.
            when (item.level) {
                LessonModule.LEVEL.PROFESSIONAL.id -> holder.moduleImage.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_professional, null))
                LessonModule.LEVEL.MASTER.id ->       holder.moduleImage.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_master, null))
                LessonModule.LEVEL.EXPERT.id ->       holder.moduleImage.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_expert, null))
                LessonModule.LEVEL.GURU.id ->         holder.moduleImage.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_guru, null))
                else ->                             holder.moduleImage.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_professional, null))
            }
        } else if (item.type == LessonModule.TYPE.CERTIFICATE.key) {
            holder.moduleName.text          = item.name ?: ""
            // Certificates always show the same fixed icon, whatever their level.
            holder.moduleImage.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_certificate, null))
        }

        // The connector above is hidden only on the first row, which starts the timeline. Both
        // branches are needed because a recycled holder may still carry the other state.
        if (position == 0) {
            holder.timeLineSeparatorUp?.visibility = View.GONE
        } else {
            holder.timeLineSeparatorUp?.visibility = View.VISIBLE
        }

        // The connector below follows the item's own lastModule flag, not the list size, so the
        // data decides where the timeline ends.
        if (item.lastModule) {
            holder.timeLineSeparatorDown?.visibility = View.GONE
        } else {
            holder.timeLineSeparatorDown?.visibility = View.VISIBLE
        }

        // getDimension returns pixels as a float, and rounding turns it into the integer border
        // width, for example 2.6 becomes 3. Any other status sets the width back to 0, so a reused
        // row does not keep the ring.
        if (item.status == LessonModule.STATUS.IN_PROGRESS.key) {
            holder.moduleStatus?.borderWidth = Math.round(resources.getDimension(R.dimen.module_status_border))
            holder.timeLineIndicator?.visibility = View.VISIBLE
        } else {
            holder.moduleStatus?.borderWidth = 0
            holder.timeLineIndicator?.visibility = View.GONE
        }

        // DONE and REWARD share the finish icon. IN_PROGRESS shows the signed-in user's thumbnail
        // from UiCacheMemory, and if no user or image is cached, an empty URL is passed with the
        // no-user drawable. Any unrecognised status shows the locked icon.
        when(item.status) {
            LessonModule.STATUS.DONE.key -> holder.moduleStatus?.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_finish, null))
            LessonModule.STATUS.LOCKED.key -> holder.moduleStatus?.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_locked, null))
            LessonModule.STATUS.UNLOCKED.key -> holder.moduleStatus?.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_unlock, null))
            LessonModule.STATUS.REWARD.key -> holder.moduleStatus?.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_finish, null))
            LessonModule.STATUS.IN_PROGRESS.key -> setImageView(
                aq,
                holder.moduleStatus,
                UiCacheMemory.USER_ME?.image?.thumb ?: "",
                R.drawable.ic_no_user_image
            )
            else -> holder.moduleStatus?.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_locked, null))
        }
    }

    /**
     * Keeps the view type the row was inflated for. The fields typed with ? stay null when the
     * inflated layout has no view with that id, and binding then skips them through safe calls.
     * moduleName and moduleImage are non-null, so every layout used here must contain both ids.
     */
    inner class ViewHolder(itemView: View, var viewType: Int): RecyclerView.ViewHolder(itemView) {
        var moduleName: AppTextView =               itemView.findViewById(R.id.moduleName)
        var moduleImage: ImageView =                itemView.findViewById(R.id.moduleImage)
        var moduleLessons: AppTextView? =            itemView.findViewById(R.id.moduleLessons)
        var duration: AppTextView? =                 itemView.findViewById(R.id.duration)
        var moduleStatus: CircleImageView? =         itemView.findViewById(R.id.moduleStatus)
        var timeLineSeparatorUp: View? =            itemView.findViewById(R.id.timeLineSeparatorUp)
        var timeLineSeparatorDown: View? =          itemView.findViewById(R.id.timeLineSeparatorDown)
        var timeLineIndicator: View? =              itemView.findViewById(R.id.timeLineIndicator)
    }
}
