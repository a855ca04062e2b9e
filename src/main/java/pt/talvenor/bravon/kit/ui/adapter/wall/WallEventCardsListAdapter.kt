/*
 * Shows wall cards as a vertical list in which each row holds its own horizontal, snapping list of
 * that card's events. getItemViewType picks a dark or light row layout from the card's type, and
 * onCreateViewHolder inflates the matching layout. Each ViewHolder sets the card height and its
 * snap helper once, when it is created. onBindViewHolder then gives the row a new
 * WallEventListAdapter, which shares this adapter's user id, creator flag and click callback, and
 * attaches the pager indicator to the row's list.
 */
package pt.talvenor.bravon.kit.ui.adapter.wall

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pt.talvenor.bravon.core.kit.domain.entity.WallCard
import pt.talvenor.bravon.core.kit.domain.entity.WallEvent
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.tools.overflowindicator.OverflowPagerIndicator
import pt.talvenor.tools.overflowindicator.SimpleSnapHelper

class WallEventCardsListAdapter(
    context: Context?,
    private val height: Int,
    private val userMeId: String?,
    private val showUserCreator: Boolean,
    list: ArrayList<WallCard>,
    val mOnClickFeedNews: WallEventListAdapter.OnClickFeedNews?,
    mOnActionListAdapterListener: OnListTypeAdapterListener<WallCard>?
) :
    RecyclerArrayAdapter<WallCard, WallEventCardsListAdapter.ViewHolder>(context, list, mOnActionListAdapterListener) {

    /**
     * View type values returned by getItemViewType and matched in onCreateViewHolder.
     */
    companion object {
        private const val MODE_LIGHT = 0
        private const val MODE_DARK = 1
    }

    /**
     * A card type equal to any of the nine listed keys gives MODE_DARK (1), and every other type
     * gives MODE_LIGHT (0). For example, a PODCAST card gets the dark row.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return if (item.type == WallEvent.TYPE.GAME_START.key
            || item.type == WallEvent.TYPE.GAME_END.key
            || item.type == WallEvent.TYPE.MAGAZINE.key
            || item.type == WallEvent.TYPE.SURVEY.key
            || item.type == WallEvent.TYPE.EVENT.key
            || item.type == WallEvent.TYPE.SURVEY_QUESTION.key
            || item.type == WallEvent.TYPE.PODCAST.key
            || item.type == WallEvent.TYPE.VIDEO.key
            || item.type == WallEvent.TYPE.CALENDAR_EVENT.key
        ) MODE_DARK else MODE_LIGHT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WallEventCardsListAdapter.ViewHolder {
        val binding: WallEventCardsListAdapter.ViewHolder
        when (viewType) {
            MODE_LIGHT -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_wall_event_card_light_list_item, parent, false)
                binding = ViewHolder(v, viewType)
            }
            MODE_DARK -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_wall_event_card_dark_list_item, parent, false)
                binding = ViewHolder(v, viewType)
            }
            else -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_wall_event_card_light_list_item, parent, false)
                binding = ViewHolder(v, viewType)
            }
        }
        return binding
    }

    override fun onBindViewHolder(holder: WallEventCardsListAdapter.ViewHolder, position: Int) {

        // Base-class listener wiring runs first, before the row's inner list is rebuilt.
        super.initListeners(holder, position)

        // A new inner adapter is built on every bind. Null events become an empty list, so the row
        // shows no events instead of failing.
        val adapter = WallEventListAdapter(
            context,
            userMeId,
            showUserCreator,
            getItem(position).events ?: arrayListOf(),
            mOnClickFeedNews
        )

        holder.wallEventRecyclerView.setHasFixedSize(true)
        // A new layout manager is also set on every bind, so a recycled row starts at its first
        // event rather than keeping the scroll of the card it showed before.
        holder.wallEventRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        holder.wallEventRecyclerView.adapter = adapter

        // Called after the new adapter is set, so the indicator follows the inner list that this
        // position now shows.
        holder.wallEventRecyclerViewPagerIndicator.attachToRecyclerView(holder.wallEventRecyclerView)
    }

    /**
     * An inner class so that init can read the adapter's height. Views are looked up once for each
     * holder, not on each bind.
     */
    inner class ViewHolder(itemView: View, var viewType: Int) :
        RecyclerView.ViewHolder(itemView) {
        var wallEventCard: CardView = itemView.findViewById(R.id.wallEventCard)
        var wallEventRecyclerView: RecyclerView = itemView.findViewById(R.id.wallEventRecyclerView)
        var wallEventRecyclerViewPagerIndicator: OverflowPagerIndicator = itemView.findViewById(R.id.wallEventRecyclerViewPagerIndicator)

        init {
            // A height of 0 keeps the card's layout height
            if (height != 0) {
                // The cast needs the card's parent in both row layouts to be a ConstraintLayout;
                // any other parent throws ClassCastException.
                val params = wallEventCard.layoutParams as ConstraintLayout.LayoutParams
                params.height = height
                wallEventCard.layoutParams = params
            }

            // Created once per holder, while the adapter and layout manager are replaced on each
            // bind.
            val helper = SimpleSnapHelper(wallEventRecyclerViewPagerIndicator)
            helper.attachToRecyclerView(wallEventRecyclerView)
        }
    }

}
