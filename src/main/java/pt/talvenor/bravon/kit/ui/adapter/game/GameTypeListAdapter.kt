/*
 * Binds GameType items to rows showing an icon, the type's name and a subheader, with the view
 * holder caching the three views. onBindViewHolder builds the subheader from the item: Profiling
 * types show a completion figure from progress, and all other types show a count of games followed
 * by a singular or plural word. getGameTypeDrawable maps the type key to the row's icon.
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

class GameTypeListAdapter(context: Context?,
                          list: ArrayList<GameType>,
                          mOnActionListAdapterListener: OnListTypeAdapterListener<GameType>?) : RecyclerArrayAdapter<GameType, GameTypeListAdapter.ViewHolder>(context, list, mOnActionListAdapterListener) {

    /*
     * Implemented methods
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_game_type_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)
        // The icon is resolved again on every bind, since holders are reused across positions.
        holder.imageGameType.setImageDrawable(getGameTypeDrawable(position))

        // Profiling rows put progress, with null read as 0, into the profile_completion string.
        // Other rows show the games count, with null read as 0, followed by a word from the nested
        // condition: a count above 1 gives games, 0 gives games, and any other non-zero value
        // gives game. So 3 yields "3 " plus games, 1 yields "1 " plus game, and null yields "0 "
        // plus games.
        val gamesSubHeader: String = if (getItem(position).type == GameType.TYPE.Profiling.key) {
            getString(R.string.profile_completion, getItem(position).progress ?: 0)
        } else
            (getItem(position).games ?: 0).toString() + " " +
                    getString((if ((getItem(position).games ?: 0) > 1) R.string.games else (if ((getItem(position).games ?: 0) != 0) R.string.game else R.string.games)))

        holder.numGames.text = gamesSubHeader
        holder.titleGameType.text = getItem(position).name
    }

    /**
     * inner class for the View holder
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views
         */
        var imageGameType: AppCompatImageView = itemView.findViewById(R.id.imageGameType)
        var titleGameType: AppTextView = itemView.findViewById(R.id.titleGameType)
        var numGames: AppTextView = itemView.findViewById(R.id.numGames)

    }

    /**
     * Checks the type against each TYPE key in order and returns the icon of the first match. An
     * unmatched or null type gets ic_scoring, which is also the Productivity icon, so those rows
     * look the same as Productivity rows.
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
