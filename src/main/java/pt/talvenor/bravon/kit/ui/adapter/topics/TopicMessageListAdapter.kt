/*
 * Shows a list of topic messages as either text rows or image banner rows, each with a "useful"
 * button. getItemViewType maps each item's type string to a view type id, and onCreateViewHolder
 * picks the matching layout. The ViewHolder then looks up only the views that layout holds. Clicks
 * on the useful button or on a banner go to the OnClickTopicMessageListener together with the
 * adapter's current chapter. The chapter and the useful-button flag are shared state, set through
 * update or hideUsefulButton and read on every bind and click.
 */
package pt.talvenor.bravon.kit.ui.adapter.topics

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.TopicMessage
import pt.talvenor.bravon.core.kit.domain.entity.TopicMessageGroup
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter

/**
 * The chapter is not used for display; it is only passed back to the listener with each click.
 */
class TopicMessageListAdapter(
    context: Context?,
    list: ArrayList<TopicMessage>,
    var chapter: String,
    var mOnClickTopicMessageListener: OnClickTopicMessageListener
) :
    RecyclerArrayAdapter<TopicMessage, TopicMessageListAdapter.ViewHolder>(
        context,
        list
    ) {
    /**
     * Read on every bind, so changing it only shows on screen after the rows are bound again.
     */
    private var showUsefulButton = true

    interface OnClickTopicMessageListener {
        fun onClickUsefulButton(v: View?, position: Int, item: TopicMessage, chapter: String)

        fun onClickBanner(v: View?, position: Int, link: String?, chapter: String)
    }

    /**
     * Any type other than the banner type, including unknown ones, falls back to the text layout,
     * so an unexpected type shows as a text row.
     */
    override fun getItemViewType(position: Int): Int {
        val type = getItem(position).type
        return if (type == TopicMessageGroup.TYPE.TEXT.type) {
            TopicMessageGroup.TYPE.TEXT.id
        } else if (type == TopicMessageGroup.TYPE.BANNER.type) {
            TopicMessageGroup.TYPE.BANNER.id
        } else {
            TopicMessageGroup.TYPE.TEXT.id
        }
    }

    /**
     * All three branches differ only in the layout and share the same ViewHolder constructor,
     * which decides which child views to look up from viewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View
        val viewHolder: ViewHolder
        if (viewType == TopicMessageGroup.TYPE.TEXT.id) {
            view = LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_quote_message_list_item,
                parent,
                false
            )
            viewHolder = ViewHolder(view, viewType)
        } else if (viewType == TopicMessageGroup.TYPE.BANNER.id) {
            view = LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_quote_message_list_item_banner,
                parent,
                false
            )
            viewHolder = ViewHolder(view, viewType)
        } else {
            view = LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_quote_message_list_item,
                parent,
                false
            )
            viewHolder = ViewHolder(view, viewType)
        }

        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)
        val type = getItem(position).type
        // The else-if test always holds when reached, so each item gets either a message or a
        // banner, never both.
        if (type != TopicMessageGroup.TYPE.BANNER.type) {
            holder.topicMessage?.text = getItem(position).message
        } else if (type == TopicMessageGroup.TYPE.BANNER.type) {
            // AQuery is pointed at the recycled row view so the image request belongs to this row;
            // a null banner becomes an empty string before it reaches setImageView.
            val aq = AQuery(context).recycle(holder.itemView)
            setImageView(aq, holder.topicBanner, getItem(position).banner ?: "", 0)
        }
        if (showUsefulButton)
            holder.topicUsefulButton.visibility = View.VISIBLE
        else
            holder.topicUsefulButton.visibility = View.GONE
    }

    /**
     * The chapter and flag are set before the base update so the rows bound from the new list
     * already see them.
     */
    fun update(items: ArrayList<TopicMessage>, chapter: String, showUsefulButton: Boolean) {
        this.chapter = chapter
        this.showUsefulButton = showUsefulButton
        super.update(items)
    }

    /**
     * Passes the current list back to the base update so the rows are bound again and the button
     * is hidden on rows already on screen.
     */
    fun hideUsefulButton() {
        showUsefulButton = false
        super.update(list)
    }

    inner class ViewHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        /**
         * Only the view matching the holder's type is found, so topicMessage is null for banner
         * rows and topicBanner is null for text rows.
         */
        var topicMessage: TextView? = null
        var topicBanner: ImageView? = null
        var topicUsefulButton: View = itemView.findViewById(R.id.topicUsefulButton)

        override fun onClick(v: View?) {
            // A holder that has been removed or is waiting for layout has no position, and getItem
            // would fail for it.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            when (v?.id) {
                R.id.topicUsefulButton -> mOnClickTopicMessageListener.onClickUsefulButton(v, adapterPosition, getItem(adapterPosition), chapter)
                // A banner with a null or empty link takes no click action.
                R.id.topicBanner -> if (getItem(adapterPosition).link != null && !getItem(adapterPosition).link.isNullOrEmpty())
                        mOnClickTopicMessageListener.onClickBanner(v, adapterPosition, getItem(adapterPosition).link, chapter)
            }
        }

        init {
            if (viewType == TopicMessageGroup.TYPE.TEXT.id) {
                topicMessage = itemView.findViewById(R.id.topicMessage)
            } else if (viewType == TopicMessageGroup.TYPE.BANNER.id) {
                topicBanner = itemView.findViewById(R.id.topicBanner)
                topicBanner?.setOnClickListener(this)
            }
            // Every layout must contain topicUsefulButton, because this lookup and the field above
            // are not null-checked.
            itemView.findViewById<View>(R.id.topicUsefulButton).setOnClickListener(this)

        }
    }
}
