/*
 * Pairs a rewards view that renders a Course with a presenter that supplies that Course, each side
 * typed to the other through the base interfaces.
 */
package pt.talvenor.bravon.kit.ui.views.academy.courseDetail.rewards

import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class CourseDetailRewardsContract {

    interface View : BaseView<Presenter> {

        fun showCourseRewards(course: Course)

    }

    interface Presenter : BasePresenter {

        fun getCourse(): Course?

    }
}
