package pt.talvenor.bravon.kit.ui.views.academy.courseDetail

import android.view.View

import pt.talvenor.bravon.core.kit.domain.entity.Course

/**
 * Click listener called to buy a course
 *
 */
interface OnClickBuyCourseListener {
    /**
     * pos is the clicked item's position. The detail screen passes -1.
     */
    fun onClickBuyCourse(v: View?, course: Course, pos: Int)
}
