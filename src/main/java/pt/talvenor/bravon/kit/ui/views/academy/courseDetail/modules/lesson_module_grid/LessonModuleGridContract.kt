/*
 * Defines the contract of the lesson module grid: the view receives module lists and empty states,
 * and the presenter exposes the modules, course, optional game and optional next trophy module it
 * was given, and loads the list.
 */
package pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.lesson_module_grid

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.LessonModule
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class LessonModuleGridContract {

    interface View: BaseView<Presenter> {
        fun showList()
        fun initList(list: ArrayList<LessonModule>, total: Int)
        fun setList(list: ArrayList<LessonModule>, total: Int)
        fun addToList(list: ArrayList<LessonModule>, total: Int)
        fun showNoContent(isOnline: Boolean)
    }

    interface Presenter: BasePresenter {
        /**
         * The grid activity hands its module list, or an empty one when the intent carried none,
         * to the presenter's constructor.
         */
        val modules: ArrayList<LessonModule>
        val course: Course
        val game: Game?
        val nextTrophyModule: LessonModule?

        fun loadList(index: Int, offset: Int, forceRefresh: Boolean)
    }

}
