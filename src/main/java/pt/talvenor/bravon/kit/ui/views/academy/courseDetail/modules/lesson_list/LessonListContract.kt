/*
 * Defines the two-way contract of the lesson list screen: the presenter loads a module's lessons
 * and updates a lesson's status, and the view receives the lists, loading states, empty states and
 * the congratulations view.
 */
package pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.lesson_list

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Lesson
import pt.talvenor.bravon.core.kit.domain.entity.LessonModule
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class LessonListContract {

    interface View: BaseView<Presenter> {
        fun showList()
        fun setRefreshing(enabled: Boolean)
        /**
         * As LessonListPresenter uses them, initList seeds an empty list, setList replaces the
         * list on refresh and addToList appends after a normal load.
         */
        fun initList(list: ArrayList<Lesson>, total: Int)
        fun setList(list: ArrayList<Lesson>, total: Int)
        fun addToList(list: ArrayList<Lesson>, total: Int)
        fun showNoContent(isOnline: Boolean)
        fun showCongratsView()
    }

    interface Presenter: BasePresenter {
        val module: LessonModule
        val trophyModule: LessonModule?

        fun loadList(index: Int, offset: Int, forceRefresh: Boolean)
        fun setStatus(id: String)
    }

}
