/*
 * Lists Candidate entries in a RecyclerView that has two kinds of row: a candidate with a null or
 * empty _id is drawn as an "add" row, and any other candidate as a row with a photo, full name and
 * email. getItemViewType picks the kind, onCreateViewHolder inflates the matching layout and
 * stores the kind in the ViewHolder, and onBindViewHolder reads that stored kind to decide whether
 * to fill the views. Photos load through AQuery from the thumb URL, and the no-user drawable
 * appears when there is no thumb.
 */
package pt.talvenor.bravon.kit.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Candidate
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.tools.views.CircleImageView

class CandidateListAdapter(context: Context?, list: ArrayList<Candidate>,mOnActionListAdapterListener: OnListTypeAdapterListener<Candidate>) : RecyclerArrayAdapter<Candidate,CandidateListAdapter.ViewHolder>(context,list, mOnActionListAdapterListener) {

    /**
     * These view type codes are returned by getItemViewType and kept in ViewHolder.viewType, so
     * the two values must stay different.
     */
    val CANDIDATE_ITEM = 0
    val CANDIDATE_ADD = 1

    /**
     * For example, a Candidate whose _id is null or "" gives 1 (CANDIDATE_ADD), and one with a
     * non-empty id gives 0 (CANDIDATE_ITEM).
     */
    override fun getItemViewType(position: Int): Int {
        // candidates without an id represent the "add" entry
        if (getItem(position)._id.isNullOrEmpty()) {
            return CANDIDATE_ADD
        } else {
            return CANDIDATE_ITEM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var holder: ViewHolder
        if (viewType == CANDIDATE_ADD) { // add item
            val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_candidate_list_item_add, parent, false)
            holder = ViewHolder(view, viewType)
        } else if (viewType == CANDIDATE_ITEM) {
            val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_candidate_list_item, parent, false)
            holder = ViewHolder(view, viewType)
        } else {
            // This is the fallback for any other type code, and it inflates the add layout.
            // getItemViewType as written only returns 0 or 1.
            val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_candidate_list_item_add, parent, false)
            holder = ViewHolder(v, viewType)
        }
        return holder
    }

    /**
     * Add rows get only the base listeners, and their views are left unbound.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)
        if (holder.viewType == CANDIDATE_ITEM) {
            // The AQuery is built from the adapter context and pointed at this row's image view
            // before any loading starts.
            val aq: AQuery = AQuery(context).recycle(holder?.candidateImage)
            if (getItem(position).image?.thumb != null) { // checks if the candidate has an image
                // Memory and file caching are on, and the target width is the view's current
                // width, which is 0 before layout. The no-user drawable is the fallback, with a
                // fade-in for network loads.
                aq.id(holder?.candidateImage).image(getItem(position).image?.thumb, true, true, holder?.candidateImage?.width
                        ?: 0, R.drawable.ic_no_user_image, null, AQuery.FADE_IN_NETWORK)
            } else { // if no image set the no image
                // Setting the placeholder here means a reused row never keeps the previous
                // candidate's photo.
                holder?.candidateImage?.setImageDrawable(ContextCompat.getDrawable(context,
                        R.drawable.ic_no_user_image))
            }
            holder?.candidateName?.setText(getItem(position).fullName)
            holder?.candidateEmail?.setText(getItem(position).email)

        }
    }


    /**
     * viewType is fixed when the holder is created, so bind can tell add rows from candidate rows
     * without looking at the item again. The same class serves both layouts, so the views are
     * nullable, and any lookup that finds nothing leaves null for the safe calls in bind to skip.
     */
    inner class ViewHolder(itemView: View, var viewType: Int) : RecyclerView.ViewHolder(itemView) {
        var candidateImage: CircleImageView?
        var candidateName: AppTextView?
        var candidateEmail: AppTextView?


        init {
            candidateImage = itemView.findViewById(R.id.candidateImage)
            candidateName = itemView.findViewById(R.id.candidateName)
            candidateEmail = itemView.findViewById(R.id.candidateEmail)
        }

    }
}
