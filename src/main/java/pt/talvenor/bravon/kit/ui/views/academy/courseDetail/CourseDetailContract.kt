package pt.talvenor.bravon.kit.ui.views.academy.courseDetail

import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

/**
 * Interface Contract that can be used to guarantee the communication between View and Presenter
 *
 */
class CourseDetailContract {

    interface View : BaseView<Presenter> {
        /**
         * The presenter passes the course here only after marking it PAID.
         */
        fun courseSuccessfullyPurchased(course: Course?)
        fun showCourseInfo(course: Course?)
    }

    interface Presenter : BasePresenter {
        val course: Course?
        fun isFromAPaidJourney(): Boolean
        /**
         * amount and currency are copied as-is into the purchase record's price and currency.
         */
        fun courseBought(paymentId: String, amount: Int, currency: String)
    }
}
