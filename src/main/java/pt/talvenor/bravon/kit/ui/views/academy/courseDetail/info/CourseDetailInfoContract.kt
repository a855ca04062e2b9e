package pt.talvenor.bravon.kit.ui.views.academy.courseDetail.info

import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

/**
 * Interface Contract that can be used to guarantee the communication between View and Presenter
 *
 */
class CourseDetailInfoContract {

    interface View : BaseView<Presenter> {
        /**
         * Unlike the parent contract, the course given to the view here is non-null.
         */
        fun showCourseInfo(course: Course)
    }

    interface Presenter : BasePresenter {
        val course: Course?
    }
}
