/*
 * Shows a group chat as a RecyclerView list, picking one of fifteen row layouts for each message
 * by its type and by whether its sender is the current user. getItemViewType classifies each
 * message into a view-type constant, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills the shared and type-specific views. Trophy and rating rows build their
 * sentence from the group's target and owner usernames, which are captured once at construction.
 * Rows listing users nest a ChatGroupBotUserListAdapter whose user clicks come back through this
 * class and are passed on to the OnClickUserListener given to the constructor.
 */
package pt.talvenor.bravon.kit.ui.adapter.chat

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidquery.AQuery
import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.core.kit.domain.entity.ChatMessage
import pt.talvenor.bravon.core.kit.domain.entity.Trophy
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.ChatMessageTypeKeys
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.tools.views.CircleImageView
import java.util.ArrayList

/**
 * Adapter for a list of ChatMessage items, built on RecyclerArrayAdapter with the list and item
 * listener passed to it. It also implements the nested user list's listener interfaces so that it
 * can receive clicks from the embedded user rows. ownerId is compared with each message sender's
 * _id to choose between the "me" and "other" layouts.
 */
class ChatMessageListAdapter(
    context: Context?,
    list: ArrayList<ChatMessage>,
    private val ownerId: String,
    private val chatGroup: ChatGroup,
    mOnActionListAdapterListener: OnListTypeAdapterListener<ChatMessage>?,
    private val mOnClickUserListener: OnClickUserListener?
) : RecyclerArrayAdapter<ChatMessage, ChatMessageListAdapter.ViewHolder>(context, list, mOnActionListAdapterListener),
    OnListTypeAdapterListener<User>, ChatGroupBotUserListAdapter.OnClickUserListener {


    /**
     * Read from chatGroup once when the adapter is created. Trophy and rating sentences always use
     * these two users rather than the message's own sender, so reassigning chatGroup.target or
     * chatGroup.owner afterwards does not change what these fields hold.
     */
    private var target = chatGroup.target
    private var owner = chatGroup.owner
    /**
     * Holds only the nested adapter created by the most recent bind of a users row, because each
     * such bind replaces it.
     */
    private var mAdapter: ChatGroupBotUserListAdapter? = null

    /**
     * Callback to the host for a tap on a user inside a nested user list, carrying the user, its
     * position in that list and the tapped view.
     */
    interface OnClickUserListener {
        fun onClickUser(user: User, position: Int, view: View)
    }

    /**
     * Receives taps on users in the nested list, because this adapter passes itself as that list's
     * listener, and forwards them. A null mOnClickUserListener makes the tap a no-op.
     */
    override fun onItemClick(view: View, position: Int, item: User) {
        mOnClickUserListener?.onClickUser(item, position, view)
    }

    /**
     * Long presses, scroll events and profile taps coming from the nested user list have no effect
     * in this adapter.
     */
    override fun onItemLongClick(view: View, position: Int, item: User) {
    }

    override fun onScroll(view: View, position: Int) {
    }

    override fun onScrollEnd(view: View, position: Int, last: User) {
    }

    override fun onClickProfile(user: User, position: Int, view: View?) {

    }

    /**
     * Chooses the row type in priority order. JOINED and LEFT events win whatever the sender is.
     * Next, a sender _id equal to ownerId selects the "me" variants. Everything else gets the
     * "other" variants. The Users key appears only in the "other" branch, so a users message sent
     * by the owner falls through to TYPE_MESSAGE_OWNER_ME. A null sender never matches ownerId and
     * is treated as "other".
     */
    override fun getItemViewType(position: Int): Int {
        // Logs at error level on every call, and this method also runs again from
        // onBindViewHolder, so each bind logs at least twice.
        Log.e("CHAT", "getItemViewType($position) -> ${getItem(position).type}")
        return when {
            getItem(position).type == ChatMessage.TYPE.JOINED.type -> TYPE_JOINED
            getItem(position).type == ChatMessage.TYPE.LEFT.type -> TYPE_LEFT
            getItem(position).sender?._id == ownerId -> when (getItem(position).type) {
                ChatMessageTypeKeys.Rating.key -> TYPE_RATING_OWNER_ME
                ChatMessageTypeKeys.Trophy.key -> TYPE_TROPHY_OWNER_ME
                ChatMessageTypeKeys.Image.key -> TYPE_IMAGE_ME
                ChatMessageTypeKeys.Video.key -> TYPE_VIDEO_ME
                ChatMessageTypeKeys.File.key -> TYPE_FILE_ME
                else -> TYPE_MESSAGE_OWNER_ME
            }
            else -> when (getItem(position).type) {
                ChatMessageTypeKeys.Rating.key -> TYPE_RATING_OTHER
                ChatMessageTypeKeys.Trophy.key -> TYPE_TROPHY_OTHER
                ChatMessageTypeKeys.Users.key -> TYPE_USERS
                ChatMessageTypeKeys.Image.key -> TYPE_IMAGE
                ChatMessageTypeKeys.Video.key -> TYPE_VIDEO
                ChatMessageTypeKeys.File.key -> TYPE_FILE
                else -> TYPE_MESSAGE_OTHER
            }
        }
    }

    /**
     * Maps each view-type constant to its layout. Any unknown value falls back to the plain
     * "other" message layout. Every layout listed here must contain senderImage, messageDate and
     * message, because ViewHolder looks them up as non-null views.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(
            when (viewType) {
                TYPE_MESSAGE_OWNER_ME -> R.layout.adapter_chat_message_list_item_owner
                TYPE_MESSAGE_OTHER -> R.layout.adapter_chat_message_list_item_other
                TYPE_TROPHY_OWNER_ME -> R.layout.adapter_chat_message_trophy_list_item_owner
                TYPE_TROPHY_OTHER -> R.layout.adapter_chat_message_trophy_list_item_other
                TYPE_RATING_OWNER_ME -> R.layout.adapter_chat_message_rating_list_item_owner
                TYPE_RATING_OTHER -> R.layout.adapter_chat_message_rating_list_item_other
                TYPE_USERS -> R.layout.adapter_chat_message_list_item_bot
                TYPE_IMAGE_ME -> R.layout.adapter_chat_message_image_list_item_owner
                TYPE_IMAGE -> R.layout.adapter_chat_message_image_list_item_other
                TYPE_VIDEO_ME -> R.layout.adapter_chat_message_video_list_item_owner
                TYPE_VIDEO -> R.layout.adapter_chat_message_video_list_item_other
                TYPE_FILE_ME -> R.layout.adapter_chat_message_file_list_item_owner
                TYPE_FILE -> R.layout.adapter_chat_message_file_list_item_other
                TYPE_JOINED -> R.layout.adapter_chat_message_user_join_list_item
                TYPE_LEFT -> R.layout.adapter_chat_message_user_left_list_item
                else -> R.layout.adapter_chat_message_list_item_other
            }, parent, false
        )
        // The view type is stored in the holder only so that it can be logged during binding.
        return ViewHolder(view, viewType)
    }

    /**
     * Binds in a fixed order: the base-class listeners, then the avatar, sender name, date,
     * message text, visibility, and finally the type-specific extras. Visibility depends on the
     * text, so it must be set after the text has been assigned.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)
        Log.e("CHAT", "onBindViewHolder($position, ${getItem(position).type}) -> ${holder.viewType}")

        // Reuses one AQuery bound to this row's view for the image loads below.
        val aq = AQuery(context).recycle(holder.itemView)

        // In bot groups every row shows the bot icon instead of the sender's picture, including
        // rows sent by the user.
        if (chatGroup.type == ChatGroup.TYPE.BOT.type) {
            holder.senderImage.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_bot_icon,
                    null
                )
            )
        } else {
            // With a null sender or thumbnail, an empty URL is passed to setImageView along with
            // ic_no_user_image as its fallback drawable.
            setImageView(aq, holder.senderImage, getItem(position).sender?.image?.thumb ?: "", R.drawable.ic_no_user_image)
        }


        // Builds the display name as "username @ company", adding the company part only when it is
        // non-empty. For example, "ana" at "acme" becomes "ana @ acme". This full string is later
        // used as the bold range in joined and left rows.
        var sender = getItem(position).sender?.username ?: ""
        if (getItem(position).sender?.company.isNullOrEmpty() == false)
            sender += String.format(" @ %s", getItem(position).sender?.company ?: "")
        holder.senderName?.text = sender

        holder.messageDate.text = Utils.formatDate(context, getItem(position).date ?: 0)
        // The date view is enabled only for messages whose read flag is true. A null flag counts
        // as unread.
        holder.messageDate.isEnabled = getItem(position).read ?: false

        // Reuses getItemViewType to decide how the text is built. System and trophy rows compose a
        // sentence from string resources, and every other type shows the message's raw text, or an
        // empty string when it is null.
        holder.message.text = when (getItemViewType(position)) {
            TYPE_JOINED -> {
                val text = String.format(
                    "%s",
                    getString(R.string.user_added_to_group, sender)
                )
                // Passes the range 0 to sender.length to Utils.addBold. For "ana @ acme" that is 0
                // to 10, which covers the name only when the resource text places it first.
                Utils.addBold(text, 0, sender.length)
            }

            TYPE_LEFT -> {
                val text = String.format(
                    "%s",
                    getString(R.string.user_removed_from_group, sender)
                )
                Utils.addBold(text, 0, sender.length)
            }

            // A rating from someone else reads "<target username> <rating_event>". The bold range
            // is the target's name length, or 0 when there is no target.
            TYPE_RATING_OTHER -> {
                val text = String.format(
                    "%s %s",
                    target?.username ?: "",
                    getString(R.string.rating_event)
                )

                Utils.addBold(text, 0, target?.username?.length ?: 0)
            }

            TYPE_RATING_OWNER_ME -> {
                val text = String.format(
                    "%s",
                    getString(R.string.you_rate_event, target?.username ?: getString(R.string.unknown_user))
                )

                // When there is no target, the text falls back to unknown_user, but the bold
                // length is still 0, so nothing is emboldened.
                Utils.addBold(text, 0, target?.username?.length ?: 0)
            }

            // Trophies received from others draw a small icon on the left for stimulus and
            // top-player trophies, and on the right for custom or unknown ones. Each branch sets
            // the compound drawables again, so a recycled trophy row never keeps the previous
            // trophy's icon.
            TYPE_TROPHY_OTHER -> {
                when (getItem(position).trophy?.type) {

                    Trophy.TYPE.STIMULUS.type -> {
                        val username = target?.username ?: ""
                        val admin = owner?.username ?: ""
                        val message = getItem(position).trophy?.message ?: ""
                        holder.message.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(context, R.drawable.ic_trophy_stimulus_small),
                            null,
                            null,
                            null
                        )
                        // The optional trophy message is appended through the saying resource only
                        // when it is non-empty, which keeps empty trophy messages from leaving a
                        // dangling phrase.
                        val text = if (message.isNotEmpty())
                            String.format(
                                "%s %s %s %s",
                                username,
                                getString(R.string.admin_gives_stimulus_trophy),
                                admin,
                                getString(R.string.saying, message)
                            )
                        else
                            String.format(
                                "%s %s %s",
                                username,
                                getString(R.string.admin_gives_stimulus_trophy),
                                admin
                            )

                        Utils.addBold(text, 0, username.length)
                    }

                    Trophy.TYPE.TOP_PLAYER.type -> {
                        val username = target?.username ?: ""
                        val admin = owner?.username ?: ""
                        val message = getItem(position).trophy?.message ?: ""
                        holder.message.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(context, R.drawable.ic_trophy_top_player_small),
                            null,
                            null,
                            null
                        )
                        // Unlike the other trophy rows, the top-player sentence starts with the
                        // admin_gives_topplayer_trophy text and puts the target's name on a second
                        // line. The bold range is the admin name's length, so it is correct only
                        // if the resource begins with that name.
                        if (message.isNotEmpty()) {
                            val text = String.format(
                                "%s\n%s %s",
                                getString(R.string.admin_gives_topplayer_trophy, admin),
                                username,
                                getString(R.string.sais, message)
                            )

                            Utils.addBold(text, 0, admin.length)
                        } else {
                            val text = String.format("%s\n%s", getString(R.string.admin_gives_topplayer_trophy, admin), username)

                            Utils.addBold(text, 0, admin.length)
                        }
                    }

                    Trophy.TYPE.CUSTOM.type -> {
                        val username = target?.username ?: ""
                        val admin = owner?.username ?: ""
                        val message = getItem(position).trophy?.message ?: ""
                        holder.message.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            ContextCompat.getDrawable(context, R.mipmap.ic_custom_trophy_small),
                            null
                        )
                        // Uses the custom trophy's name inside the resource text, or an empty
                        // string when no custom data is present.
                        val name = getItem(position).trophy?.trophyCustom?.name ?: ""
                        val text = if (message.isNotEmpty())
                            String.format(
                                "%s %s %s %s",
                                username,
                                getString(R.string.user_gives_you_custom_trophy, name),
                                admin,
                                getString(R.string.saying, message)
                            )
                        else
                            String.format(
                                "%s %s %s",
                                username,
                                getString(R.string.user_gives_you_custom_trophy, name),
                                admin
                            )
                        Utils.addBold(text, 0, username.length)
                    }

                    else -> {
                        val username = target?.username ?: ""
                        val admin = owner?.username ?: ""
                        val message = getItem(position).trophy?.message ?: ""
                        holder.message.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            ContextCompat.getDrawable(context, R.mipmap.ic_custom_trophy_small),
                            null
                        )
                        val text =
                            if (message.isNotEmpty())
                                String.format(
                                    "%s %s %s %s",
                                    username,
                                    getString(R.string.user_gives_you_custom_trophy, ""),
                                    admin,
                                    getString(R.string.saying, message)
                                )
                            else
                                String.format(
                                    "%s %s %s",
                                    username,
                                    getString(R.string.user_gives_you_custom_trophy, ""),
                                    admin
                                )

                        Utils.addBold(text, 0, username.length)
                    }
                }
            }

            // Rows for the owner's own trophies always put the icon on the right and leave the
            // admin out of the sentence. The bold range is always the target username's length.
            TYPE_TROPHY_OWNER_ME -> {
                when (getItem(position).trophy?.type) {

                    Trophy.TYPE.STIMULUS.type -> {
                        val username = target?.username ?: ""
                        val message = getItem(position).trophy?.message ?: ""
                        holder.message.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            ContextCompat.getDrawable(context, R.drawable.ic_trophy_stimulus_small),
                            null
                        )
                        val text = if (message.isNotEmpty())
                            String.format(
                                "%s %s %s",
                                username,
                                getString(R.string.user_received_stimulus_trophy),
                                getString(R.string.saying, message)
                            )
                        else
                            String.format(
                                "%s %s",
                                username,
                                getString(R.string.user_received_stimulus_trophy)
                            )

                        Utils.addBold(text, 0, username.length)
                    }

                    Trophy.TYPE.TOP_PLAYER.type -> {
                        val username = target?.username ?: ""
                        val message = getItem(position).trophy?.message ?: ""
                        holder.message.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            ContextCompat.getDrawable(context, R.drawable.ic_trophy_top_player_small),
                            null
                        )
                        // The top-player sentence moves the sais text onto a new line when a
                        // message is present. Without one, it stays a single line.
                        if (message.isNotEmpty()) {
                            val text = String.format(
                                "%s %s\n%s",
                                username,
                                getString(R.string.user_received_topplayer_trophy),
                                getString(R.string.sais, message)
                            )

                            Utils.addBold(text, 0, username.length)
                        } else {
                            val text = String.format(
                                "%s %s",
                                username,
                                getString(R.string.user_received_topplayer_trophy)
                            )

                            Utils.addBold(text, 0, username.length)
                        }
                    }

                    Trophy.TYPE.CUSTOM.type -> {
                        val username = target?.username ?: ""
                        val message = getItem(position).trophy?.message ?: ""
                        holder.message.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            ContextCompat.getDrawable(context, R.mipmap.ic_custom_trophy_small),
                            null
                        )
                        // As with trophies from others, the custom trophy name defaults to an
                        // empty string when it is missing.
                        val name = getItem(position).trophy?.trophyCustom?.name ?: ""
                        val text = if (message.isNotEmpty())
                            String.format(
                                "%s %s %s",
                                username,
                                getString(R.string.user_received_custom_trophy, name),
                                getString(R.string.saying, message)
                            )
                        else
                            String.format(
                                "%s %s",
                                username,
                                getString(R.string.user_received_custom_trophy, name)
                            )
                        Utils.addBold(text, 0, username.length)
                    }
                    else -> {
                        val username = target?.username ?: ""
                        val message = getItem(position).trophy?.message ?: ""
                        holder.message.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            ContextCompat.getDrawable(context, R.mipmap.ic_custom_trophy_small),
                            null
                        )
                        val text =
                            if (message.isNotEmpty())
                                String.format(
                                    "%s %s %s",
                                    username,
                                    getString(R.string.user_received_custom_trophy, ""),
                                    getString(R.string.saying, message)
                                )
                            else
                                String.format(
                                    "%s %s",
                                    username,
                                    getString(R.string.user_received_custom_trophy, "")
                                )

                        Utils.addBold(text, 0, username.length)
                    }
                }
            }

            else -> getItem(position).text ?: ""
        }

        // Hides the text view when the built text is empty. For example, a plain message with null
        // text collapses instead of leaving a blank bubble.
        holder.message.visibility =
            if (holder.message.text.isNotEmpty())
                View.VISIBLE
            else
                View.GONE

        // This branch tests the raw message type rather than the view type, so it also runs for a
        // users message sent by the owner. That row's layout may have no userList, in which case
        // the null-safe calls below do nothing.
        if (getItem(position).type == ChatMessageTypeKeys.Users.key) {
            // Creates a new nested adapter on every bind and passes this adapter as both of its
            // listeners. A null users list becomes an empty one.
            mAdapter = ChatGroupBotUserListAdapter(context, getItem(position).users ?: ArrayList(), this, this)
            // Fixed size is turned off because the nested list's height depends on how many users
            // it holds.
            holder.userList?.setHasFixedSize(false)
            holder.userList?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            holder.userList?.adapter = mAdapter
        }

        // Runs for every row, but it affects only layouts that contain userRating. A missing
        // rating shows zero stars.
        holder.userRating?.rating = getItem(position).rating?.value ?: 0f

        if (getItem(position).type == ChatMessageTypeKeys.Image.key)
            // An image message passes its thumbnail with fallback 0 to setImageView, which loads
            // into messageImage only if the layout has one.
            setImageView(aq, holder.messageImage, getItem(position).image?.thumb ?: "", 0)

        if (getItem(position).type == ChatMessageTypeKeys.Video.key) {
            setImageView(aq, holder.messageImage, getItem(position).video?.thumb ?: "", 0)
            // Shows the play button at full opacity only once the video's converted flag is true.
            // False or null dims it to 0.3.
            holder.playButton?.alpha =
                if (getItem(position).video?.converted == true)
                    1f else 0.3f
        }

        if (getItem(position).type == ChatMessageTypeKeys.File.key) {
            holder.messageFileName?.text = getItem(position).file?.originalName ?: ""
            // A null file or size is formatted as 0. The size is converted to Double before
            // formatting.
            holder.messageFileSize?.text = Utils.formatFileSize((getItem(position).file?.size ?: 0).toDouble())
        }
    }

    /**
     * Looks up every view once per holder. The first three must exist in all layouts, since
     * findViewById returning null would fail at these non-null types. The nullable ones exist only
     * in some layouts and are written through null-safe calls.
     */
    inner class ViewHolder(itemView: View, val viewType: Int) : RecyclerView.ViewHolder(itemView) {
        var senderImage: CircleImageView = itemView.findViewById(R.id.senderImage)
        var messageDate: AppTextView = itemView.findViewById(R.id.messageDate)
        var message: AppTextView = itemView.findViewById(R.id.message)
        var senderName: AppTextView? = itemView.findViewById(R.id.senderName)
        var userRating: RatingBar? = itemView.findViewById(R.id.userRating)
        var userList: RecyclerView? = itemView.findViewById(R.id.userList)
        var messageImage: ImageView? = itemView.findViewById(R.id.messageImage)
        var messageFileName: AppTextView? = itemView.findViewById(R.id.messageFileName)
        var messageFileSize: AppTextView? = itemView.findViewById(R.id.messageFileSize)
        var playButton: ImageView? = itemView.findViewById(R.id.playButton)
    }

    /**
     * Distinct integer view types used by getItemViewType and onCreateViewHolder. They need to
     * differ from each other, because RecyclerView reuses holders only among rows that report the
     * same value.
     */
    companion object {

        private const val TYPE_MESSAGE_OTHER = 1
        private const val TYPE_MESSAGE_OWNER_ME = 0

        private const val TYPE_TROPHY_OWNER_ME = 2
        private const val TYPE_TROPHY_OTHER = 3

        private const val TYPE_RATING_OWNER_ME = 4
        private const val TYPE_RATING_OTHER = 5

        private const val TYPE_USERS = 6

        private const val TYPE_IMAGE_ME = 7
        private const val TYPE_IMAGE = 8

        private const val TYPE_VIDEO_ME = 9
        private const val TYPE_VIDEO = 10

        private const val TYPE_FILE_ME = 11
        private const val TYPE_FILE = 12

        private const val TYPE_JOINED = 13
        private const val TYPE_LEFT = 14
    }
}
