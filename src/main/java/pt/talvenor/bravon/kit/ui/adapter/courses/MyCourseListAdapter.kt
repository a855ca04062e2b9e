/*
 * Binds Course entries to rows inflated from adapter_courses_started_list_item, showing image,
 * name and price, with no buy button or module count. The constructor listener is only handed on
 * to RecyclerArrayAdapter, and the ViewHolder registers no click targets of its own. Image choice
 * differs from the catalogue list: a square image URL wins when present.
 */
package pt.talvenor.bravon.kit.ui.adapter.courses

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter

class MyCourseListAdapter(context : Context?, list : ArrayList<Course>, mOnListTypeAdapterListener : OnListTypeAdapterListener<Course>?)
    : RecyclerArrayAdapter<Course, MyCourseListAdapter.ViewHolder>(context, list, mOnListTypeAdapterListener){

    inner class ViewHolder(view: View, var viewType: Int) :
            RecyclerView.ViewHolder(view), View.OnClickListener {
        var courseImage = view.findViewById(R.id.courseImage) as ImageView
        var courseName  = view.findViewById(R.id.courseName) as TextView
        var coursePrice = view.findViewById(R.id.coursePrice) as TextView

        override fun onClick(v : View?) {

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType : Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_courses_started_list_item, parent, false)
        return ViewHolder(v, viewType)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)

        val aq = AQuery(context).recycle(holder.itemView)
        // Prefer the square image, fall back to the regular one when it has no URL
        setImageView(aq, holder.courseImage,
                if(getItem(position).imageSquare != null && getItem(position).imageSquare?.url?.isNotEmpty() == true){
                    getItem(position).imageSquare?.url
                }else{
                    getItem(position).image?.url
                } ?: "",
                R.drawable.ic_no_game_image)
        holder.courseName.text = getItem(position).name

        // The price rule matches CourseListAdapter: the free label for FREE, otherwise the product
        // price, or empty text when there is no product.
        if (getItem(position).purchaseStatus == Course.PURCHASE_TYPE.FREE.type) {
            holder.coursePrice.text = getString(R.string.free)
        } else {
            holder.coursePrice.text = getItem(position).inAppProduct?.priceAsString
        }
    }
}
