/*
 * Shows one row per category, each with a title and its own horizontal list of courses. On every
 * bind a new CourseListAdapter is built for that row's courses and placed in the nested
 * RecyclerView. Its course taps and buy taps are passed on to one OnClickBuyCategoryCourseListener
 * with two indexes: the category row's position and the course's position inside that row. If no
 * listener has been set, these taps are dropped.
 */
package pt.talvenor.bravon.kit.ui.adapter.courses

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.CoursesByCategory
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.views.academy.courseDetail.OnClickBuyCourseListener

class CategoryCoursesListAdapter(context: Context?, list: ArrayList<CoursesByCategory>) : RecyclerArrayAdapter<CoursesByCategory, CategoryCoursesListAdapter.ViewHolder>(context, list) {

    /**
     * The nested callbacks read this field when a tap happens, so a listener set after rows are
     * bound still gets their clicks.
     */
    private var mOnClickBuyCourseListener: OnClickBuyCategoryCourseListener? = null

    fun setOnClickBuyCourseListener(listener: OnClickBuyCategoryCourseListener?) {
        mOnClickBuyCourseListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.adapter_courses_category_list_item, parent, false)
        return ViewHolder(itemView, viewType)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)

        // A null category marks the row that holds every course, so it gets the all-courses string
        // as its title.
        if (getItem(position).category != null) {
            holder.categoryTitle.text = getItem(position).category?.name
        } else {
            holder.categoryTitle.text = getString(R.string.all_courses)
        }

        // A category with null courses gets an empty list, so the nested adapter is never given
        // null.
        val list = if (getItem(position).courses != null) getItem(position).courses!! else ArrayList()
        val adapter = CourseListAdapter(context, list, object : OnListTypeAdapterListener<Course>{
            override fun onItemClick(v: View, position: Int, item: Course) {
                // Here position is the course's index in the nested list, while
                // holder.adapterPosition is the category row's current index; the third course in
                // the second category reports 1 and 2.
                mOnClickBuyCourseListener?.onClickCourse(v, holder.adapterPosition, item, position)
            }

            // Long clicks and scroll events from the nested list are ignored.
            override fun onItemLongClick(v: View, position: Int, item: Course) {

            }

            override fun onScroll(v: View, position: Int) {

            }

            override fun onScrollEnd(v: View, position: Int, item: Course) {

            }
        })
        adapter.setOnClickBuyCourseListener(object : OnClickBuyCourseListener{
            override fun onClickBuyCourse(v: View?, course: Course, position: Int) {
                mOnClickBuyCourseListener?.onClickBuyCourse(v, holder.adapterPosition, course, position)
            }
        })
        // Each bind sets a new layout manager and adapter, so a recycled row shows this category's
        // courses and not those of the row it showed before.
        holder.categoryCoursesRecyclerView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@CategoryCoursesListAdapter.context, LinearLayoutManager.HORIZONTAL, false)
            this.adapter = adapter
        }
    }

    inner class ViewHolder(itemView: View, var viewType: Int) : RecyclerView.ViewHolder(itemView) {
        var categoryTitle: TextView
        var categoryCoursesRecyclerView: RecyclerView

        init {
            categoryTitle = itemView.findViewById(R.id.categoryTitle)
            categoryCoursesRecyclerView = itemView.findViewById(R.id.categoryCoursesRecyclerView)
        }
    }
}
