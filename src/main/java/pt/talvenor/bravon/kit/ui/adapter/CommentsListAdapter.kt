/*
 * Shows Comment entries in a RecyclerView as rows holding the owner's avatar, username, message
 * and formatted date. Taps on a row's more-options control are reported through a separate
 * OnClickOptionsListener. The base adapter gets the item listener, while this adapter keeps the
 * options listener and calls it from the ViewHolder with the comment, its position and the tapped
 * view. Missing data falls back: no owner, image or thumb shows the no-user drawable, a null
 * message shows empty text, and a null date is formatted as 0L.
 */
package pt.talvenor.bravon.kit.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Comment
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.tools.views.CircleImageView

class CommentsListAdapter(context: Context?, list: ArrayList<Comment>,mOnActionListAdapterListener: OnListTypeAdapterListener<Comment>,private val mOnClickOptionsListener: OnClickOptionsListener?) : RecyclerArrayAdapter<Comment,CommentsListAdapter.ViewHolder>(context, list,mOnActionListAdapterListener) {

    /**
     * This callback is for the more-options control, and its view argument is the control that was
     * tapped.
     */
    interface OnClickOptionsListener {
        fun onClickMoreOptions(comment: Comment,position: Int,view: View?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_comments_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)
        // Unlike the candidate list, the AQuery here is recycled on the whole row view rather than
        // only the image.
        val aq: AQuery = AQuery(context).recycle(holder.itemView)
        // Each of the three nested checks falls back to the no-user drawable, so a reused row
        // never shows the avatar of the previous comment.
        if(getItem( position).owner != null) {
            if(getItem( position).owner?.image != null) {
                if (getItem( position).owner?.image?.thumb != null) {
                    // The target width is 0, so the image is not scaled to a width, and the last
                    // argument 1f sets the image ratio.
                    aq.id(holder.commentUserImage).image(getItem( position).owner?.image?.thumb, true, true, 0, R.drawable.ic_no_user_image, null, AQuery.FADE_IN_NETWORK,1f)
                } else {
                    holder.commentUserImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_no_user_image, null))
                }
            } else {
                holder.commentUserImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_no_user_image, null))
            }
        } else {
            holder.commentUserImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_no_user_image, null))
        }
        // With no owner, username is null, and the text view shows nothing.
        holder.commentUserName.text = getItem( position).owner?.username
        holder.commentMessage.text = getItem( position).message ?: ""
        // A null date is passed as 0L, and what that displays is up to Utils.formatDate.
        holder.commentDate.text = Utils.formatDate(context, getItem( position).date ?: 0L)


    }

    /**
     * Only the commentsMoreOptions view gets this click listener, so the rest of the row is
     * handled through the base adapter's listeners.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        var commentUserImage: CircleImageView
        var commentUserName: AppTextView
        var commentMessage: AppTextView
        var commentDate: AppTextView


        init {
            commentUserImage = itemView.findViewById(R.id.commentUserImage)
            commentUserName = itemView.findViewById(R.id.commentUserName)
            commentMessage = itemView.findViewById(R.id.commentMessage)
            commentDate = itemView.findViewById(R.id.commentDate)
            itemView.findViewById<View>(R.id.commentsMoreOptions).setOnClickListener(this)

        }

        override fun onClick(v: View?) {
            // Clicks that arrive while the row has no adapter position are ignored, so getItem is
            // never called with -1.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            if (v?.id == R.id.commentsMoreOptions) {
                mOnClickOptionsListener?.onClickMoreOptions( getItem(adapterPosition),adapterPosition,v)
            }

        }

    }
}
