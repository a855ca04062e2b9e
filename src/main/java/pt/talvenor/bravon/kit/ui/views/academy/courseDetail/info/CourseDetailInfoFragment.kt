/*
 * Shows a course's description text as part of the course detail screen, filled in when
 * showCourseInfo is called with a course. The layout is inflated first, then the description
 * TextView is looked up, and only then does the base fragment's onViewCreated run.
 */
package pt.talvenor.bravon.kit.ui.views.academy.courseDetail.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment

/**
 * Fragment used to display a description about the course
 *
 */
class CourseDetailInfoFragment : BaseFragment<CourseDetailInfoContract.Presenter>(), CourseDetailInfoContract.View {

    /**
     * The Course description
     */
    private lateinit var courseDescription: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_course_detail_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This is assigned before super.onViewCreated so the lateinit field is ready if anything
        // started from there calls showCourseInfo; reading it earlier throws.
        courseDescription = view.findViewById(R.id.courseDescription)

        super.onViewCreated(view, savedInstanceState)
    }

    override fun showCourseInfo(course: Course) {
        courseDescription.text = course.description
    }

    companion object {
        val TAG: String = CourseDetailInfoFragment::class.java.name

        fun newInstance(): CourseDetailInfoFragment {
            // The arguments bundle is left empty because the course reaches this fragment through
            // showCourseInfo, not through fragment arguments.
            val arguments = Bundle()
            val fragment = CourseDetailInfoFragment()
            fragment.arguments = arguments
            return fragment
        }
    }
}
