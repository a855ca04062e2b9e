/*
 * Shows a vertical list of game groups. Each row gets an image picked by the group's game type,
 * the type's name, and a nested vertical list of that group's games, which is rebuilt on every
 * bind. Clicks on a game or on its score in the nested list are passed to the one listener given
 * to the constructor, along with the game, its position and the clicked view. updateGame puts an
 * edited game into the first group of the same type, then hands that group back to the base
 * adapter through setItem.
 */
package pt.talvenor.bravon.kit.ui.adapter.game

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.GameType
import pt.talvenor.bravon.core.kit.domain.entity.GameTypeGrouped
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.domain.entity.JourneyGameGroupListItem
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView

class GamesGropedByTypeListAdapter(
    context: Context?,
    list: ArrayList<JourneyGameGroupListItem>,
    private val mListener: OnClickGameGroupedItemListener?
) :
    RecyclerArrayAdapter<JourneyGameGroupListItem, GamesGropedByTypeListAdapter.ViewHolder>(
        context,
        list
    ) {

    /**
     * Every position reports the GAMES type id, so onCreateViewHolder always receives that id as
     * viewType.
     */
    override fun getItemViewType(position: Int) = JourneyGameGroupListItem.TYPE.GAMES.id

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_games_grouped_by_type_list_item, parent, false),
            viewType
        )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)

        // A null type or one with no branch here clears the image view, so a recycled
        // holder does not keep the drawable from its previous binding.
        when (getItem(position).gamesGroup?.gameType?.type) {
            GameType.TYPE.Productivity.key -> holder.gameTypeImage?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_game_scoring_background,
                    null
                )
            )
            GameType.TYPE.Crosselling.key -> holder.gameTypeImage?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_game_cross_selling_background,
                    null
                )
            )
            GameType.TYPE.Profiling.key -> holder.gameTypeImage?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_game_profiling_background,
                    null
                )
            )
            GameType.TYPE.Candidates.key -> holder.gameTypeImage?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_game_candidates_background,
                    null
                )
            )
            GameType.TYPE.ELearning.key -> holder.gameTypeImage?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_game_elearning_background,
                    null
                )
            )
            else -> holder.gameTypeImage?.setImageDrawable(null)
        }

        // A group or type with no name sets null text instead of keeping the text from the
        // holder's previous binding.
        holder.titleGameType?.text = getItem(position).gamesGroup?.gameType?.name

        // Each bind creates a new layout manager and a new GameListAdapter, so a recycled row's
        // nested list never shows the previous group's games. A group whose games are null gets an
        // empty list.
        holder.gameList?.setHasFixedSize(true)
        holder.gameList?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        holder.gameList?.adapter = GameListAdapter(
            context,
            getItem(position).gamesGroup?.games ?: arrayListOf(),
            object : OnListTypeAdapterListener<Game> {
                override fun onItemClick(view: View, position: Int, item: Game) {
                    // This position is the game's index inside the nested list, not this adapter's
                    // row position, because it hides the outer parameter.
                    mListener?.onClickGame(item, position, view)
                }

                // Long clicks and scroll events from the nested list are ignored here.
                override fun onItemLongClick(view: View, position: Int, item: Game) {}

                override fun onScroll(view: View, position: Int) {}

                override fun onScrollEnd(view: View, position: Int, last: Game) {}
            },
            object : GameListAdapter.OnClickScoreListener {
                override fun onClickScore(game: Game, position: Int, view: View) {
                    mListener?.onClickScore(game, position, view)
                }
            }
        )
    }

    /**
     * Groups are matched on a non-null type, so a game whose type is null changes nothing. For
     * example, a Profiling game updates only the first Profiling group. indexOf relies on Game
     * equality, so a game not found in that group is not inserted, but the group is still passed
     * to setItem.
     */
    fun updateGame(game: Game) {
        list.firstOrNull {
            it.gamesGroup?.gameType?.type == game.gameType?.type && it.gamesGroup?.gameType?.type != null
        }?.also {
            val index = it.gamesGroup?.games?.indexOf(game) ?: -1
            if (index != -1) it.gamesGroup?.games?.set(index, game)

            val indexGroup = list.indexOf(it)
            if (indexGroup != -1) setItem(indexGroup, it)
        }
    }

    /**
     * Each view is looked up once per holder and may be null if the layout lacks that id, which is
     * why every use above goes through a safe call.
     */
    inner class ViewHolder(itemView: View, var viewType: Int) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        override fun onClick(v: View?) {}

        var gameTypeImage = itemView.findViewById<ImageView?>(R.id.gameTypeImage)
        var titleGameType = itemView.findViewById<AppTextView?>(R.id.titleGameType)
        var gameList = itemView.findViewById<RecyclerView?>(R.id.gameList)
    }

    /**
     * Both callbacks receive the game's position within its group's nested list, not the group's
     * row position.
     */
    interface OnClickGameGroupedItemListener {
        fun onClickGame(game: Game, position: Int, view: View)
        fun onClickScore(game: Game, position: Int, view: View)
    }
}
