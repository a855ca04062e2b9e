/*
 * Binds a list of LessonModule items to a RecyclerView so that they form a winding path.
 * getItemViewType picks one of ten layouts for each position, based on whether the item is a
 * trophy, whether it is first or last, and whether its index is odd or even. onCreateViewHolder
 * inflates the layout that matches that id. onBindViewHolder fills in the texts, then either draws
 * a trophy or loads the module thumbnail and applies the level colour, the connector image and the
 * status icon. Every helper reads the item again through getItem(position), so the position passed
 * in must index the same list the adapter holds.
 */
package pt.talvenor.bravon.kit.ui.adapter.game.skills

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery
import com.androidquery.callback.ImageOptions

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.LessonModule
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.tools.views.CircleImageView

/**
 * The context, list and listener are passed straight to RecyclerArrayAdapter, which supplies the
 * context, list, getItem, getString and initListeners used below.
 */
class LessonModulePathAdapter(
    context: Context?, list: ArrayList<LessonModule>, mOnActionListAdapterListener: OnListTypeAdapterListener<LessonModule>
) : RecyclerArrayAdapter<LessonModule, LessonModulePathAdapter.ViewHolder>(
    context,
    list,
    mOnActionListAdapterListener
) {

    /**
     * The id values are the view-type ints that getItemViewType returns and onCreateViewHolder
     * matches on, so the two methods must stay in step if an id changes; key is not read in this
     * class.
     */
    enum class TYPE(val id: Int, val key: String) {
        START(0, "start"),
        BOTTOM(1, "bottom"),
        TOP(2, "top"),
        END_RIGHT(3, "end_right"),
        END_LEFT(4, "end_left"),
        START_TROPHY(5, "start_trophy"),
        BOTTOM_TROPHY(6, "bottom_trophy"),
        TOP_TROPHY(7, "top_trophy"),
        END_RIGHT_TROPHY(8, "end_right_trophy"),
        END_LEFT_TROPHY(9, "end_left_trophy"),
    }

    /**
     * Trophy items and ordinary items follow the same position rules and differ only in the
     * _TROPHY variant. For five ordinary items the types are START, BOTTOM, TOP, BOTTOM,
     * END_RIGHT; for four they end with END_LEFT because index 3 is odd. A single item is START,
     * since position 0 is checked before the last position.
     */
    override fun getItemViewType(position: Int): Int {
        return if (getItem(position).type == LessonModule.TYPE.TROPHY.key) {
            // Inner positions alternate by parity: odd indexes use the bottom layout and even
            // indexes use the top one.
            if (position > 0 && position < list.size - 1) {
                if (position % 2 != 0) TYPE.BOTTOM_TROPHY.id else TYPE.TOP_TROPHY.id
            } else {
                if (position == 0) {
                    TYPE.START_TROPHY.id
                } else if (position == list.size - 1) {
                    // The last row's end piece depends on its parity, so it joins the side that
                    // the previous row left open.
                    if (position % 2 != 0) {
                        TYPE.END_LEFT_TROPHY.id
                    } else {
                        TYPE.END_RIGHT_TROPHY.id
                    }
                } else {
                    0
                }
            }
        } else {
            if (position > 0 && position < list.size - 1) {
                if (position % 2 != 0) TYPE.BOTTOM.id else TYPE.TOP.id
            } else {
                if (position == 0) {
                    TYPE.START.id
                } else if (position == list.size - 1) {
                    if (position % 2 != 0) TYPE.END_LEFT.id else TYPE.END_RIGHT.id
                } else {
                    0
                }
            }
        }
    }

    /**
     * The ids are tested in order, and any id that matches none of the first nine, including
     * END_LEFT_TROPHY's own id 9, inflates the end_left_trophy layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == TYPE.START.id) {
            ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.adapter_lesson_module_item_path_start, parent, false),
                viewType
            )
        } else if (viewType == TYPE.BOTTOM.id) {
            ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.adapter_lesson_module_item_path_bottom, parent, false),
                viewType
            )
        } else if (viewType == TYPE.TOP.id) {
            ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.adapter_lesson_module_item_path_top, parent, false),
                viewType
            )
        } else if (viewType == TYPE.END_RIGHT.id) {
            ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.adapter_lesson_module_item_path_end_right, parent, false),
                viewType
            )
        } else if (viewType == TYPE.END_LEFT.id) {
            ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.adapter_lesson_module_item_path_end_left, parent, false),
                viewType
            )
        } else if (viewType == TYPE.START_TROPHY.id) {
            ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_lesson_module_item_path_start_trophy, parent, false),
                viewType
            )
        } else if (viewType == TYPE.BOTTOM_TROPHY.id) {
            ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_lesson_module_item_path_bottom_trophy, parent, false),
                viewType
            )
        } else if (viewType == TYPE.TOP_TROPHY.id) {
            ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_lesson_module_item_path_top_trophy, parent, false),
                viewType
            )
        } else if (viewType == TYPE.END_RIGHT_TROPHY.id) {
            ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_lesson_module_item_path_end_right_trophy, parent, false),
                viewType
            )
        } else {
            ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_lesson_module_item_path_end_left_trophy, parent, false),
                viewType
            )
        }
    }

    /**
     * initListeners runs first so that click handling is attached before the views are filled;
     * AQuery is recycled on this itemView so its image loads target the reused row.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)
        val query = AQuery(context).recycle(holder.itemView)
        val item = getItem(position)

        // Missing values fall back to an empty name, 0 lessons and a duration of 0.0.
        holder.moduleName.text = item.name ?: ""
        holder.moduleLessons?.text = getString(R.string.num_lessons, item.lessons ?: 0)
        // The duration is divided by 1000, 60 and 60 in turn, so 5,400,000 becomes 1.5 before it
        // is formatted into R.string.duration.
        holder.duration?.text = getString(R.string.duration, (item.duration ?: 0.0).div(1000).div(60).div(60))

        // Holders are reused, so the pin, user image and status icon are reset here; without this,
        // a row that once showed the user's picture would keep it after being rebound to another
        // status.
        holder.pin?.visibility = View.INVISIBLE
        holder.userImage?.visibility = View.INVISIBLE
        holder.moduleStatus.visibility = View.VISIBLE

        if (item.type == LessonModule.TYPE.TROPHY.key) {
            // A null level is treated as 1 in both branches.
            setTrophy(item.level ?: 1, position, holder)
        } else {
            val options = ImageOptions()
            // AQuery uses ImageOptions.round as the corner radius for the loaded thumbnail.
            options.round = 100

            query.id(holder.moduleImage).image(item.image?.thumb ?: "", options)
            setLevel(item.level ?: 1, position, holder)
            setStatus(item.level ?: 1, item.status ?: "", position, holder)
        }
    }

    /**
     * Professional, master, expert and guru each have a fixed colour for middleView; any other
     * level is yellow when the item's own status is done and light gray otherwise. setBreakImage
     * is then called with the same level, so the connector image uses the same choice.
     */
    private fun setLevel(level: Int, position: Int, holder: ViewHolder) {
        if (level == LessonModule.LEVEL.PROFESSIONAL.id) {
            holder.middleView.setBackgroundColor(ContextCompat.getColor(context, R.color.elearning_orange))
        } else if (level == LessonModule.LEVEL.MASTER.id) {
            holder.middleView.setBackgroundColor(ContextCompat.getColor(context, R.color.elearning_black))
        } else if (level == LessonModule.LEVEL.EXPERT.id) {
            holder.middleView.setBackgroundColor(ContextCompat.getColor(context, R.color.elearning_blue))
        } else if (level == LessonModule.LEVEL.GURU.id) {
            holder.middleView.setBackgroundColor(ContextCompat.getColor(context, R.color.elearning_red))
        } else {
            holder.middleView.setBackgroundColor(
                ContextCompat.getColor(context, if (getItem(position).status == LessonModule.STATUS.DONE.key) R.color.elearning_yellow else R.color.light_gray)
            )
        }

        setBreakImage(level, position, holder)
    }

    /**
     * Odd positions draw their connector on the right and even positions on the left. breakLeft is
     * nullable, so on a layout without it the even case does nothing.
     */
    private fun setBreakImage(level: Int, position: Int, holder: ViewHolder) {
        if (position % 2 != 0) {
            holder.breakRight.setImageDrawable(getRightBreakImage(level, position))
        } else {
            holder.breakLeft?.setImageDrawable(getLeftBreakImage(level, position))
        }
    }

    /**
     * Uses the same level order and the same done/gray fallback as setLevel, so the right-hand
     * connector matches middleView's colour.
     */
    private fun getRightBreakImage(level: Int, position: Int): Drawable? {
        return if (level == LessonModule.LEVEL.PROFESSIONAL.id) {
            ResourcesCompat.getDrawable(context.resources, R.drawable.ic_breaks_bottom_right_orange, null)
        } else if (level == LessonModule.LEVEL.MASTER.id) {
            ResourcesCompat.getDrawable(context.resources, R.drawable.ic_breaks_bottom_right_black, null)
        } else if (level == LessonModule.LEVEL.EXPERT.id) {
            ResourcesCompat.getDrawable(context.resources, R.drawable.ic_breaks_bottom_right_blue, null)
        } else if (level == LessonModule.LEVEL.GURU.id) {
            ResourcesCompat.getDrawable(context.resources, R.drawable.ic_breaks_bottom_right_red, null)
        } else {
            ResourcesCompat.getDrawable(
                context.resources,
                if (getItem(position).status == LessonModule.STATUS.DONE.key) R.drawable.ic_breaks_bottom_right_yellow else R.drawable.ic_breaks_bottom_right_gray,
                null
            )
        }
    }

    /**
     * Mirrors getRightBreakImage with the left-hand drawables; the fallback reads the status from
     * getItem(position), not from a parameter.
     */
    private fun getLeftBreakImage(level: Int, position: Int): Drawable? {
        return if (level == LessonModule.LEVEL.PROFESSIONAL.id) {
            ResourcesCompat.getDrawable(context.resources, R.drawable.ic_breaks_bottom_left_orange, null)
        } else if (level == LessonModule.LEVEL.MASTER.id) {
            ResourcesCompat.getDrawable(context.resources, R.drawable.ic_breaks_bottom_left_black, null)
        } else if (level == LessonModule.LEVEL.EXPERT.id) {
            ResourcesCompat.getDrawable(context.resources, R.drawable.ic_breaks_bottom_left_blue, null)
        } else if (level == LessonModule.LEVEL.GURU.id) {
            ResourcesCompat.getDrawable(context.resources, R.drawable.ic_breaks_bottom_left_red, null)
        } else {
            ResourcesCompat.getDrawable(
                context.resources,
                if (getItem(position).status == LessonModule.STATUS.DONE.key) R.drawable.ic_breaks_bottom_left_yellow else R.drawable.ic_breaks_bottom_left_gray,
                null
            )
        }
    }

    /**
     * Done, locked and unlocked each map to one icon. Reward picks an icon by level, and any level
     * other than professional, master or expert gets the guru icon. Any other status shows the
     * current user's thumbnail and the pin in place of the status icon.
     */
    private fun setStatus(level: Int, status: String, position: Int, holder: ViewHolder) {
        if (status == LessonModule.STATUS.DONE.key) {
            holder.moduleStatus.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_finish, null))
        } else if (status == LessonModule.STATUS.LOCKED.key) {
            holder.moduleStatus.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_locked, null))
        } else if (status == LessonModule.STATUS.UNLOCKED.key) {
            holder.moduleStatus.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_unlock, null))
        } else if (status == LessonModule.STATUS.REWARD.key) {
            if (level == LessonModule.LEVEL.PROFESSIONAL.id) {
                holder.moduleStatus.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_professional, null))
            } else if (level == LessonModule.LEVEL.MASTER.id) {
                holder.moduleStatus.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_master, null))
            } else if (level == LessonModule.LEVEL.EXPERT.id) {
                holder.moduleStatus.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_expert, null))
            } else {
                holder.moduleStatus.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_guru, null))
            }
        } else {
            // A separate AQuery is created for the same row; ic_no_user_image is passed to
            // setImageView alongside the user's thumbnail URL, which falls back to "" when either
            // is null.
            val query = AQuery(context).recycle(holder.itemView)
            setImageView(
                query,
                holder.userImage as ImageView?,
                UiCacheMemory.USER_ME?.image?.thumb ?: "", R.drawable.ic_no_user_image
            )
            // These visibility changes undo the resets made at the start of onBindViewHolder, only
            // for this status branch.
            holder.userImage?.visibility = View.VISIBLE
            holder.pin?.visibility = View.VISIBLE
            holder.moduleStatus.visibility = View.INVISIBLE
        }
    }

    /**
     * Colour and connector come from the fixed value 5, not from the item's level, while the
     * trophy icon still follows the item's level; any level other than professional, master or
     * expert gets the mastermind trophy.
     */
    private fun setTrophy(level: Int, position: Int, holder: ViewHolder) {
        setBreakImage(5, position, holder)
        setLevel(5, position, holder)

        if (level == LessonModule.LEVEL.PROFESSIONAL.id) {
            holder.moduleStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_trophy_newbie))
        } else if (level == LessonModule.LEVEL.MASTER.id) {
            holder.moduleStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_trophy_experienced))
        } else if (level == LessonModule.LEVEL.EXPERT.id) {
            holder.moduleStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_trophy_talent))
        } else {
            holder.moduleStatus.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_trophy_mastermind, null))
        }

        // The module thumbnail is hidden on trophy rows because the trophy is drawn in
        // moduleStatus.
        holder.moduleImage.visibility = View.INVISIBLE
    }

    /**
     * Looks up each row's views once when the holder is created and keeps the view type it was
     * inflated for.
     */
    inner class ViewHolder(itemView: View, var viewType: Int) : RecyclerView.ViewHolder(itemView) {

        /**
         * These five fields are non-null, so they are read without null checks in the bind code.
         */
        var breakRight: ImageView = itemView.findViewById(R.id.break_right)
        var moduleName: AppTextView = itemView.findViewById(R.id.moduleName)
        var moduleImage: ImageView = itemView.findViewById(R.id.moduleImage)
        var moduleStatus: ImageView = itemView.findViewById(R.id.moduleStatus)
        var middleView: ConstraintLayout = itemView.findViewById(R.id.middleView)

        // Not present in every layout
        var breakLeft: ImageView? = itemView.findViewById(R.id.break_left)
        var userImage: CircleImageView? = itemView.findViewById(R.id.userImage)
        var pin: ImageView? = itemView.findViewById(R.id.pin)
        var moduleLessons: AppTextView? = itemView.findViewById(R.id.moduleLessons)
        var duration: AppTextView? = itemView.findViewById(R.id.duration)
    }
}
