/*
 * Renders a game's feed of events as a RecyclerView list, where each event's string type chooses
 * both the row layout and how the row is filled in. getItemViewType turns the event's type key
 * into a numeric id, onCreateViewHolder inflates one of several layouts for that id, and the
 * ViewHolder stores the id so onBindViewHolder can branch on it. Binding reads the event at the
 * position together with the adapter-wide game, which supplies titles, descriptions, rewards, the
 * game name and image for every row. Like and comment taps in each row go through the ViewHolder
 * to the optional OnClickEventOptions callbacks.
 */
package pt.talvenor.bravon.kit.ui.adapter.game

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.GameEvent
import pt.talvenor.bravon.core.kit.domain.entity.Trophy
import pt.talvenor.bravon.core.kit.domain.entity.WallEvent
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.LeadConditionKeys
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.utils.ActivityUtils
import pt.talvenor.tools.views.CircleImageView

/**
 * The single game passed here is shared by every row: binding reads its description, reward, name
 * and image, and passes it to the ActivityUtils title and ranking helpers, so all events in the
 * list are shown as belonging to this game.
 */
class GameEventListAdapter(context: Context?, list: ArrayList<GameEvent>, val game : Game,
                           mOnActionListAdapterListener: OnListTypeAdapterListener<GameEvent>,
                           val mOnClickEventOptions: OnClickEventOptions?) :
    RecyclerArrayAdapter<GameEvent, GameEventListAdapter.ViewHolder>(context, list, mOnActionListAdapterListener) {

    /**
     * Callbacks for the two per-row action buttons; each receives the event, its current adapter
     * position and the view that was tapped, and may be absent, in which case taps do nothing.
     */
    interface OnClickEventOptions {
        fun onClickLike(gameEvent: GameEvent, position : Int, view: View?)
        fun onClickComments(gameEvent: GameEvent, position : Int, view: View?)
    }

    /**
     * Maps the event's string type key to the numeric id that both onCreateViewHolder and
     * onBindViewHolder switch on. Any key not listed, including a null type, falls back to the
     * INFO id, so the generic layout and the info icon are used.
     */
    override fun getItemViewType(position: Int): Int {
        val type = getItem(position).type
        return  when(type) {
            GameEvent.TYPE.INFO.key -> GameEvent.TYPE.INFO.id
            GameEvent.TYPE.RAKING_POSITION.key -> GameEvent.TYPE.RAKING_POSITION.id
            GameEvent.TYPE.GAME_START.key -> GameEvent.TYPE.GAME_START.id
            GameEvent.TYPE.GOAL_80.key -> GameEvent.TYPE.GOAL_80.id
            GameEvent.TYPE.GOAL_90.key -> GameEvent.TYPE.GOAL_90.id
            GameEvent.TYPE.LEAD_CREATED.key -> GameEvent.TYPE.LEAD_CREATED.id
            // LEAD_ATTACH_OWNER has no id of its own: it shares the LEAD_CHANGED_OWNER id, so it
            // gets the same layout and icon, and its text also matches because the info text below
            // groups the two keys together.
            GameEvent.TYPE.LEAD_CHANGED_OWNER.key,
            GameEvent.TYPE.LEAD_ATTACH_OWNER.key -> GameEvent.TYPE.LEAD_CHANGED_OWNER.id
            GameEvent.TYPE.LEAD_NO_OWNER.key -> GameEvent.TYPE.LEAD_NO_OWNER.id
            GameEvent.TYPE.LEAD_CHANGED.key -> GameEvent.TYPE.LEAD_CHANGED.id
            GameEvent.TYPE.LEAD_WON.key -> GameEvent.TYPE.LEAD_WON.id
            GameEvent.TYPE.LEAD_LOST.key -> GameEvent.TYPE.LEAD_LOST.id
            GameEvent.TYPE.GOAL_100.key -> GameEvent.TYPE.GOAL_100.id
            GameEvent.TYPE.GAME_WIN.key -> GameEvent.TYPE.GAME_WIN.id
            GameEvent.TYPE.TROPHY.key -> GameEvent.TYPE.TROPHY.id
            else -> GameEvent.TYPE.INFO.id
        }
    }

    /**
     * Picks a layout per view type id. Several ids share the generic adapter_game_event_list_item
     * layout, while other ids use the game win, ranking position, crosselling or trophy layouts.
     * The ViewHolder only looks views up by id, so layouts that lack an optional view leave that
     * holder field null.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when(viewType) {
            GameEvent.TYPE.INFO.id ->
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_game_event_list_item, parent, false), viewType)
            GameEvent.TYPE.RAKING_POSITION.id ->
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_game_event_list_item_raking_position, parent, false), viewType)
            // GAME_START uses the game win layout, not a start layout of its own, so it has the
            // same views (subtitle, image) that GAME_WIN rows have.
            GameEvent.TYPE.GAME_START.id ->
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_game_event_list_item_game_win, parent, false), viewType)
            GameEvent.TYPE.GOAL_80.id ->
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_game_event_list_item, parent, false), viewType)
            GameEvent.TYPE.GOAL_90.id ->
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_game_event_list_item, parent, false), viewType)
            GameEvent.TYPE.GOAL_100.id ->
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_game_event_list_item, parent, false), viewType)
            // LEAD_CREATED and LEAD_CHANGED_OWNER both use the crosselling layout, which is what
            // the CROSSELLING block at the end of onBindViewHolder fills in.
            GameEvent.TYPE.LEAD_CREATED.id ->
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_crosselling_game_event_list_item, parent, false), viewType)
            GameEvent.TYPE.LEAD_CHANGED_OWNER.id ->
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_crosselling_game_event_list_item, parent, false), viewType)
            GameEvent.TYPE.LEAD_NO_OWNER.id ->
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_game_event_list_item, parent, false), viewType)
            GameEvent.TYPE.LEAD_CHANGED.id ->
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_game_event_list_item, parent, false), viewType)
            GameEvent.TYPE.LEAD_WON.id ->
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_game_event_list_item, parent, false), viewType)
            GameEvent.TYPE.LEAD_LOST.id ->
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_game_event_list_item, parent, false), viewType)
            GameEvent.TYPE.GAME_WIN.id ->
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_game_event_list_item_game_win, parent, false), viewType)
            GameEvent.TYPE.TROPHY.id ->
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_game_event_list_item_trophy, parent, false), viewType)
            else ->
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_game_event_list_item, parent, false), viewType)
        }
    }

    /**
     * Fills a row in several passes: icon by view type, then title, date and info text, then like
     * and comment counts, then the subtitle, game image, the up and down ranking users, and
     * finally the crosselling user block. Because holders are reused, each pass sets its views for
     * every row rather than only for matching types. Optional views are written through safe
     * calls, so a pass simply skips layouts that lack them.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)
        // The AQuery instance is bound to this row's item view so the later id(...).image(...)
        // calls load remote images into this row's views.
        val query = AQuery(context).recycle(holder.itemView)
        when(holder.viewType) {
            GameEvent.TYPE.INFO.id -> holder.gameEventIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_event_info, null))
            GameEvent.TYPE.RAKING_POSITION.id -> holder.gameEventIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_event_raking_position, null))
            GameEvent.TYPE.GAME_START.id -> holder.gameEventIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_event_game_started, null))
            GameEvent.TYPE.GOAL_80.id -> holder.gameEventIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_event_goal_80, null))
            GameEvent.TYPE.GOAL_90.id -> holder.gameEventIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_event_goal_90, null))
            GameEvent.TYPE.GOAL_100.id -> holder.gameEventIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_event_goal_100, null))
            GameEvent.TYPE.GAME_WIN.id -> holder.gameEventIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_event_game_win, null))
            GameEvent.TYPE.LEAD_CREATED.id -> holder.gameEventIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_create_lead, null))
            GameEvent.TYPE.LEAD_CHANGED_OWNER.id -> holder.gameEventIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_change_owner, null))
            GameEvent.TYPE.LEAD_NO_OWNER.id -> holder.gameEventIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_create_lead, null))
            // LEAD_CHANGED chooses its icon from the event's leadCondition, and only three keys
            // are matched: Leads, NeedDiscovered and Proposal.
            GameEvent.TYPE.LEAD_CHANGED.id -> {
                if (getItem(position).leadCondition == LeadConditionKeys.Leads.key)
                    holder.gameEventIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_lead_condition_lead, null))
                else if (getItem(position).leadCondition == LeadConditionKeys.NeedDiscovered.key)
                    holder.gameEventIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_lead_condition_need_discovered, null))
                else if (getItem(position).leadCondition == LeadConditionKeys.Proposal.key)
                    holder.gameEventIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_lead_condition_proposal, null))
            }
            GameEvent.TYPE.LEAD_LOST.id -> holder.gameEventIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_stauts_lost_icon_c, null))
            GameEvent.TYPE.LEAD_WON.id -> holder.gameEventIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_lead_won, null))
            // Trophy rows choose the icon by the trophy's type; a missing trophy or type is
            // compared as an empty string.
            WallEvent.TYPE.TROPHY.id -> {
                if (Trophy.TYPE.SCORES.equal(getItem(position).trophy?.type ?: ""))
                    holder.gameEventIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_trophy_scores, null))
                else if (Trophy.TYPE.POINTS.equal(getItem(position).trophy?.type ?: ""))
                    holder.gameEventIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_trophy_points, null))
                else if (Trophy.TYPE.WINNER.equal(getItem(position).trophy?.type ?: ""))
                    holder.gameEventIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_trophy_winner, null))
                else if (Trophy.TYPE.STIMULUS.equal(getItem(position).trophy?.type ?: ""))
                    holder.gameEventIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_trophy_stimulus, null))
                else if (Trophy.TYPE.TOP_PLAYER.equal(getItem(position).trophy?.type ?: ""))
                    holder.gameEventIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_trophy_top_player, null))
            }
            else -> holder.gameEventIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_event_info, null))
        }
        // The title and date are set for every view type, which is why these views are lateinit
        // and have to exist in every layout.
        holder.gameEventTitle.text = ActivityUtils.getTitleAsString(context, game, getItem(position))
        holder.gameEventDate.text = Utils.formatDate(getItem(position).date)
        // The info text switches on the raw string type key, not on the view type id, so
        // LEAD_ATTACH_OWNER can be listed next to LEAD_CHANGED_OWNER here. For INFO, GAME_START
        // and the GOAL types, the event's own info text wins when it is present, and a built text
        // is only a fallback.
        holder.gameEventInfo?.text = when(getItem(position).type) {
            GameEvent.TYPE.INFO.key -> getItem(position).info ?: ""
            // GAME_START falls back from the event's info to the game description, then to an
            // empty string.
            GameEvent.TYPE.GAME_START.key -> getItem(position).info ?: game.description ?: ""
            // The goal texts are formatted with the first user's username (empty if absent) and
            // the game's ranking text. For example, a GOAL_80 event with no info and user1 named
            // "ana" gets game_obj_80_desc filled with "ana" and that ranking.
            GameEvent.TYPE.GOAL_80.key -> getItem(position).info ?: getString(R.string.game_obj_80_desc, getItem(position).user1?.username ?: "", ActivityUtils.getRankingAsString(context, game))
            GameEvent.TYPE.GOAL_90.key -> getItem(position).info ?: getString(R.string.game_obj_90_desc, getItem(position).user1?.username ?: "", ActivityUtils.getRankingAsString(context, game))
            GameEvent.TYPE.GOAL_100.key -> getItem(position).info ?: getString(R.string.game_obj_100_desc, getItem(position).user1?.username ?: "", ActivityUtils.getRankingAsString(context, game))
            GameEvent.TYPE.GAME_WIN.key -> game.reward ?: ""
            GameEvent.TYPE.LEAD_CREATED.key -> {
                // With no second user the plain creation text is used. Otherwise the owner variant
                // also names user2. A missing username in either slot shows the unknown_user
                // string.
                if(getItem(position).user2 == null)
                    getString(R.string.lead_created_description, getItem(position).user1?.username ?: getString(R.string.unknown_user))
                else
                    getString(R.string.lead_created_with_owner_description, getItem(position).user1?.username ?: getString(R.string.unknown_user), getItem(position).user2?.username ?: getString(R.string.unknown_user))
            }
            GameEvent.TYPE.LEAD_CHANGED_OWNER.key,
            GameEvent.TYPE.LEAD_ATTACH_OWNER.key -> getString(R.string.lead_changed_owner_description, getItem(position).user2?.username ?:"", getItem(position).user1?.username ?:"")
            GameEvent.TYPE.LEAD_NO_OWNER.key -> getString(R.string.lead_available_description)
            // The condition key becomes a readable name via getConditionName; a null condition is
            // passed as an empty string there and so reads as the proposal name.
            GameEvent.TYPE.LEAD_CHANGED.key-> getString(R.string.lead_changed_description, getConditionName(getItem(position).leadCondition ?: ""))
            GameEvent.TYPE.LEAD_WON.key -> getString(R.string.lead_won_description)
            GameEvent.TYPE.LEAD_LOST.key -> getString(R.string.lead_lost_description)
            // Only the SCORES, POINTS and WINNER trophy types build text here; any other trophy
            // type, or a missing trophy, gets an empty info line even though the icon pass above
            // knows more types.
            WallEvent.TYPE.TROPHY.key -> {
                when {
                    Trophy.TYPE.SCORES.equal(getItem(position).trophy?.type ?: "") -> {
                        val gameName = game.name ?: ""
                        val trophyValue = String.format("%s %s", getItem(position).trophy?.value, getItem(position).trophy?.unity)
                        val gameText = String.format("%s %s", getString(R.string.aproved_on), gameName)
                        val text = String.format("%s %s %s %s", getItem(position).user1?.username ?: "", getString(R.string.user_receives_scores_trophy), trophyValue, gameText)
                        // The two index pairs given to Utils.addBold cover the trophy value and
                        // the game name at the end of the text. Example: text "ana gets 5 pts on
                        // G1" (length 20) with trophyValue "5 pts" (5) and gameText "on G1" (5)
                        // gives 20-5-5-1=9 to 20-5-1=14, which is "5 pts", and 20-2=18 to 20,
                        // which is "G1". The -1 accounts for the single space that the format puts
                        // between the value and gameText.
                        Utils.addBold(text, text.length - gameText.length - trophyValue.length -1, text.length- gameText.length -1, text.length- gameName.length, text.length)
                    }
                    Trophy.TYPE.POINTS.equal(getItem(position).trophy?.type ?: "") -> {
                        val gameName = game.name ?: ""
                        val trophyValue = String.format("%s %s", getItem(position).trophy?.value, getItem(position).trophy?.unity)
                        val gameText = String.format("%s %s", getString(R.string.on_game), gameName)
                        val text = String.format("%s %s %s %s", getItem(position).user1?.username ?: "", getString(R.string.user_receives_points_trophy), trophyValue, gameText)
                        // Same index arithmetic as the SCORES case, with the on_game wording in
                        // front of the game name in place of aproved_on.
                        Utils.addBold(text, text.length - gameText.length - trophyValue.length -1, text.length- gameText.length -1, text.length- gameName.length, text.length)
                    }
                    Trophy.TYPE.WINNER.equal(getItem(position).trophy?.type ?: "") -> {
                        // Only the trailing game name is bold here. With a null name its length
                        // counts as 0, so the range from text.length to text.length is empty.
                        val gameNameLength = game.name?.length ?: 0
                        val text = String.format("%s %s %s", getItem(position).user1?.username ?: "", getString(R.string.user_receives_winner_trophy), game.name)
                        Utils.addBold(text, text.length - gameNameLength, text.length)
                    }
                    else -> ""
                }
            }
            else -> getItem(position).info ?: ""
        }
        // Counts are shown straight from the event with string templates, so a null count shows as
        // the text "null".
        holder.numberLikes.text = "${getItem(position).likes}"
        // The button reads "liked" and is disabled only when isLiked is true; false or null leave
        // it enabled with the "like" label, so a user cannot like the same event twice from this
        // row.
        holder.buttonLike.text = getString(if(getItem(position).isLiked == true) R.string.liked else R.string.like)
        holder.buttonLike.setEnabled(!(getItem(position).isLiked ?: false))
        holder.numberComments.text = "${getItem(position).comments}"

        // Only GAME_START, GAME_WIN and trophy rows get a subtitle. Every other type clears it,
        // which wipes out text left over from a reused holder.
        when(holder.viewType) {
            GameEvent.TYPE.GAME_START.id -> holder.gameEventSubTitle?.text = getString(R.string.new_game_started, getItem(position).game?.gameType?.name ?: "")
            GameEvent.TYPE.GAME_WIN.id -> holder.gameEventSubTitle?.text = getString(R.string.is_the_winner, getItem(position).user1?.username ?: "")
            WallEvent.TYPE.TROPHY.id -> {
                holder.gameEventSubTitle?.text = getString(R.string.user_wins_a_trophy, getItem(position).user1?.username ?: "")
            }
            else -> holder.gameEventSubTitle?.text = ""
        }

        // Only layouts with a gameEventImage view are affected. The game's medium image is loaded
        // when the game has an image object, and ic_no_game_image is used as the fallback drawable
        // or set directly when there is none.
        holder.gameEventImage?.let {
            if(game.image != null)
                query.id(it).image(game.image?.medium, true, true, 0, R.drawable.ic_no_game_image, null, -2, 1.0f)
            else
                it.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_no_game_image, null))
        }

        /** POSTION UP */
        holder.positionUpName?.text = getItem(position).user1?.username ?: ""
        // Ranking text for the first user comes from ActivityUtils. The name above and the mood
        // below likewise read user1, which stands for the user who moved up.
        holder.positionUpRaking?.text = ActivityUtils.getRanking1AsString(context, getItem(position))
        // The mood image is loaded from user1's "happy" image when present, with ic_mood_happy as
        // both the loading fallback and the direct replacement.
        if(holder.positionUpMood != null) {
            val happy = getItem(position).user1?.mood?.happy
            if(happy != null)
                query.id(holder.positionUpMood).image(happy, true, true, 0, R.drawable.ic_mood_happy, null, -2, 1.0f)
            else
                holder.positionUpMood?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_mood_happy, null))
        }

        /** POSTION DOWN */
        holder.positionDownName?.text = getItem(position).user2?.username ?: ""
        // The down side mirrors the up side but reads user2, with ic_mood_unhappy as the fallback.
        holder.positionDownRaking?.text = ActivityUtils.getRanking2AsString(context, getItem(position))
        if(holder.positionDownMood != null) {
            val happy = getItem(position).user2?.mood?.happy
            // This branch also reads the user's "happy" mood image; only the fallback drawable
            // differs from the up side.
            if(happy != null)
                query.id(holder.positionDownMood).image(happy, true, true, 0, R.drawable.ic_mood_unhappy, null, -2, 1.0f)
            else
                holder.positionDownMood?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_mood_unhappy, null))
        }

        /** CROSSELLING */
        if(getItemViewType(position) == GameEvent.TYPE.LEAD_CREATED.id || getItemViewType(position) == GameEvent.TYPE.LEAD_CHANGED_OWNER.id) {
            // isNullOrEmpty covers a missing user, image or thumb as well as an empty URL, and all
            // of these show ic_no_user_image with no load attempted.
            if (getItem(position).user1?.image?.thumb.isNullOrEmpty())
                holder.userImage?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_no_user_image, null))
            else
                query.id(holder.userImage).image(getItem(position).user1?.image?.thumb, true, true, 0, R.drawable.ic_no_user_image, null, -2)

            // Name and job position come from user1. A missing name shows unknown_user and a
            // missing position shows an empty line.
            holder.username?.text = getItem(position).user1?.username ?: getString(R.string.unknown_user)
            holder.userPosition?.text = getItem(position).user1?.position ?: ""
        }
    }

    /**
     * Turns a lead condition key into display text. Only Leads and NeedDiscovered are matched
     * explicitly, and every other value, including an empty string, yields the proposal label.
     */
    private fun getConditionName(condition: String) =
        if (condition == LeadConditionKeys.Leads.key) getString(R.string.leads)
        else if (condition == LeadConditionKeys.NeedDiscovered.key) getString(R.string.needs_discovered)
        else getString(R.string.proposal)

    /**
     * Holds the row's view references and the view type it was created for, and acts as the click
     * listener for the like and comments buttons. Being an inner class, it can reach the adapter's
     * getItem and mOnClickEventOptions.
     */
    inner class ViewHolder(itemView: View, var viewType: Int) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        // The lateinit views are used unconditionally when binding, so every layout inflated by
        // onCreateViewHolder must contain these ids.
        lateinit var gameEventIcon: CircleImageView
        lateinit var gameEventTitle: AppTextView
        lateinit var gameEventDate: AppTextView
        // Nullable views exist only in some layouts; findViewById returns null where the id is
        // absent, and binding skips them through safe calls.
        var gameEventSubTitle: AppTextView? = null
        var gameEventInfo: AppTextView? = null
        var gameEventImage: ImageView? = null

        /* Position UP */
        var positionUpMood: CircleImageView? = null
        var positionUpName: AppTextView? = null
        var positionUpRaking: AppTextView? = null

        /* Position DOWN */
        var positionDownMood: CircleImageView? = null
        var positionDownName: AppTextView? = null
        var positionDownRaking: AppTextView? = null

        /* CROSSELLING */
        var userImage: CircleImageView? = null
        var username: AppTextView? = null
        var userPosition: AppTextView? = null

        /* Options */
        lateinit var numberLikes: AppTextView
        lateinit var buttonLike: AppTextView
        lateinit var numberComments: AppTextView

        // All lookups run once per holder, when the layout is inflated, so binding never searches
        // the view tree again.
        init {
            this.gameEventIcon = itemView.findViewById(R.id.gameEventIcon)
            this.gameEventTitle = itemView.findViewById(R.id.gameEventTitle)
            this.gameEventDate = itemView.findViewById(R.id.gameEventDate)
            this.numberLikes = itemView.findViewById(R.id.numberLikes)
            this.buttonLike = itemView.findViewById(R.id.buttonLike)
            this.numberComments = itemView.findViewById(R.id.numberComments)

            // Both buttons share this holder as their listener, and onClick tells them apart by
            // view id. That means every layout needs both a buttonLike and a buttonComments view.
            itemView.findViewById<View>(R.id.buttonLike).setOnClickListener(this)
            itemView.findViewById<View>(R.id.buttonComments).setOnClickListener(this)

            this.gameEventSubTitle = itemView.findViewById(R.id.gameEventSubTitle)
            this.gameEventInfo = itemView.findViewById(R.id.gameEventInfo)
            this.gameEventImage = itemView.findViewById(R.id.gameEventImage)

            this.positionUpMood = itemView.findViewById(R.id.positionUpMood)
            this.positionUpName = itemView.findViewById(R.id.positionUpName)
            this.positionUpRaking = itemView.findViewById(R.id.positionUpRaking)

            this.positionDownMood = itemView.findViewById(R.id.positionDownMood)
            this.positionDownName = itemView.findViewById(R.id.positionDownName)
            this.positionDownRaking = itemView.findViewById(R.id.positionDownRaking)

            this.userImage = itemView.findViewById(R.id.userImage)
            this.username = itemView.findViewById(R.id.username)
            this.userPosition = itemView.findViewById(R.id.userPosition)
        }

        // Forwards taps to the matching callback with the event at the holder's current adapter
        // position, not the position it was bound at, so the callback gets the right item after
        // the list changes.
        override fun onClick(v: View?) {
            // A holder that has been removed, or is waiting for a layout pass, reports
            // NO_POSITION; returning here avoids calling getItem with -1.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            when(v?.id) {
                R.id.buttonLike -> mOnClickEventOptions?.onClickLike(getItem(adapterPosition), adapterPosition, v)
                R.id.buttonComments -> mOnClickEventOptions?.onClickComments(getItem(adapterPosition), adapterPosition, v)
            }
        }
    }
}
