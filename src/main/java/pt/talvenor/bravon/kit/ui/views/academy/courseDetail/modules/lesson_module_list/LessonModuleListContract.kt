/*
 * Contract between the lesson module list view and its presenter. The view receives lists, a
 * refresh state and empty or list displays. The presenter exposes the course, the optional game,
 * the lock and context flags and the current modules, and it drives loading.
 */
package pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.lesson_module_list

import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.LessonModule
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class LessonModuleListContract {

    interface View : BaseView<Presenter>{
        fun setList(list: ArrayList<LessonModule>, total: Int)
        fun addToList(list: ArrayList<LessonModule>, total: Int)
        fun initList(list: ArrayList<LessonModule>, total: Int)
        fun setRefreshing(enabled: Boolean)
        /**
         * isOnline tells the view which empty state to show.
         */
        fun showNoContent(isOnline: Boolean)
        fun showList()
    }

    interface Presenter : BasePresenter{
        fun getModules(): ArrayList<LessonModule>
        fun getCourse(): Course
        fun getGame(): Game?
        fun isCourseLocked(): Boolean
        /**
         * In this package, LessonModuleListActivity sets this flag to false.
         */
        fun isOnCourseDetail(): Boolean
        fun getUserMe()
        /**
         * forceRefresh marks a user-requested reload, as opposed to a first load.
         */
        fun loadList(index: Int, offset: Int, forceRefresh: Boolean)
    }
}
