/*
 * Binds a list of Course entries to rows inflated from adapter_courses_list_item, showing the
 * image, name, module count and price, plus a buy button for unpaid courses only. Each ViewHolder
 * registers itself as the click handler for both the buy button and the row layout, and its
 * onClick tells the two apart by view id. Buy taps go to the listener set through
 * setOnClickBuyCourseListener, and row taps go to the list listener given to the constructor. Both
 * listeners may be null, in which case taps do nothing.
 */
package pt.talvenor.bravon.kit.ui.adapter.courses

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.views.academy.courseDetail.OnClickBuyCourseListener

class CourseListAdapter(context : Context?, list : ArrayList<Course>, var mOnActionListAdapterListener: OnListTypeAdapterListener<Course>?)
    : RecyclerArrayAdapter<Course, CourseListAdapter.ViewHolder>(context, list, mOnActionListAdapterListener){

    /**
     * Stays null until setOnClickBuyCourseListener is called, so buy taps before then are dropped.
     */
    private var mOnClickBuyCourseListener: OnClickBuyCourseListener? = null

    fun setOnClickBuyCourseListener(listener: OnClickBuyCourseListener?) {
        mOnClickBuyCourseListener = listener
    }

    inner class ViewHolder(view: View, var viewType: Int) :
            RecyclerView.ViewHolder(view), View.OnClickListener {
        var courseImage = view.findViewById(R.id.courseImage) as ImageView
        var courseName  = view.findViewById(R.id.courseName) as TextView
        var modulesNumber = view.findViewById(R.id.modulesNumber) as TextView
        var coursePrice = view.findViewById(R.id.coursePrice) as TextView
        var buyButton  = view.findViewById(R.id.buyButton) as Button

        init {
            // One onClick serves both targets, so the ids registered here must match the when
            // branches below.
            view.findViewById<View>(R.id.buyButton).setOnClickListener(this)
            view.findViewById<View>(R.id.courseLayout).setOnClickListener(this)
        }

        override fun onClick(v : View?) {
            // Guards against a holder that is detached or awaiting layout, which would otherwise
            // pass -1 to getItem.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            when(v?.id) {
                // Note the argument order: the buy listener receives (view, course, position),
                // while the row listener below receives (view, position, course).
                R.id.buyButton -> mOnClickBuyCourseListener?.onClickBuyCourse(v, getItem(adapterPosition), adapterPosition)
                R.id.courseLayout -> mOnActionListAdapterListener?.onItemClick(v, adapterPosition, getItem(adapterPosition))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType : Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_courses_list_item, parent, false)
        return ViewHolder(v, viewType)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)

        // Each binding overwrites every field, so a recycled row never shows the previous course's
        // data.
        val aq = AQuery(context).recycle(holder.itemView)
        // A missing image or URL becomes "", so setImageView always receives a non-null string
        // alongside the placeholder drawable.
        setImageView(aq, holder.courseImage, getItem(position).image?.url ?: "", R.drawable.ic_no_game_image)
        holder.courseName.text = getItem(position).name
        holder.modulesNumber.text = "${getItem(position).modules}"

        // Free courses show the localized free label, and any other status shows the product
        // price; with no in-app product, the text is set to null and shows empty.
        if (getItem(position).purchaseStatus == Course.PURCHASE_TYPE.FREE.type) {
           holder.coursePrice.text = getString(R.string.free)
        } else {
            holder.coursePrice.text = getItem(position).inAppProduct?.priceAsString
        }

        // Both branches set visibility explicitly, because a holder reused from an unpaid row
        // would otherwise keep its button. GONE also frees the button's space.
        if (getItem(position).purchaseStatus == Course.PURCHASE_TYPE.UNPAID.type) {
            holder.buyButton.visibility = View.VISIBLE
        } else {
            holder.buyButton.visibility = View.GONE
        }
    }
}
