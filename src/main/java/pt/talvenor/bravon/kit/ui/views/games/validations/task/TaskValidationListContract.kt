/*
 * Declares the view and presenter sides of a screen that lists JourneyTaskValidation items. The
 * view switches between empty and list states, appends or replaces items along with a total count,
 * and drops single items once accepted or rejected. The presenter loads pages by start index and
 * takes accept and reject requests.
 */
package pt.talvenor.bravon.kit.ui.views.games.validations.task

import pt.talvenor.bravon.core.kit.domain.entity.JourneyTaskValidation
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class TaskValidationListContract {

    interface View : BaseView<Presenter> {
        fun showNoContent(isOnline: Boolean)
        fun showList()
        fun initList()

        fun addToList(taskValidations: ArrayList<JourneyTaskValidation>, total : Int)
        fun setList(taskValidations: ArrayList<JourneyTaskValidation>, total : Int)

        fun setRefreshing(enabled : Boolean)

        fun scoreAccepted(taskValidation : JourneyTaskValidation)
        fun scoreRejected(taskValidation : JourneyTaskValidation)
    }

    interface Presenter : BasePresenter {
        fun loadList(index: Int, offset: Int, forceRefresh : Boolean)

        fun acceptTask(taskValidation : JourneyTaskValidation)
        fun rejectTask(taskValidation : JourneyTaskValidation)
    }
}
