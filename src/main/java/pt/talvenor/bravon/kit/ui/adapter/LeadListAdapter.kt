/*
 * Turns a list of Lead entities into a RecyclerView whose position 0 is a search-and-filter header
 * and whose later positions are lead cards. getItemCount adds one row for the header and getItem
 * subtracts one, so adapter position p shows list index p-1. onBindViewHolder fills each card with
 * a status label, an end date and two user panels: the lead's user, and its owner when one is set.
 * One ViewHolder class serves both layouts, and views missing from a layout come back null, so
 * every access is null-safe. Search text, filter taps and add-owner taps go to
 * OnLeadClickListener, and card taps go to the list listener given to the base class.
 */
package pt.talvenor.bravon.kit.ui.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.androidquery.AQuery
import java.util.ArrayList
import pt.talvenor.bravon.core.kit.domain.entity.Lead
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.tools.views.CircleImageView

/**
 * The list listener is passed to the base adapter and also kept here for card taps.
 * OnLeadClickListener is nullable, and when it is null, header and owner callbacks are silently
 * skipped.
 */
class LeadListAdapter(
    context: Context?,
    list:ArrayList<Lead>,
    val mOnActionListAdapterListener:OnListTypeAdapterListener<Lead>,
    private val mOnLeadClickListener: OnLeadClickListener?
) : RecyclerArrayAdapter<Lead,LeadListAdapter.ViewHolder>(context,list,mOnActionListAdapterListener){

    /**
     * View-type values that getItemViewType returns and onCreateViewHolder compares; only position
     * 0 gets TYPE_HEADER.
     */
    private val TYPE_ITEM = 1
    private var TYPE_HEADER = 0

    interface OnLeadClickListener{
        fun onClickAddOwner(lead: Lead,position: Int,view: View)
        fun onFiltersClickListener()
        fun onSearchTextChanged(text:String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // Any view type other than TYPE_HEADER inflates the lead card layout.
        return if (viewType == TYPE_HEADER) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_lead_filter_search_bar_item,parent, false)
            ViewHolder(v)
        } else {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_lead_list_item,parent, false)
            ViewHolder(v)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Position 0 is the header, so nothing is bound there; its search box and filter button
        // work only through the listeners set in the ViewHolder init.
        if(position>0) {
            val aq = AQuery(context).recycle(holder.itemView)
            // The lead's status is compared with each Lead.Status value's status field; a status
            // matching none of the five shows "-".
            holder.leadName?.text = when(getItem(position).status){
                Lead.Status.NO_OWNER.status -> getString(R.string.lead_status_no_owner)
                Lead.Status.WAITING_OWNER.status -> getString(R.string.lead_status_waiting_owner)
                Lead.Status.IN_PROGRESS.status -> getString(R.string.lead_status_in_progress)
                Lead.Status.LOST.status -> getString(R.string.lead_status_lost)
                Lead.Status.WON.status -> getString(R.string.lead_status_won)
                else -> "-"
            }
            holder.endDate?.text = getString(R.string.end_date,Utils.formatDate(getItem(position).endDate))
            // The view's current width is passed to the loader, and it is 0 when the view is
            // absent or not yet laid out.
            aq.id(holder.imageUser1).image(getItem(position).user?.image?.thumb,true,true,holder.imageUser1?.width?:0,R.drawable.ic_no_user_image,null,-2)
            aq.id(holder.countryFlagUser1).image(getItem(position).user?.nationality?.flag?.url,true,true,holder.countryFlagUser1?.width?:0,R.drawable.ic_no_language,null,-2)
            holder.nameUser1?.text = getItem(position).user?.username
            holder.ratingUser1?.text = getItem(position).user?.rating?.valueAsString
            // A missing user or count falls back to 0, so a null trophies value is shown as "0".
            holder.trophiesUser1?.text = String.format("%d",getItem(position).user?.trophies?:0)
            holder.challengesUser1?.text = String.format("%d",getItem(position).user?.winnerGames?:0)
            holder.experienceUser1?.text = String.format("%d",getItem(position).user?.softSkills?.experienceTime?:0)
            // The owner panel is filled only when an owner exists with a non-empty _id. Holders
            // are reused, so the else branch must reset every owner field, or a previous lead's
            // owner would stay visible.
            if(getItem(position).owner != null && !getItem(position).owner?._id.isNullOrEmpty()) {
                aq.id(holder.imageUser2).image(getItem(position).owner?.image?.thumb,true,true,holder.imageUser2?.width?:0,R.drawable.ic_no_user_image,null,-2)
                holder.countryFlagUser2?.visibility = View.VISIBLE
                aq.id(holder.countryFlagUser2).image(getItem(position).owner?.nationality?.flag?.url,true,true,holder.countryFlagUser2?.width?:0,R.drawable.ic_no_language,null,-2)
                holder.nameUser2?.text = getItem(position).owner?.username?:""
                holder.ratingUser2?.text = getItem(position).owner?.rating?.valueAsString
                holder.trophiesUser2?.text = String.format("%d",getItem(position).owner?.trophies?:0)
                holder.challengesUser2?.text = String.format("%d",getItem(position).owner?.winnerGames?:0)
                holder.experienceUser2?.text = String.format("%d",getItem(position).owner?.softSkills?.experienceTime?:0)
            }else{
                holder.imageUser2?.setImageDrawable(ResourcesCompat.getDrawable(resources,R.drawable.ic_rounded_add_button,null))
                // INVISIBLE hides the flag but keeps its layout space, so the panel does not
                // shift.
                holder.countryFlagUser2?.visibility = View.INVISIBLE
                holder.countryFlagUser2?.setImageDrawable(ResourcesCompat.getDrawable(resources,R.drawable.ic_no_language,null))
                holder.nameUser2?.text = ""
                holder.ratingUser2?.text = "0"
                holder.trophiesUser2?.text = "0"
                holder.challengesUser2?.text = "0"
                holder.experienceUser2?.text = "0"
            }
        }
    }

    override fun getItemCount(): Int {
        // One extra row for the header, so an empty list still yields a count of 1 and shows the
        // search bar.
        return list.size+1
    }

    override fun getItemViewType(position: Int): Int {
        return  if (position == 0) {
            // Header
            TYPE_HEADER
        } else {
            // Data
            TYPE_ITEM
        }
    }


    fun clearSearchText(){

    }

    override fun getItem(position: Int): Lead {
        // Shifts past the header: adapter position 3 reads list index 2. Position 0 has no lead,
        // which is why binding and clicks use it only for positions above 0.
        return super.getItem(position-1)
    }

    /**
     * The fields cover the views of both layouts; each is null in the layout that lacks its id.
     */
    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        var leadName = itemView.findViewById<AppTextView>(R.id.leadName)
        var endDate = itemView.findViewById<AppTextView>(R.id.endDate)
        var imageUser1 = itemView.findViewById<CircleImageView>(R.id.imageUser1)
        var imageUser2 = itemView.findViewById<CircleImageView>(R.id.imageUser2)
        var countryFlagUser1 = itemView.findViewById<CircleImageView>(R.id.countryFlagUser1)
        var countryFlagUser2 = itemView.findViewById<CircleImageView>(R.id.countryFlagUser2)
        var nameUser1 = itemView.findViewById<TextView>(R.id.nameUser1)
        var nameUser2 = itemView.findViewById<TextView>(R.id.nameUser2)
        var ratingUser1 = itemView.findViewById<AppTextView>(R.id.ratingUser1)
        var ratingUser2 = itemView.findViewById<AppTextView>(R.id.ratingUser2)
        var trophiesUser1 = itemView.findViewById<AppTextView>(R.id.trophiesUser1)
        var trophiesUser2 = itemView.findViewById<AppTextView>(R.id.trophiesUser2)
        var challengesUser1 = itemView.findViewById<AppTextView>(R.id.challengesUser1)
        var challengesUser2 = itemView.findViewById<AppTextView>(R.id.challengesUser2)
        var experienceUser1 = itemView.findViewById<AppTextView>(R.id.experienceUser1)
        var experienceUser2 = itemView.findViewById<AppTextView>(R.id.experienceUser2)
        var leadCardView = itemView.findViewById<View>(R.id.leadCardView)
        var search = itemView.findViewById<EditText>(R.id.search)
        var searchImage = itemView.findViewById<ImageView>(R.id.searchImage)
        var filters = itemView.findViewById<ImageView>(R.id.filters)

        init{
            // Each text change sends the whole current query, with null turned into an empty
            // string.
            search?.addTextChangedListener(object : TextWatcher{
                override fun onTextChanged(query: CharSequence?, p0: Int, p1: Int, p2: Int) {
                    mOnLeadClickListener?.onSearchTextChanged(query?.toString()?:"")
                }
                override fun afterTextChanged(p0: Editable?) {}
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            })
            // Tapping the owner image forwards the lead at the holder's current position, whether
            // or not it already has an owner. NO_POSITION means the holder is not bound to a row
            // right now, so no item is looked up.
            imageUser2?.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                mOnLeadClickListener?.onClickAddOwner(getItem(adapterPosition),adapterPosition,it)
            }
            filters?.setOnClickListener {
                mOnLeadClickListener?.onFiltersClickListener()
            }
            // Taps on the card body report the position and lead through onItemClick on the list
            // listener.
            leadCardView?.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                mOnActionListAdapterListener.onItemClick(View(context),adapterPosition,getItem(adapterPosition))
            }
        }
    }
}
