/*
 * Shows a list of wall events in a RecyclerView, with one layout per event type. getItemViewType
 * turns each event's string type key into a numeric view type, and splits news into two types by
 * whether the feed has an image url. onCreateViewHolder inflates the layout for that view type.
 * onBindViewHolder then fills the icon, image, title, summary, description, action button and
 * dates, checking the type key again in each section. ViewHolder looks up the views, some of which
 * only some layouts contain, and sends clicks to the OnClickFeedNews host: surveys and events go
 * straight to onClickSurvey, and most other types go through onClickToRead with a
 * WallEventReadClickListener callback. Holders are recycled, so any bind step that skips a type
 * leaves whatever that view last showed.
 */
package pt.talvenor.bravon.kit.ui.adapter.wall

import android.content.Context
import android.os.Build
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import pt.talvenor.bravon.core.kit.domain.entity.Trophy
import pt.talvenor.bravon.core.kit.domain.entity.UserProgressByBlock
import pt.talvenor.bravon.core.kit.domain.entity.WallEvent
import pt.talvenor.bravon.core.kit.domain.entity.WallEvent.TYPE
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.tools.views.CircleImageView

/**
 * context and list go to RecyclerArrayAdapter. userMeId is compared with each event's target id to
 * decide whether the more-options view appears. showUserCreator decides whether the target user's
 * avatar is shown for the types that support it. mOnClickFeedNews may be null; every call on it in
 * this file goes through ?., so clicks then do nothing.
 */
class WallEventListAdapter(
    context: Context?,
    private val userMeId: String?,
    private val showUserCreator: Boolean,
    list: ArrayList<WallEvent>,
    val mOnClickFeedNews: OnClickFeedNews?
) : RecyclerArrayAdapter<WallEvent, WallEventListAdapter.ViewHolder>(context, list) {

    /**
     * This is the callback handed to onClickToRead. Here it is implemented by
     * WallEventReadClickListener, which opens the item only after the host calls onWallEventRead
     * with it.
     */
    interface OnWallEventReadListener {
        fun onWallEventRead(item: WallEvent)
    }

    /**
     * These are the host-side actions for wall rows. This adapter calls only onClickToRead,
     * onClickSurvey, onClickMoreOptions and onClickSeeMore directly. The rest are reached, if at
     * all, through the read callback.
     */
    interface OnClickFeedNews {
        fun onClickFeedNews(item: WallEvent)
        fun onClickGame(item: WallEvent)
        fun onClickSeeMore(item: WallEvent)
        fun onClickProfile(item: WallEvent)
        fun onClickChatGroup(item: WallEvent)
        fun onClickCalendarEvent(item: WallEvent)
        /**
         * Receives the tapped event together with a callback. The host must call that callback for
         * the second, type-specific step to happen.
         */
        fun onClickToRead(item: WallEvent, mOnWallEventReadListener: OnWallEventReadListener)
        fun onClickSurvey(item: WallEvent)
        fun onClickUser(item: WallEvent)
        fun onClickComment(item: WallEvent)
        /**
         * Receives the tapped more-options view as well as its event.
         */
        fun onClickMoreOptions(v: View?, item: WallEvent)
    }

    /**
     * Compares the event's type key with each TYPE key in order, and the first match gives the
     * view type. A null or unknown key falls through to CUSTOM.id and gets the generic layout. For
     * example, a NEWS event whose feed image url is null or empty returns NEWS.id + 100, not
     * NEWS.id.
     */
    override fun getItemViewType(position: Int): Int {
        return if (getItem(position).type == TYPE.INFO.key) TYPE.INFO.id
        else if (getItem(position).type == TYPE.RATING.key) TYPE.RATING.id
        else if (getItem(position).type == TYPE.LIKE.key) TYPE.LIKE.id
        else if (getItem(position).type == TYPE.COMMENT.key) TYPE.COMMENT.id
        else if (getItem(position).type == TYPE.GAME_START.key) TYPE.GAME_START.id
        else if (getItem(position).type == TYPE.GAME_END.key) TYPE.GAME_END.id
        else if (getItem(position).type == TYPE.TROPHY.key) TYPE.TROPHY.id
        else if (getItem(position).type == TYPE.NEWS.key) {
            // News without an image uses a separate (white) layout
            if (!getItem(position).feed?.image?.url.isNullOrEmpty()) TYPE.NEWS.id
            else TYPE.NEWS.id + 100
        } else if (getItem(position).type == TYPE.MAGAZINE.key) TYPE.MAGAZINE.id
        else if (getItem(position).type == TYPE.SURVEY.key) TYPE.SURVEY.id
        else if (getItem(position).type == TYPE.EVENT.key) TYPE.EVENT.id
        else if (getItem(position).type == TYPE.CUSTOM.key) TYPE.CUSTOM.id
        else if (getItem(position).type == TYPE.CHAT_JOINED.key) TYPE.CHAT_JOINED.id
        else if (getItem(position).type == TYPE.SURVEY_QUESTION.key) TYPE.SURVEY_QUESTION.id
        else if (getItem(position).type == TYPE.TIP.key) TYPE.TIP.id
        else if (getItem(position).type == TYPE.PROFILING.key) TYPE.PROFILING.id
        else if (getItem(position).type == TYPE.VIDEO.key) TYPE.VIDEO.id
        else if (getItem(position).type == TYPE.PODCAST.key) TYPE.PODCAST.id
        else if (getItem(position).type == TYPE.CALENDAR_EVENT.key) TYPE.CALENDAR_EVENT.id
        else TYPE.CUSTOM.id
    }

    /**
     * Each view type id inflates its own layout with attachToRoot false, because RecyclerView
     * attaches the row itself. The id is also stored in the holder. NEWS.id + 100 must stay
     * different from every other TYPE id, or the first matching branch of this when would serve
     * both types.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            TYPE.INFO.id -> {
                ViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.adapter_wall_notification_list_item_info, parent, false
                    ), viewType
                )
            }
            TYPE.RATING.id -> {
                ViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.adapter_wall_notification_list_item_rating, parent, false
                    ), viewType
                )
            }
            TYPE.LIKE.id -> {
                ViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.adapter_wall_notification_list_item_like, parent, false
                    ), viewType
                )
            }
            TYPE.COMMENT.id -> {
                ViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.adapter_wall_notification_list_item_comment, parent, false
                    ), viewType
                )
            }
            TYPE.GAME_START.id -> {
                ViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.adapter_wall_notification_list_item_game_start, parent, false
                    ), viewType
                )
            }
            TYPE.GAME_END.id -> {
                ViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.adapter_wall_notification_list_item_game_end, parent, false
                    ), viewType
                )
            }
            TYPE.TROPHY.id -> {
                ViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.adapter_wall_notification_list_item_trophy, parent, false
                    ), viewType
                )
            }
            // Used for news whose feed image url is non-empty.
            TYPE.NEWS.id -> {
                ViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.adapter_wall_notification_list_item_feed_news, parent, false
                    ), viewType
                )
            }
            // Used for news whose feed image url is null or empty, as chosen in getItemViewType.
            TYPE.NEWS.id + 100 -> {
                ViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.adapter_wall_notification_list_item_feed_news_white, parent, false
                    ), viewType
                )
            }
            TYPE.MAGAZINE.id -> {
                ViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.adapter_wall_notification_list_item_magazine, parent, false
                    ), viewType
                )
            }
            TYPE.SURVEY.id -> {
                ViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.adapter_wall_notification_list_item_survey, parent, false
                    ), viewType
                )
            }
            TYPE.EVENT.id -> {
                ViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.adapter_wall_notification_list_item_survey_event, parent, false
                    ), viewType
                )
            }
            // CUSTOM and the else branch inflate the same generic layout, and getItemViewType
            // already maps unknown keys to CUSTOM.id.
            TYPE.CUSTOM.id -> {
                ViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.adapter_wall_notification_list_item, parent, false
                    ), viewType
                )

            }
            TYPE.CHAT_JOINED.id -> {
                ViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.adapter_wall_notification_list_item_chat_join, parent, false
                    ), viewType
                )
            }
            // SURVEY_QUESTION uses the highlight layout, not one of the notification layouts.
            TYPE.SURVEY_QUESTION.id -> {
                ViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.adapter_wall_event_highlight_list_item, parent, false
                    ), viewType
                )
            }
            TYPE.TIP.id -> {
                ViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.adapter_wall_notification_list_item_tip, parent, false
                    ), viewType
                )
            }
            TYPE.PROFILING.id -> {
                ViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.adapter_wall_notification_list_item_profile, parent, false
                    ), viewType
                )
            }
            TYPE.VIDEO.id -> {
                ViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.adapter_wall_notification_list_item_video, parent, false
                    ), viewType
                )
            }
            TYPE.PODCAST.id -> {
                ViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.adapter_wall_notification_list_item_podcast, parent, false
                    ), viewType
                )
            }
            TYPE.CALENDAR_EVENT.id -> {
                ViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.adapter_wall_notification_list_item_calendar, parent, false
                    ), viewType
                )
            }
            else -> {
                // Any view type id not matched above also gets the generic layout.
                ViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.adapter_wall_notification_list_item, parent, false
                    ), viewType
                )
            }
        }
    }

    /**
     * Fills one recycled row in fixed sections: icon, image, title, summary, description, action
     * button, enabled state, read-more button and event date. Each section checks the type key
     * again. Types a section does not handle keep the recycled view's previous value, so a new
     * type must be added to every section that should reset it.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The base class sets up its listeners before any view is filled.
        super.initListeners(holder, position)
        // One AQuery is tied to this row's itemView and is reused by every setImageView call
        // during this bind.
        val aQuery = AQuery(context).recycle(holder.itemView)
        // The date is set for every type, since wallEventDate is a non-null field that each
        // inflated layout has to provide.
        holder.wallEventDate.text = Utils.formatDate(getItem(position).date)
        Log.e("WALL", "onBindViewHolder($position) => userMe= $userMeId | target= ${getItem(position).target?._id}")
        // Kotlin == on nullable Strings treats two nulls as equal. So a null userMeId together
        // with a missing target, or a missing target id, also makes the more-options view visible.
        if (userMeId == getItem(position).target?._id) {
            holder.wallMoreOptions.visibility = View.VISIBLE
        } else {
            holder.wallMoreOptions.visibility = View.GONE
        }
        // SECTION Icon
        if (getItem(position).type == TYPE.INFO.key) {
            // INFO, RATING, LIKE, COMMENT, GAME_END, EVENT, CHAT_JOINED and TIP all follow this
            // pattern. The target's thumbnail is shown only when showUserCreator is set. A missing
            // thumb passes "" with ic_no_user_image as the drawable resource.
            if (showUserCreator) {
                holder.wallEventIcon?.visibility = View.VISIBLE
                setImageView(
                    aQuery,
                    holder.wallEventIcon,
                    getItem(position).target?.image?.thumb ?: "",
                    R.drawable.ic_no_user_image
                )
            } else {
                holder.wallEventIcon?.visibility = View.GONE
            }
        } else if (getItem(position).type == TYPE.RATING.key) {
            if (showUserCreator) {
                holder.wallEventIcon?.visibility = View.VISIBLE
                setImageView(
                    aQuery,
                    holder.wallEventIcon,
                    getItem(position).target?.image?.thumb ?: "",
                    R.drawable.ic_no_user_image
                )
            } else {
                holder.wallEventIcon?.visibility = View.GONE
            }
        } else if (getItem(position).type == TYPE.LIKE.key) {
            if (showUserCreator) {
                holder.wallEventIcon?.visibility = View.VISIBLE
                setImageView(
                    aQuery,
                    holder.wallEventIcon,
                    getItem(position).target?.image?.thumb ?: "",
                    R.drawable.ic_no_user_image
                )
            } else {
                holder.wallEventIcon?.visibility = View.GONE
            }
        } else if (getItem(position).type == TYPE.COMMENT.key) {
            if (showUserCreator) {
                holder.wallEventIcon?.visibility = View.VISIBLE
                setImageView(
                    aQuery,
                    holder.wallEventIcon,
                    getItem(position).target?.image?.thumb ?: "",
                    R.drawable.ic_no_user_image
                )
            } else {
                holder.wallEventIcon?.visibility = View.GONE
            }
        } else if (getItem(position).type == TYPE.GAME_START.key) {
            // GAME_START hides the icon whatever showUserCreator is.
            holder.wallEventIcon?.visibility = View.GONE
        } else if (getItem(position).type == TYPE.GAME_END.key) {
            if (showUserCreator) {
                holder.wallEventIcon?.visibility = View.VISIBLE
                setImageView(
                    aQuery,
                    holder.wallEventIcon,
                    getItem(position).target?.image?.thumb ?: "",
                    R.drawable.ic_no_user_image
                )
            } else {
                holder.wallEventIcon?.visibility = View.GONE
            }
        } else if (getItem(position).type == TYPE.TROPHY.key) {
            // Unlike the other avatar types, TROPHY also hides the icon when the event has no
            // target at all.
            if (getItem(position).target != null && showUserCreator) {
                holder.wallEventIcon?.visibility = View.VISIBLE
                setImageView(
                    aQuery,
                    holder.wallEventIcon,
                    getItem(position).target?.image?.thumb ?: "",
                    R.drawable.ic_no_user_image
                )
            } else {
                holder.wallEventIcon?.visibility = View.GONE
            }
        } else if (getItem(position).type == TYPE.NEWS.key) {
            // NEWS, MAGAZINE, SURVEY, SURVEY_QUESTION, PROFILING, CUSTOM, VIDEO, PODCAST and
            // CALENDAR_EVENT always hide the icon.
            holder.wallEventIcon?.visibility = View.GONE
        } else if (getItem(position).type == TYPE.MAGAZINE.key) {
            holder.wallEventIcon?.visibility = View.GONE
        } else if (getItem(position).type == TYPE.SURVEY.key) {
            holder.wallEventIcon?.visibility = View.GONE
        } else if (getItem(position).type == TYPE.SURVEY_QUESTION.key) {
            holder.wallEventIcon?.visibility = View.GONE
        } else if (getItem(position).type == TYPE.EVENT.key) {
            if (showUserCreator) {
                holder.wallEventIcon?.visibility = View.VISIBLE
                setImageView(
                    aQuery,
                    holder.wallEventIcon,
                    getItem(position).target?.image?.thumb ?: "",
                    R.drawable.ic_no_user_image
                )
            } else {
                holder.wallEventIcon?.visibility = View.GONE
            }
        } else if (getItem(position).type == TYPE.CHAT_JOINED.key) {
            if (showUserCreator) {
                holder.wallEventIcon?.visibility = View.VISIBLE
                setImageView(
                    aQuery,
                    holder.wallEventIcon,
                    getItem(position).target?.image?.thumb ?: "",
                    R.drawable.ic_no_user_image
                )
            } else {
                holder.wallEventIcon?.visibility = View.GONE
            }
        } else if (getItem(position).type == TYPE.TIP.key) {
            if (showUserCreator) {
                holder.wallEventIcon?.visibility = View.VISIBLE
                setImageView(
                    aQuery,
                    holder.wallEventIcon,
                    getItem(position).target?.image?.thumb ?: "",
                    R.drawable.ic_no_user_image
                )
            } else {
                holder.wallEventIcon?.visibility = View.GONE
            }
        } else if (getItem(position).type == TYPE.PROFILING.key) {
            holder.wallEventIcon?.visibility = View.GONE
        } else if (getItem(position).type == TYPE.CUSTOM.key) {
            holder.wallEventIcon?.visibility = View.GONE
        } else if (getItem(position).type == TYPE.VIDEO.key) {
            holder.wallEventIcon?.visibility = View.GONE
        } else if (getItem(position).type == TYPE.PODCAST.key) {
            holder.wallEventIcon?.visibility = View.GONE
        } else if (getItem(position).type == TYPE.CALENDAR_EVENT.key) {
            // A type key matching none of these branches leaves wallEventIcon visible or hidden,
            // as the recycled row had it.
            holder.wallEventIcon?.visibility = View.GONE
        }
        // !SECTION

        // SECTION Image
        if (getItem(position).type == TYPE.INFO.key) {
            // If the event has an image, its medium-size url is loaded with ic_news_background as
            // the drawable resource. An image with a null medium passes "". Without an image, that
            // drawable is set directly.
            if (getItem(position).image != null) {
                setImageView(aQuery, holder.wallEventImageIcon, getItem(position).image?.medium ?: "", R.mipmap.ic_news_background)
            } else {
                holder.wallEventImageIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.mipmap.ic_news_background, null))
            }
        } else if (getItem(position).type == TYPE.RATING.key) {
            // RATING, LIKE and COMMENT set fixed drawables, fetched through ResourcesCompat with
            // no theme.
            holder.wallEventImageIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_wall_rating_icon, null))
        } else if (getItem(position).type == TYPE.LIKE.key) {
            holder.wallEventImageIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_wall_like_icon, null))
        } else if (getItem(position).type == TYPE.COMMENT.key) {
            holder.wallEventImageIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_wall_comment_icon, null))
        } else if (getItem(position).type == TYPE.GAME_START.key) {
            // GAME_START loads the game's medium image, with ic_no_game_image as the drawable
            // resource.
            setImageView(
                aQuery,
                holder.wallEventImageIcon,
                getItem(position).game?.image?.medium ?: "",
                R.drawable.ic_no_game_image
            )
        } else if (getItem(position).type == TYPE.GAME_END.key) {
            // Game end events keep the layout's image
        } else if (getItem(position).type == TYPE.TROPHY.key) {
            // A null trophy type is compared as an empty string. A type matching no branch clears
            // the image, so a recycled row shows no other trophy's icon.
            if (Trophy.TYPE.SCORES.equal(getItem(position).trophy?.type ?: "")) {
                holder.wallEventImageIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_trophy_scores, null))
            } else if (Trophy.TYPE.POINTS.equal(getItem(position).trophy?.type ?: "")) {
                holder.wallEventImageIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_trophy_points, null))
            } else if (Trophy.TYPE.WINNER.equal(getItem(position).trophy?.type ?: "")) {
                holder.wallEventImageIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_trophy_winner, null))
            } else if (Trophy.TYPE.STIMULUS.equal(getItem(position).trophy?.type ?: "")) {
                holder.wallEventImageIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_trophy_stimulus, null))
            } else if (Trophy.TYPE.TOP_PLAYER.equal(getItem(position).trophy?.type ?: "")) {
                holder.wallEventImageIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_trophy_top_player, null))
            } else if (Trophy.TYPE.CUSTOM.equal(getItem(position).trophy?.type ?: "")) {
                // Only the CUSTOM trophy loads an icon from a url, the trophyCustom icon, with
                // ic_custom_trophy as the drawable resource. The other known trophy types use
                // fixed drawables.
                setImageView(
                    aQuery,
                    holder.wallEventImageIcon,
                    getItem(position).trophy?.trophyCustom?.icon?.url ?: "",
                    R.mipmap.ic_custom_trophy
                )
            } else if (Trophy.TYPE.ELEARNING_1.equal(getItem(position).trophy?.type ?: "")) {
                holder.wallEventImageIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_trophy_newbie, null))
            } else if (Trophy.TYPE.ELEARNING_2.equal(getItem(position).trophy?.type ?: "")) {
                holder.wallEventImageIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_trophy_experienced, null))
            } else if (Trophy.TYPE.ELEARNING_3.equal(getItem(position).trophy?.type ?: "")) {
                holder.wallEventImageIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_trophy_talent, null))
            } else if (Trophy.TYPE.ELEARNING_4.equal(getItem(position).trophy?.type ?: "")) {
                holder.wallEventImageIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_trophy_mastermind, null))
            } else {
                holder.wallEventImageIcon?.setImageDrawable(null)
            }
        } else if (getItem(position).type == TYPE.NEWS.key) {
            // This checks feed.image, while getItemViewType checks feed.image.url. An image with
            // an empty url therefore reaches this call in the white layout, and whether anything
            // is drawn depends on that layout having wallEventBackground.
            if (getItem(position).feed?.image != null) {
                setImageView(aQuery, holder.wallEventBackground, getItem(position).feed?.image?.url ?: "", R.mipmap.ic_news_background)
            } else {
                holder.wallEventBackground?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.mipmap.ic_news_background, null))
            }
        } else if (getItem(position).type == TYPE.MAGAZINE.key) {
            // MAGAZINE, VIDEO, PODCAST and CALENDAR_EVENT draw the event image's full url into
            // wallEventBackground, not the icon view. CALENDAR_EVENT reuses the podcast background
            // as its drawable resource.
            setImageView(
                aQuery,
                holder.wallEventBackground,
                getItem(position).image?.url ?: "",
                R.mipmap.ic_magazine_background
            )
        } else if (getItem(position).type == TYPE.SURVEY.key) {
            // SURVEY and SURVEY_QUESTION share one survey icon, while EVENT has its own.
            holder.wallEventImageIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_wall_survey_icon, null))
        } else if (getItem(position).type == TYPE.SURVEY_QUESTION.key) {
            holder.wallEventImageIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_wall_survey_icon, null))
        } else if (getItem(position).type == TYPE.EVENT.key) {
            holder.wallEventImageIcon?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_wall_survey_event_icon,
                    null
                )
            )
        } else if (getItem(position).type == TYPE.CHAT_JOINED.key) {
            holder.wallEventImageIcon?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_wall_chat_group_icon,
                    null
                )
            )
        } else if (getItem(position).type == TYPE.TIP.key) {
            holder.wallEventImageIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_wall_tips_icon, null))
        } else if (getItem(position).type == TYPE.PROFILING.key) {
            holder.wallEventImageIcon?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_wall_profile_event_icon,
                    null
                )
            )
        } else if (getItem(position).type == TYPE.CUSTOM.key) {
            // CUSTOM loads the event's medium image into the icon view, with the comment icon as
            // the drawable resource.
            setImageView(aQuery, holder.wallEventImageIcon, getItem(position).image?.medium ?: "", R.drawable.ic_wall_comment_icon)
        } else if (getItem(position).type == TYPE.VIDEO.key) {
            setImageView(aQuery, holder.wallEventBackground, getItem(position).image?.url ?: "", R.mipmap.ic_video_background)
        } else if (getItem(position).type == TYPE.PODCAST.key) {
            setImageView(aQuery, holder.wallEventBackground, getItem(position).image?.url ?: "", R.mipmap.ic_podcast_background)
        } else if (getItem(position).type == TYPE.CALENDAR_EVENT.key) {
            setImageView(aQuery, holder.wallEventBackground, getItem(position).image?.url ?: "", R.mipmap.ic_podcast_background)
        }
        // !SECTION

        // SECTION Title
        holder.wallEventTitle.text = if (getItem(position).type == TYPE.INFO.key) {
            // INFO shows the event's own title, which may be null.
            getItem(position).title
        } else if (getItem(position).type == TYPE.RATING.key) {
            getString(R.string.wall_type_rating)
        } else if (getItem(position).type == TYPE.LIKE.key) {
            getString(R.string.wall_type_like)
        } else if (getItem(position).type == TYPE.COMMENT.key) {
            getString(R.string.wall_type_comment)
        } else if (getItem(position).type == TYPE.GAME_START.key) {
            // GAME_START shows the game name. GAME_END fills the congratulation title with the
            // target's full name, or "" when it is missing.
            getItem(position).game?.name
        } else if (getItem(position).type == TYPE.GAME_END.key) {
            getString(R.string.congrats_game_end_title, getItem(position).target?.fullName ?: "")
        } else if (getItem(position).type == TYPE.TROPHY.key) {
            // Known trophy types get fixed titles, except CUSTOM, which shows the custom trophy's
            // name. An unknown or null trophy type gives "".
            if (Trophy.TYPE.SCORES.equal(getItem(position).trophy?.type ?: "")) {
                getString(R.string.scores_trophy)
            } else if (Trophy.TYPE.POINTS.equal(getItem(position).trophy?.type ?: "")) {
                getString(R.string.points_trophy)
            } else if (Trophy.TYPE.WINNER.equal(getItem(position).trophy?.type ?: "")) {
                getString(R.string.winner_trophy)
            } else if (Trophy.TYPE.STIMULUS.equal(getItem(position).trophy?.type ?: "")) {
                getString(R.string.stimulus_trophy)
            } else if (Trophy.TYPE.TOP_PLAYER.equal(getItem(position).trophy?.type ?: "")) {
                getString(R.string.topplayer_trophy)
            } else if (Trophy.TYPE.CUSTOM.equal(getItem(position).trophy?.type ?: "")) {
                getItem(position).trophy?.trophyCustom?.name ?: ""
            } else if (Trophy.TYPE.ELEARNING_1.equal(getItem(position).trophy?.type ?: "")) {
                getString(R.string.e_learning_1_trophy)
            } else if (Trophy.TYPE.ELEARNING_2.equal(getItem(position).trophy?.type ?: "")) {
                getString(R.string.e_learning_2_trophy)
            } else if (Trophy.TYPE.ELEARNING_3.equal(getItem(position).trophy?.type ?: "")) {
                getString(R.string.e_learning_3_trophy)
            } else if (Trophy.TYPE.ELEARNING_4.equal(getItem(position).trophy?.type ?: "")) {
                getString(R.string.e_learning_4_trophy)
            } else {
                ""
            }
        } else if (getItem(position).type == TYPE.NEWS.key) {
            // NEWS takes its title from the feed, not from the event.
            getItem(position).feed?.title
        } else if (getItem(position).type == TYPE.MAGAZINE.key) {
            getItem(position).title
        } else if (getItem(position).type == TYPE.SURVEY.key) {
            // Survey-like types use the event title first, then the survey's title, then "".
            getItem(position).title ?: getItem(position).survey?.title ?: ""
        } else if (getItem(position).type == TYPE.SURVEY_QUESTION.key) {
            getItem(position).title ?: getItem(position).survey?.title ?: ""
        } else if (getItem(position).type == TYPE.EVENT.key) {
            getItem(position).title ?: getItem(position).survey?.title ?: ""
        } else if (getItem(position).type == TYPE.CHAT_JOINED.key) {
            // CHAT_JOINED, TIP and PROFILING use fixed title strings.
            getString(R.string.added_to_group_title)
        } else if (getItem(position).type == TYPE.TIP.key) {
            getString(R.string.new_tip)
        } else if (getItem(position).type == TYPE.PROFILING.key) {
            getString(R.string.wall_type_profile)
        } else if (getItem(position).type == TYPE.CUSTOM.key) {
            // CUSTOM, VIDEO, PODCAST and CALENDAR_EVENT show the event's own title.
            getItem(position).title
        } else if (getItem(position).type == TYPE.VIDEO.key) {
            getItem(position).title
        } else if (getItem(position).type == TYPE.PODCAST.key) {
            getItem(position).title
        } else if (getItem(position).type == TYPE.CALENDAR_EVENT.key) {
            getItem(position).title
        } else {
            ""
        }
        // !SECTION
        holder.wallEventSummary?.text = if (getItem(position).type == TYPE.INFO.key) {
            ""
        } else if (getItem(position).type == TYPE.RATING.key) {
            // The summary is written only when the layout has wallEventSummary. Types without a
            // summary get "", so a recycled row's old text is cleared.
            getString(R.string.rating_event_title)
        } else if (getItem(position).type == TYPE.LIKE.key) {
            getString(R.string.like_event_title)
        } else if (getItem(position).type == TYPE.COMMENT.key) {
            getString(R.string.comment_event_title)
        } else if (getItem(position).type == TYPE.GAME_START.key) {
            // The game type name, or "" when it is missing, fills the new-game-started string.
            getString(R.string.new_game_started, getItem(position).game?.gameType?.name ?: "")
        } else if (getItem(position).type == TYPE.GAME_END.key) {
            ""
        } else if (getItem(position).type == TYPE.TROPHY.key) {
            getString(R.string.trophy_event_title)
        } else if (getItem(position).type == TYPE.NEWS.key) {
            ""
        } else if (getItem(position).type == TYPE.MAGAZINE.key) {
            ""
        } else if (getItem(position).type == TYPE.SURVEY.key) {
            ""
        } else if (getItem(position).type == TYPE.SURVEY_QUESTION.key) {
            ""
        } else if (getItem(position).type == TYPE.EVENT.key) {
            // EVENT and CHAT_JOINED insert the target's full name, whereas CALENDAR_EVENT below
            // uses the target's username.
            getString(R.string.survey_event_creator, getItem(position).target?.fullName ?: "")
        } else if (getItem(position).type == TYPE.CHAT_JOINED.key) {
            getString(R.string.added_to_group_subtitle, getItem(position).target?.fullName ?: "")
        } else if (getItem(position).type == TYPE.TIP.key) {
            getString(R.string.tip_event_title)
        } else if (getItem(position).type == TYPE.PROFILING.key) {
            getString(R.string.wall_type_profile_subtitle)
        } else if (getItem(position).type == TYPE.CUSTOM.key) {
            ""
        } else if (getItem(position).type == TYPE.VIDEO.key) {
            ""
        } else if (getItem(position).type == TYPE.PODCAST.key) {
            ""
        } else if (getItem(position).type == TYPE.CALENDAR_EVENT.key) {
            getString(R.string.calendar_event_sub_title, getItem(position).target?.username ?: "")
        } else {
            ""
        }

        // INFO text is HTML. From API 24 it is parsed with FROM_HTML_MODE_COMPACT. Earlier
        // versions use the one-argument form, which is deprecated from API 24 on, hence the
        // suppressed warning. Null info parses as "".
        holder.wallEventDescription.text = if (getItem(position).type == TYPE.INFO.key) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(getItem(position).info ?: "", Html.FROM_HTML_MODE_COMPACT)
            } else {
                @Suppress("DEPRECATION")
                Html.fromHtml(getItem(position).info ?: "")
            }
        } else if (getItem(position).type == TYPE.RATING.key) {
            // RATING, LIKE and COMMENT put the target's full name, or "", into their sentences.
            getString(R.string.rating_event_wall, getItem(position).target?.fullName ?: "")
        } else if (getItem(position).type == TYPE.LIKE.key) {
            getString(R.string.like_event, getItem(position).target?.fullName ?: "")
        } else if (getItem(position).type == TYPE.COMMENT.key) {
            getString(R.string.comment_event, getItem(position).target?.fullName ?: "")
        } else if (getItem(position).type == TYPE.GAME_START.key) {
            // GAME_START shows the game's description, which may be null.
            getItem(position).game?.description
        } else if (getItem(position).type == TYPE.GAME_END.key) {
            // A non-empty reward selects the reward sentence with three arguments. Otherwise a
            // two-argument sentence with the target name and game name is used.
            if (!getItem(position).game?.reward.isNullOrEmpty()) {
                getString(
                    R.string.congrats_game_end_description_reward,
                    getItem(position).target?.fullName ?: "",
                    getItem(position).game?.name ?: "",
                    getItem(position).game?.reward ?: ""
                )
            } else {
                getString(
                    R.string.congrats_game_end_description,
                    getItem(position).target?.fullName ?: "",
                    getItem(position).game?.name ?: ""
                )
            }
        } else if (getItem(position).type == TYPE.TROPHY.key) {
            // SCORES builds "username label pts onGame". Here pts is "value unity" and onGame is
            // the approved-on label plus the game name. A null value or unity is printed by
            // String.format as the text null.
            if (Trophy.TYPE.SCORES.equal(getItem(position).trophy?.type ?: "")) {
                val game = getItem(position).trophy?.game?.name ?: ""
                val pts = String.format("%s %s", getItem(position).trophy?.value, getItem(position).trophy?.unity)
                val onGame = String.format("%s %s", getString(R.string.aproved_on), game)
                val text =
                    String.format(
                        "%s %s %s %s",
                        getItem(position).owner?.username ?: "",
                        getString(R.string.user_receives_scores_trophy),
                        pts,
                        onGame
                    )
                // The first index pair covers pts and the second covers the game name at the end.
                // For example, with "ana", label "L", pts "10 pts" and onGame "on X", text is 17
                // characters long. Then 17-4-6-1=6 to 17-4-1=12 covers "10 pts", and 17-1=16 to 17
                // covers "X".
                Utils.addBold(text, text.length - onGame.length - pts.length - 1, text.length - onGame.length - 1, text.length - game.length, text.length)
            } else if (Trophy.TYPE.POINTS.equal(getItem(position).trophy?.type ?: "")) {
                val game = getItem(position).trophy?.game?.name ?: ""
                val pts = String.format("%s %s", getItem(position).trophy?.value, getItem(position).trophy?.unity)
                val onGame = String.format("%s %s", getString(R.string.on_game), game)
                val text =
                    String.format(
                        "%s %s %s %s",
                        getItem(position).owner?.username ?: "",
                        getString(R.string.user_receives_points_trophy),
                        pts,
                        onGame
                    )
                // POINTS uses the same layout of text and the same index arithmetic as SCORES,
                // with the on-game label instead.
                Utils.addBold(text, text.length - onGame.length - pts.length - 1, text.length - onGame.length - 1, text.length - game.length, text.length)
            } else if (Trophy.TYPE.WINNER.equal(getItem(position).trophy?.type ?: "")) {
                // Here game holds the length of the game name, not the name itself. A null name
                // counts as 0 while String.format still writes null into the text.
                val game = getItem(position).trophy?.game?.name?.length ?: 0
                val text =
                    String.format(
                        "%s %s %s",
                        getItem(position).owner?.username ?: "",
                        getString(R.string.user_receives_winner_trophy),
                        getItem(position).trophy?.game?.name
                    )
                // The pair marks the last game-length characters. A game named "Quiz" gives
                // text.length-4 to text.length, and a null name gives an empty pair at the end.
                Utils.addBold(text, text.length - game, text.length)
            } else if (Trophy.TYPE.STIMULUS.equal(getItem(position).trophy?.type ?: "")) {
                // The text starts with the target's username, and the giver comes from the event's
                // owner. Both are nullable and are printed as null by String.format when missing.
                val owner = getItem(position).target?.username
                val giver = getItem(position).owner?.username
                val stimulus = getItem(position).trophy?.message ?: ""
                // A non-empty trophy message adds the "saying" clause as a fourth part. Otherwise
                // only the three name and label parts are joined.
                val text =
                    if (stimulus.isNotEmpty()) String.format(
                        "%s %s %s %s",
                        owner,
                        getString(R.string.admin_gives_stimulus_trophy),
                        giver,
                        getString(R.string.saying, stimulus)
                    )
                    else String.format("%s %s %s", owner, getString(R.string.admin_gives_stimulus_trophy), giver)
                // The index pair covers the leading target username. With a null username the text
                // starts with null but the pair is 0 to 0.
                Utils.addBold(text, 0, owner?.length ?: 0)
            } else if (Trophy.TYPE.TOP_PLAYER.equal(getItem(position).trophy?.type ?: "")) {
                // Missing names and message all default to "", so the index arithmetic below
                // always works on real strings.
                val owner = getItem(position).target?.username ?: ""
                val user = getItem(position).owner?.username ?: ""
                val winner = getItem(position).trophy?.message ?: ""
                if (winner.isNotEmpty()) {
                    val sentence = getString(R.string.sais, winner)
                    val text = String.format(
                        "%s\n%s %s",
                        getString(R.string.admin_gives_topplayer_trophy, user),
                        owner,
                        sentence
                    )
                    // The text is "A\nowner sentence". The pair runs from the owner's first
                    // character to the start of the sentence, so it includes the space after the
                    // owner. With A "X", owner "bo" and sentence "s", text has length 6, and
                    // 6-1-2-1=2 to 6-1=5 covers "bo ".
                    Utils.addBold(text, text.length - sentence.length - owner.length - 1, text.length - sentence.length)
                } else {
                    val sentence = getString(R.string.admin_gives_topplayer_trophy, user)
                    val text = String.format("%s\n%s", sentence, owner)
                    // Without a message the owner's name ends the text, so the pair is its last
                    // owner-length characters.
                    Utils.addBold(text, text.length - owner.length, text.length)
                }
            } else if (Trophy.TYPE.CUSTOM.equal(getItem(position).trophy?.type ?: "")) {
                // The CUSTOM trophy builds the same sentence and index pair as STIMULUS, using the
                // custom-trophy label.
                val owner = getItem(position).target?.username
                val giver = getItem(position).owner?.username
                val stimulus = getItem(position).trophy?.message ?: ""
                val text =
                    if (stimulus.isNotEmpty()) String.format(
                        "%s %s %s %s",
                        owner,
                        getString(R.string.admin_gives_custom_trophy),
                        giver,
                        getString(R.string.saying, stimulus)
                    )
                    else String.format("%s %s %s", owner, getString(R.string.admin_gives_custom_trophy), giver)
                Utils.addBold(text, 0, owner?.length ?: 0)
            } else if (Trophy.TYPE.ELEARNING_1.equal(getItem(position).trophy?.type ?: "")) {
                // The e-learning trophies show fixed messages with no index ranges.
                getString(R.string.e_learning_1_trophy_message)
            } else if (Trophy.TYPE.ELEARNING_2.equal(getItem(position).trophy?.type ?: "")) {
                getString(R.string.e_learning_2_trophy_message)
            } else if (Trophy.TYPE.ELEARNING_3.equal(getItem(position).trophy?.type ?: "")) {
                getString(R.string.e_learning_3_trophy_message)
            } else if (Trophy.TYPE.ELEARNING_4.equal(getItem(position).trophy?.type ?: "")) {
                getString(R.string.e_learning_4_trophy_message)
            } else {
                ""
            }
        } else if (getItem(position).type == TYPE.NEWS.key) {
            // The feed preview wins unless it is null or empty, in which case the feed content is
            // shown.
            if (!getItem(position).feed?.preview.isNullOrEmpty()) {
                getItem(position).feed?.preview
            } else {
                getItem(position).feed?.content
            }
        } else if (getItem(position).type == TYPE.MAGAZINE.key) {
            // MAGAZINE shows the event info directly. The three survey-like types fall back from
            // the event info to the survey description, then to "".
            getItem(position).info
        } else if (getItem(position).type == TYPE.SURVEY.key) {
            getItem(position).info ?: getItem(position).survey?.description ?: ""
        } else if (getItem(position).type == TYPE.SURVEY_QUESTION.key) {
            getItem(position).info ?: getItem(position).survey?.description ?: ""
        } else if (getItem(position).type == TYPE.EVENT.key) {
            getItem(position).info ?: getItem(position).survey?.description ?: ""
        } else if (getItem(position).type == TYPE.CHAT_JOINED.key) {
            // The chat group's name, or "", fills the added-to-group sentence.
            getString(R.string.added_to_a_chat_group, getItem(position).chatGroup?.name ?: "")
        } else if (getItem(position).type == TYPE.TIP.key) {
            // The tip amount goes in through a string template, so a null tip appears as the text
            // null. The coins label is the third argument.
            getString(R.string.tip_event, getItem(position).target?.fullName ?: "", "${getItem(position).tip}", getString(R.string.coins))
        } else if (getItem(position).type == TYPE.PROFILING.key) {
            // profileBlock is compared with each BLOCK's block value in order. A null or unmatched
            // block falls back to the info label, the same text as the INFO block.
            getString(
                R.string.wall_type_profile_description, when {
                    getItem(position).profileBlock == UserProgressByBlock.BLOCK.INFO.block -> getString(R.string.wall_type_profile_info)
                    getItem(position).profileBlock == UserProgressByBlock.BLOCK.COMPANY.block -> getString(R.string.wall_type_profile_company)
                    getItem(position).profileBlock == UserProgressByBlock.BLOCK.CAREER.block -> getString(R.string.wall_type_profile_career)
                    getItem(position).profileBlock == UserProgressByBlock.BLOCK.EXPERIENCE.block -> getString(R.string.wall_type_profile_experience)
                    getItem(position).profileBlock == UserProgressByBlock.BLOCK.HOBBIES.block -> getString(R.string.wall_type_profile_hobbies)
                    getItem(position).profileBlock == UserProgressByBlock.BLOCK.SOFT_SKILLS.block -> getString(R.string.wall_type_profile_softSkills)
                    getItem(position).profileBlock == UserProgressByBlock.BLOCK.HARD_SKILLS.block -> getString(R.string.wall_type_profile_hardSkills)
                    getItem(position).profileBlock == UserProgressByBlock.BLOCK.LANGUAGES.block -> getString(R.string.wall_type_profile_languages)
                    getItem(position).profileBlock == UserProgressByBlock.BLOCK.CONTACTS.block -> getString(R.string.wall_type_profile_contacts)
                    getItem(position).profileBlock == UserProgressByBlock.BLOCK.MOODS.block -> getString(R.string.wall_type_profile_moods)
                    getItem(position).profileBlock == UserProgressByBlock.BLOCK.MEDIA.block -> getString(R.string.wall_type_profile_media)
                    getItem(position).profileBlock == UserProgressByBlock.BLOCK.SOCIAL_MEDIA.block -> getString(R.string.wall_type_profile_socialMedia)
                    getItem(position).profileBlock == UserProgressByBlock.BLOCK.LEGAL_FINANCES.block -> getString(R.string.wall_type_profile_legalFinances)
                    else -> getString(R.string.wall_type_profile_info)
                }
            )
        } else if (getItem(position).type == TYPE.CUSTOM.key) {
            // CUSTOM, VIDEO, PODCAST and CALENDAR_EVENT show the event info, which may be null.
            getItem(position).info
        } else if (getItem(position).type == TYPE.VIDEO.key) {
            getItem(position).info
        } else if (getItem(position).type == TYPE.PODCAST.key) {
            getItem(position).info
        } else if (getItem(position).type == TYPE.CALENDAR_EVENT.key) {
            getItem(position).info
        } else {
            ""
        }

        // The action label depends on the type. For trophies and surveys it also depends on the
        // trophy type or the survey state.
        holder.wallEventActionButton.text = if (getItem(position).type == TYPE.INFO.key) {
            getString(R.string.read_more)
        } else if (getItem(position).type == TYPE.RATING.key) {
            getString(R.string.rate_back)
        } else if (getItem(position).type == TYPE.LIKE.key) {
            getString(R.string.make_comment)
        } else if (getItem(position).type == TYPE.COMMENT.key) {
            getString(R.string.make_comment)
        } else if (getItem(position).type == TYPE.GAME_START.key) {
            getString(R.string.go_to_challenge)
        } else if (getItem(position).type == TYPE.GAME_END.key) {
            getString(R.string.go_to_challenge)
        } else if (getItem(position).type == TYPE.TROPHY.key) {
            // SCORES, POINTS and WINNER point to the challenge, STIMULUS, TOP_PLAYER and CUSTOM
            // offer thanks, and the e-learning trophies point to the course. An unknown trophy
            // type gives an empty label.
            if (Trophy.TYPE.SCORES.equal(getItem(position).trophy?.type ?: "")) {
                getString(R.string.go_to_challenge)
            } else if (Trophy.TYPE.POINTS.equal(getItem(position).trophy?.type ?: "")) {
                getString(R.string.go_to_challenge)
            } else if (Trophy.TYPE.WINNER.equal(getItem(position).trophy?.type ?: "")) {
                getString(R.string.go_to_challenge)
            } else if (Trophy.TYPE.STIMULUS.equal(getItem(position).trophy?.type ?: "")) {
                getString(R.string.say_thanks)
            } else if (Trophy.TYPE.TOP_PLAYER.equal(getItem(position).trophy?.type ?: "")) {
                getString(R.string.say_thanks)
            } else if (Trophy.TYPE.CUSTOM.equal(getItem(position).trophy?.type ?: "")) {
                getString(R.string.say_thanks)
            } else if (Trophy.TYPE.ELEARNING_1.equal(getItem(position).trophy?.type ?: "")) {
                getString(R.string.go_to_course)
            } else if (Trophy.TYPE.ELEARNING_2.equal(getItem(position).trophy?.type ?: "")) {
                getString(R.string.go_to_course)
            } else if (Trophy.TYPE.ELEARNING_3.equal(getItem(position).trophy?.type ?: "")) {
                getString(R.string.go_to_course)
            } else if (Trophy.TYPE.ELEARNING_4.equal(getItem(position).trophy?.type ?: "")) {
                getString(R.string.go_to_course)
            } else {
                ""
            }
        } else if (getItem(position).type == TYPE.NEWS.key) {
            getString(R.string.read_more)
        } else if (getItem(position).type == TYPE.MAGAZINE.key) {
            getString(R.string.read_magazine)
        } else if (getItem(position).type == TYPE.SURVEY.key) {
            // A submitted survey shows answered, whatever its dates. Otherwise the end date
            // decides. A missing end date counts as 0, so the survey reads as finished whenever
            // Utils.getDateNow() is positive.
            if (getItem(position).surveyContext?.isSubmitted == true) {
                getString(R.string.survey_answered)
            } else {
                if ((getItem(position).surveyContext?.endDate ?: 0) < Utils.getDateNow()) {
                    getString(R.string.survey_event_finished)
                } else {
                    getString(R.string.answer_survey_now)
                }
            }
        } else if (getItem(position).type == TYPE.SURVEY_QUESTION.key) {
            // SURVEY_QUESTION follows the same order as SURVEY, with its own answer-questions
            // label.
            if (getItem(position).surveyContext?.isSubmitted == true) {
                getString(R.string.survey_answered)
            } else {
                if ((getItem(position).surveyContext?.endDate ?: 0) < Utils.getDateNow()) {
                    getString(R.string.survey_event_finished)
                } else {
                    getString(R.string.answer_questions)
                }
            }
        } else if (getItem(position).type == TYPE.EVENT.key) {
            // EVENT follows the same order, but with event-specific answered and answer-now
            // strings.
            if (getItem(position).surveyContext?.isSubmitted == true) {
                getString(R.string.survey_event_answered)
            } else {
                if ((getItem(position).surveyContext?.endDate ?: 0) < Utils.getDateNow()) {
                    getString(R.string.survey_event_finished)
                } else {
                    getString(R.string.answer_survey_event_now)
                }
            }
        } else if (getItem(position).type == TYPE.CHAT_JOINED.key) {
            getString(R.string.join_chat)
        } else if (getItem(position).type == TYPE.TIP.key) {
            getString(R.string.say_thanks)
        } else if (getItem(position).type == TYPE.PROFILING.key) {
            getString(R.string.lets_meet)
        } else if (getItem(position).type == TYPE.CUSTOM.key) {
            getString(R.string.read_more)
        } else if (getItem(position).type == TYPE.VIDEO.key) {
            getString(R.string.read_video)
        } else if (getItem(position).type == TYPE.PODCAST.key) {
            getString(R.string.read_podcast)
        } else if (getItem(position).type == TYPE.CALENDAR_EVENT.key) {
            getString(R.string.calendar_event_join)
        } else {
            // A key matching no type gets the read-more label here, while the title and
            // description fall back to "".
            getString(R.string.read_more)
        }

        // Only layouts with a ratingBar are touched. A missing rating writes 0f, so a recycled bar
        // does not keep an old value.
        holder.ratingBar?.rating = getItem(position).rating?.value ?: 0f
        // INVISIBLE hides the button but keeps its space in the layout, unlike GONE. INFO needs
        // the event url and NEWS needs the feed url for the button to show.
        holder.wallEventActionButton.visibility = if (getItem(position).type == TYPE.INFO.key && getItem(position).url.isNullOrEmpty()) {
            View.INVISIBLE
        } else if (getItem(position).type == TYPE.NEWS.key && getItem(position).feed?.url.isNullOrEmpty()) {
            View.INVISIBLE
        } else {
            View.VISIBLE
        }

        // Only SURVEY and EVENT can disable the button. SURVEY_QUESTION falls into the else branch
        // and stays enabled even when its label says answered or finished.
        if (getItem(position).type == TYPE.SURVEY.key || getItem(position).type == TYPE.EVENT.key) {
            // This uses >=, the opposite of the < test used for the label. So an end date equal to
            // now both reads as answerable and stays enabled, unless the survey was already
            // submitted.
            if ((getItem(position).surveyContext?.endDate ?: 0) >= Utils.getDateNow()) {
                if (getItem(position).surveyContext?.isSubmitted == true) {
                    holder.wallEventActionButton.isEnabled = false
                    holder.wallEventActionButton.alpha = 0.7f
                } else {
                    holder.wallEventActionButton.isEnabled = true
                    holder.wallEventActionButton.alpha = 1f
                }
            } else {
                // After the end date has passed, the button is disabled and dimmed to 0.7 whether
                // or not the survey was submitted.
                holder.wallEventActionButton.isEnabled = false
                holder.wallEventActionButton.alpha = 0.7f
            }
        } else {
            // Every other type resets the button to enabled and fully opaque. This undoes a
            // disabled state left by a recycled survey row.
            holder.wallEventActionButton.isEnabled = true
            holder.wallEventActionButton.alpha = 1f
        }

        // The label is set on every bind, but only layouts that have this button are affected.
        holder.eventReadMoreButton?.text = getString(R.string.read_more)
        // Shown only for EVENT with a non-empty event url. Its tap goes to onClickSeeMore.
        holder.eventReadMoreButton?.visibility = if (getItem(position).type == TYPE.EVENT.key && getItem(position).url.isNullOrEmpty().not()) {
            View.VISIBLE
        } else
            View.GONE

        // This runs for every type. When there is no surveyContext both dates are null and so
        // equal, and the single-date branch runs.
        if (getItem(position).surveyContext?.startDate == getItem(position).surveyContext?.endDate) {
            holder.eventDate?.text = Utils.formatDate(getItem(position).surveyContext?.endDate)
        } else {
            // Different start and end dates are both formatted into the date-range string.
            holder.eventDate?.text = getString(
                R.string.survey_event_date_range,
                Utils.formatDate(getItem(position).surveyContext?.startDate), Utils.formatDate(getItem(position).surveyContext?.endDate)
            )
        }
    }

    /**
     * Views are looked up once, when the holder is created. viewType records which layout was
     * inflated. The holder itself is the click listener for its buttons.
     */
    inner class ViewHolder(itemView: View, var viewType: Int) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        /**
         * Non-null fields expect their view id in every layout this adapter inflates. The nullable
         * ones may be missing from a layout, which is why binding reaches them through ?..
         */
        var wallEventCard: RelativeLayout = itemView.findViewById(R.id.wallEventCard)
        var wallBackground: View? = itemView.findViewById(R.id.wallBackground)
        var wallEventBackground: ImageView? = itemView.findViewById(R.id.wallEventBackground)
        var wallEventImageIcon: ImageView? = itemView.findViewById(R.id.wallEventImageIcon)
        var wallEventIcon: CircleImageView? = itemView.findViewById(R.id.wallEventIcon)

        var wallEventDate: AppTextView = itemView.findViewById(R.id.wallEventDate)
        var wallEventTitle: AppTextView = itemView.findViewById(R.id.wallEventTitle)
        var wallEventSummary: AppTextView? = itemView.findViewById(R.id.wallEventSummary)
        var wallEventDescription: AppTextView = itemView.findViewById(R.id.wallEventDescription)
        var wallEventActionButton: AppTextView = itemView.findViewById(R.id.wallEventActionButton)
        var wallMoreOptions: View = itemView.findViewById(R.id.wallMoreOptions)
        var eventReadMoreButton: AppTextView? = itemView.findViewById(R.id.eventReadMoreButton)
        var eventDate: AppTextView? = itemView.findViewById(R.id.eventDate)
        var ratingBar: RatingBar? = itemView.findViewById(R.id.ratingBar)

        /**
         * Listeners are registered once per holder, not per bind. onClick looks up the current
         * item when tapped, so recycling does not leave a stale item behind.
         */
        init {
            wallEventActionButton.setOnClickListener(this)
            wallMoreOptions.setOnClickListener(this)
            eventReadMoreButton?.setOnClickListener(this)
        }

        /**
         * Two steps: the listener first receives onClickToRead with a callback, and only if that
         * listener calls onWallEventRead back does WallEventReadClickListener open the item by type.
         */
        private fun readAndClickEvent(item: WallEvent) {
            // Each tap builds a new WallEventReadClickListener for this adapter and passes it to
            // the host with the item.
            mOnClickFeedNews?.onClickToRead(item, WallEventReadClickListener(this@WallEventListAdapter))
        }

        /**
         * The tapped view's id decides the action, and the item is fetched by the holder's
         * position at the moment of the click.
         */
        override fun onClick(v: View?) {
            // NO_POSITION appears while the row is being removed or its layout is pending.
            // Returning early keeps getItem from being called with that value.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            when (v?.id) {
                // Most types take the two-step read path. A type key matching none of these
                // branches starts no callback.
                R.id.wallEventActionButton -> {
                    val item = getItem(adapterPosition)
                    if (item.type == TYPE.INFO.key) {
                        readAndClickEvent(item)
                    } else if (item.type == TYPE.RATING.key) {
                        readAndClickEvent(item)
                    } else if (item.type == TYPE.LIKE.key) {
                        readAndClickEvent(item)
                    } else if (item.type == TYPE.COMMENT.key) {
                        readAndClickEvent(item)
                    } else if (item.type == TYPE.GAME_START.key) {
                        readAndClickEvent(item)
                    } else if (item.type == TYPE.GAME_END.key) {
                        readAndClickEvent(item)
                    } else if (item.type == TYPE.TROPHY.key) {
                        readAndClickEvent(item)
                    } else if (item.type == TYPE.NEWS.key) {
                        readAndClickEvent(item)
                    } else if (item.type == TYPE.MAGAZINE.key) {
                        readAndClickEvent(item)
                    } else if (item.type == TYPE.SURVEY.key) {
                        // SURVEY, SURVEY_QUESTION and EVENT skip the read step and go straight to
                        // onClickSurvey.
                        mOnClickFeedNews?.onClickSurvey(item)
                    } else if (item.type == TYPE.SURVEY_QUESTION.key) {
                        mOnClickFeedNews?.onClickSurvey(item)
                    } else if (item.type == TYPE.EVENT.key) {
                        mOnClickFeedNews?.onClickSurvey(item)
                    } else if (item.type == TYPE.CHAT_JOINED.key) {
                        readAndClickEvent(item)
                    } else if (item.type == TYPE.TIP.key) {
                        readAndClickEvent(item)
                    } else if (item.type == TYPE.PROFILING.key) {
                        readAndClickEvent(item)
                    } else if (item.type == TYPE.CUSTOM.key) {
                        readAndClickEvent(item)
                    } else if (item.type == TYPE.VIDEO.key) {
                        readAndClickEvent(item)
                    } else if (item.type == TYPE.PODCAST.key) {
                        readAndClickEvent(item)
                    } else if (item.type == TYPE.CALENDAR_EVENT.key) {
                        readAndClickEvent(item)
                    }
                }
                // The more-options view is visible only when the current user is the event's
                // target (see the start of onBindViewHolder).
                R.id.wallMoreOptions -> {
                    // The tapped view is passed along with the item.
                    val item = getItem(adapterPosition)
                    mOnClickFeedNews?.onClickMoreOptions(v, item)
                }
                // This button is visible only for EVENT rows with a url, and its tap goes to
                // onClickSeeMore without the read step.
                R.id.eventReadMoreButton -> {
                    val item = getItem(adapterPosition)
                    mOnClickFeedNews?.onClickSeeMore(item)
                }
            }
        }
    }
}
