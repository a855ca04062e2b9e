/*
 * Callbacks for buy taps and plain taps on a course within categorised lists, passing both the
 * category position and the course position.
 */
package pt.talvenor.bravon.kit.ui.adapter.courses

import android.view.View

import pt.talvenor.bravon.core.kit.domain.entity.Course

interface OnClickBuyCategoryCourseListener {
    fun onClickBuyCourse(v: View?, posCategory: Int, course: Course, posCourse: Int);
    fun onClickCourse(v: View?, posCategory: Int, course: Course, posCourse: Int);
}
