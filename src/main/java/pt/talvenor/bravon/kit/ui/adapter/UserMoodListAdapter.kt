/*
 * Lists mood entries held as image strings; a null or empty entry uses the "add" layout, and any
 * other entry uses an image layout that loads that string through AQuery. getItemViewType picks
 * the type from the entry. onCreateViewHolder inflates the matching layout and stores the type in
 * the holder, and onBindViewHolder switches on that stored type.
 */
package pt.talvenor.bravon.kit.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.androidquery.AQuery
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.tools.views.CircleImageView

class UserMoodListAdapter(context: Context?, list: ArrayList<String?>, mOnActionListAdapterListener: OnListTypeAdapterListener<String?>?)
    : RecyclerArrayAdapter<String?, UserMoodListAdapter.ViewHolder>(context, list, mOnActionListAdapterListener) {

    var USER_MOOD_ITEM = 0
        private set
    val USER_MOOD_ADD = 1
    override fun getItemViewType(position: Int): Int {
        return if (getItem(position).isNullOrEmpty()) USER_MOOD_ADD else USER_MOOD_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        return when (viewType) {
            USER_MOOD_ADD -> ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_user_mood_list_item_add, parent, false), viewType)
            USER_MOOD_ITEM -> ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_user_mood_list_item, parent, false), viewType)
            else -> {
                // Unknown view types fall back to the add layout.
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_user_mood_list_item_add, parent, false), viewType)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)

        when (holder.viewType) {
            USER_MOOD_ADD -> {}
            USER_MOOD_ITEM -> {
                // Recycling the holder's image view makes a reused view load the new entry. The
                // request uses memory and file caching, the view's width (0 when the view is null)
                // as target width, and ic_no_user_image as fallback.
                val aQuery = AQuery(context).recycle(holder.candidateImage)
                if (!getItem(position).isNullOrEmpty()) {
                    aQuery.id(holder.candidateImage)
                        .image(getItem(position), true, true, holder.candidateImage?.width
                                ?: 0, R.drawable.ic_no_user_image, null, AQuery.FADE_IN_NETWORK)
                } else {
                    // Shows the placeholder drawable when the entry is empty.
                    holder.candidateImage?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_no_user_image))
                }
            }
            else -> {
            }
        }
    }

    inner class ViewHolder(itemView: View, var viewType: Int) : RecyclerView.ViewHolder(itemView) {
        var candidateImage: CircleImageView? = null

        init {
            // Stays null if the inflated layout has no candidateImage view, so binding uses safe
            // calls on it.
            candidateImage = itemView.findViewById(R.id.candidateImage)
        }
    }
}
