/*
 * Presenter and view contract for the academy screen. The view manages four lists: courses grouped
 * by category, challenges, highlighted courses and my courses. Each list has init, set and addTo
 * methods that receive the items together with a total count, plus a show method. The view also
 * has callbacks for the empty state, refresh and a completed purchase. The presenter adds paged
 * loading and purchase reporting to the BasePresenter hooks.
 */
package pt.talvenor.bravon.kit.ui.views.academy

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.CoursesByCategory
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class AcademyContract {

    interface Presenter: BasePresenter{

        fun loadList(index: Int, offset: Int, forceRefresh: Boolean)
        /**
         * Carries the payment id, amount and currency together with the course that was bought.
         */
        fun courseBought(paymentId:String, amount: Int, currency: String, course: Course)

    }

    interface View: BaseView<Presenter>{

        /**
         * Every list setter pairs the page of items with an overall total, separate from the
         * page's own size.
         */
        fun initList(list: ArrayList<CoursesByCategory>, total: Int)
        fun setList(list: ArrayList<CoursesByCategory>, total: Int)
        fun addToList(list: ArrayList<CoursesByCategory>, total: Int)

        fun initListChallenges(list: ArrayList<Course>, total: Int)
        fun setListChallenges(list: ArrayList<Course>, total: Int)
        fun addToListChallenges(list: ArrayList<Course>, total: Int)

        fun initListHighlighted(list: ArrayList<Course>, total: Int)
        fun setListHighlighted(list: ArrayList<Course>, total: Int)
        fun addToListHighlighted(list: ArrayList<Course>, total: Int)

        fun initListMyCourses(list: ArrayList<Course>, total: Int)
        fun setListMyCourses(list: ArrayList<Course>, total: Int)
        fun addToListMyCourses(list: ArrayList<Course>, total: Int)

        fun showList()
        fun showListChallenges()
        fun showListHighlighted()
        fun showListMyCourses()
        /**
         * Takes whether the device is online, so the empty state can differ by connectivity.
         */
        fun showNoContent(isOnline:Boolean)

        fun setRefreshing(enabled: Boolean)

        fun courseSuccessfullyPurchased(course: Course)
    }

}
