/*
 * Renders a grid of lesson modules in a RecyclerView, where each adapter position is looked up in
 * the positions list of ElearningGridItem to decide whether its cell is shown and how it looks.
 * getItemViewType maps the matching module's type to one of three layouts, onCreateViewHolder
 * inflates that layout, and onBindViewHolder fills it through setLevelTrophy for trophies or
 * setLevel plus setStatus for everything else. The string list and listener go to
 * RecyclerArrayAdapter, whose initListeners runs on every bind. setPositions swaps the positions
 * list and forces a full rebind, so type lookup and binding always read the same list.
 */
package pt.talvenor.bravon.kit.ui.adapter.game.skills

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.ElearningGridItem
import pt.talvenor.bravon.core.kit.domain.entity.LessonModule
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.tools.views.CircleImageView

/**
 * positions is a var so setPositions can replace it; when several entries share a position, only
 * the first one found is used.
 */
class LessonModuleGridAdapter(
    context: Context?,
    list: ArrayList<String>,
    private var positions: ArrayList<ElearningGridItem>,
    mOnActionListAdapterListener: OnListTypeAdapterListener<String>
) :
    RecyclerArrayAdapter<String, LessonModuleGridAdapter.ViewHolder>(
        context,
        list,
        mOnActionListAdapterListener
    ) {

    /**
     * The id values are the view type ints returned by getItemViewType and switched on in
     * onCreateViewHolder, so they must stay distinct.
     */
    enum class TYPE(val id: Int, val key: String) {
        LESSON(0, "lesson"),
        TROPHY(1, "trophy"),
        CERTIFICATE(2, "certificate")
    }

    /**
     * Scans positions for the first entry whose position equals this one. For example, an entry at
     * position 3 holding a trophy module makes position 3 return 1. Unknown module types, null
     * modules and positions with no entry all fall back to LESSON (0).
     */
    override fun getItemViewType(position: Int): Int {
        var viewType: Int = TYPE.LESSON.id
        positions.forEach {
            if (it.position != null && position == it.position) {
                viewType = if (it.module?.type == LessonModule.TYPE.LESSONS.key) {
                    TYPE.LESSON.id
                } else if (it.module?.type == LessonModule.TYPE.TROPHY.key) {
                    TYPE.TROPHY.id
                } else if (it.module?.type == LessonModule.TYPE.CERTIFICATE.key) {
                    TYPE.CERTIFICATE.id
                } else {
                    TYPE.LESSON.id
                }
                return viewType
            }
        }
        return viewType
    }

    /**
     * An id outside the three TYPE values gets the trophy layout, though getItemViewType only ever
     * returns those three.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder: ViewHolder
        if (viewType == TYPE.LESSON.id) {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_lesson_module_grid_item,
                parent, false
            )
            holder = ViewHolder(view, viewType)
        } else if (viewType == TYPE.TROPHY.id) {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_trophy_module_grid_item,
                parent, false
            )
            holder = ViewHolder(view, viewType)
        } else if (viewType == TYPE.CERTIFICATE.id) {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_module_grid_item_certiticate,
                parent, false
            )
            holder = ViewHolder(view, viewType)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_trophy_module_grid_item,
                parent, false
            )
            holder = ViewHolder(view, viewType)
        }
        return holder
    }

    /**
     * The cell's look comes from the matching positions entry, not from the string list held by
     * the base adapter.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)
        positions.forEach {
            // A non-matching entry hides the cell and moves on to the next entry. A later matching
            // entry makes it visible again, so a cell ends up invisible only when no entry
            // matches. With an empty positions list none of this runs, and a recycled view keeps
            // its earlier visibility.
            if (it.position == null || position != it.position) {
                holder.itemView.visibility = View.INVISIBLE
                holder.itemView.isClickable = true
                return@forEach
            }
            holder.itemView.visibility = View.VISIBLE
            if (it.module?.type == LessonModule.TYPE.TROPHY.key) {
                // A missing level defaults to 1. Trophies skip setStatus, so their pin, status and
                // user image views keep whatever state they already had.
                setLevelTrophy(it.module?.level?:1, holder)
                // Because forEach is inline, this return exits onBindViewHolder itself rather than
                // the lambda, so only the first matching entry is bound.
                return
            } else {
                setLevel(it.module?.level ?: 1, holder)
                setStatus(it.module?.level ?: 1, it.module?.status?:"", holder)
                return
            }
        }
    }

    /**
     * notifyDataSetChanged makes every visible position rerun getItemViewType and onBindViewHolder
     * against the new list.
     */
    fun setPositions(positions: ArrayList<ElearningGridItem>) {
        this.positions = positions
        notifyDataSetChanged()
    }

    /**
     * First resets to the status-icon state: hides the user image and pin, and shows moduleStatus.
     * The branches below then pick the icon. Only the fallback branch switches the cell to showing
     * the user image instead.
     */
    private fun setStatus(level: Int,status: String, holder: ViewHolder) {
        holder.userImage?.visibility = View.INVISIBLE
        holder.pin?.alpha = 0F
        holder.moduleStatus?.visibility = View.VISIBLE

        if (status == LessonModule.STATUS.DONE.key) {
            holder.moduleStatus?.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_finish, null))
        } else if (status == LessonModule.STATUS.LOCKED.key) {
            holder.moduleStatus?.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_locked, null))
        } else if (status == LessonModule.STATUS.UNLOCKED.key) {
            holder.moduleStatus?.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_unlock, null))
        } else if (status == LessonModule.STATUS.REWARD.key) {
            // Any reward level other than professional, master or expert, including guru, gets the
            // guru icon.
            if(level == LessonModule.LEVEL.PROFESSIONAL.id)
                holder.moduleStatus?.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_professional, null))
            else if(level == LessonModule.LEVEL.MASTER.id)
                holder.moduleStatus?.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_master, null))
            else if(level == LessonModule.LEVEL.EXPERT.id)
                holder.moduleStatus?.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_expert, null))
            else
                holder.moduleStatus?.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_guru, null))
        } else {
            // Any other status, including the empty string used when status is null, shows the
            // current user's thumbnail in place of a status icon. The URL is empty when USER_ME or
            // its image is missing, and ic_no_user_image is passed as the fallback resource.
            val aquery = AQuery(context).recycle(holder.itemView)
            setImageView(
                aquery,
                holder.userImage as ImageView?,
                UiCacheMemory.USER_ME?.image?.thumb ?: "",
                R.drawable.ic_no_user_image
            )
            holder.userImage?.visibility = View.VISIBLE
            holder.pin?.alpha = 1F
            holder.moduleStatus?.visibility = View.INVISIBLE
        }
    }

    /**
     * Sets the lesson tile background by level. A level matching none of the four ids sets
     * nothing, so content keeps the drawable from the holder's earlier use.
     */
    private fun setLevel(level: Int, holder: ViewHolder) {
        if (level == LessonModule.LEVEL.PROFESSIONAL.id) { //orange
            holder.content.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.background_lesson_grid_item_orange
                )
            )
        } else if (level == LessonModule.LEVEL.MASTER.id) { //black
            holder.content.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.background_lesson_grid_item_black
                )
            )
        } else if (level == LessonModule.LEVEL.EXPERT.id) { //blue
            holder.content.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.background_lesson_grid_item_blue
                )
            )
        } else if (level == LessonModule.LEVEL.GURU.id) { //red
            holder.content.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.background_lesson_grid_item_red
                )
            )
        }
    }

    /**
     * Works the same way as setLevel but uses the trophy icons as content. An unmatched level
     * again leaves the previous drawable in place.
     */
    private fun setLevelTrophy(level: Int, holder: ViewHolder) {
        if (level == LessonModule.LEVEL.PROFESSIONAL.id) {
            holder.content.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_professional
                )
            )
        } else if (level == LessonModule.LEVEL.MASTER.id) {
            holder.content.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_master
                )
            )
        } else if (level == LessonModule.LEVEL.EXPERT.id) {
            holder.content.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_expert
                )
            )
        } else if (level == LessonModule.LEVEL.GURU.id) {
            holder.content.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_guru
                )
            )
        }
    }

    inner class ViewHolder(itemView: View, var viewType: Int) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * content is declared non-null, so each inflated layout is expected to contain
         * R.id.content. The other three views are nullable, and every use goes through safe calls,
         * so a layout may leave them out.
         */
        var content: ImageView = itemView.findViewById(R.id.content)
        var pin: ImageView? = itemView.findViewById(R.id.pin)
        var moduleStatus: ImageView? = itemView.findViewById(R.id.moduleStatus)
        var userImage: CircleImageView? = itemView.findViewById(R.id.userImage)
    }
}
