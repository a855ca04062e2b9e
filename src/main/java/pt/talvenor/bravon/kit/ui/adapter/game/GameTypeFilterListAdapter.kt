/*
 * Binds GameType items to filter rows that show a per-type icon, the type's name and an unread
 * badge. For each row, onBindViewHolder first calls the superclass's initListeners and then fills
 * the views by position. getGameTypeDrawable maps the item's type key to the icon, and the badge's
 * text and visibility are set separately.
 */
package pt.talvenor.bravon.kit.ui.adapter.game

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.GameType
import pt.talvenor.bravon.core.kit.domain.entity.GameType.TYPE
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView

class GameTypeFilterListAdapter(context: Context?, list: ArrayList<GameType>, mOnActionListAdapterListener: OnListTypeAdapterListener<GameType>?): RecyclerArrayAdapter<GameType, GameTypeFilterListAdapter.ViewHolder>(context, list, mOnActionListAdapterListener) {

    /**
     * Implemented methods
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.adapter_game_type_filter_list_item, parent, false
        )
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)

        holder.imageGameType.setImageDrawable(getGameTypeDrawable(position))
        holder.titleGameType.text = getItem(position).name

        // A null badge clears the text instead of showing "null".
        holder.unreadNumber.text = if (getItem(position).badge != null) getItem(position).badge.toString() else null
        // The badge is shown only for counts above zero. Both null and 0 hide it, so a badge of 0
        // leaves the text "0" set on a view that is gone.
        holder.unreadNumber.visibility = if ((getItem(position).badge ?: 0) > 0) View.VISIBLE else View.GONE

    }

    /**
     *  inner class for the item views of the list
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views
         */
        var imageGameType: AppCompatImageView = itemView.findViewById(R.id.imageGameType)
        var titleGameType: AppTextView = itemView.findViewById(R.id.titleGameType)
        var unreadNumber: AppTextView = itemView.findViewById(R.id.unreadNumber)

    }

    /**
     * Compares the item's type with each TYPE key in turn and returns the icon of the first match.
     * Any other type, or a null one, falls back to ic_scoring, the same icon as Productivity. The
     * drawable is loaded from the adapter's context on every bind.
     */
    private fun getGameTypeDrawable(position: Int): Drawable? {
        val type = getItem(position).type

        when {
            type == TYPE.Productivity.key -> {
                return ContextCompat.getDrawable(context, R.drawable.ic_scoring)
            }
            type == TYPE.Candidates.key -> {
                return ContextCompat.getDrawable(context, R.drawable.ic_candidate_game)
            }
            type == TYPE.Profiling.key -> {
                return ContextCompat.getDrawable(context, R.drawable.ic_profile_game)
            }
            type == TYPE.Crosselling.key -> {
                return ContextCompat.getDrawable(context, R.drawable.ic_crosseling_game)
            }
            type == TYPE.ELearning.key -> {
                return ContextCompat.getDrawable(context, R.drawable.ic_elearning)
            }
            else -> return ContextCompat.getDrawable(context, R.drawable.ic_scoring)
        }
    }
}
