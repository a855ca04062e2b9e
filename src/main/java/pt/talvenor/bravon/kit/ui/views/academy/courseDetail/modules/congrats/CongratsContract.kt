/*
 * Defines the contract between the congrats fragment and its presenter: the view renders a
 * possibly null module, and the presenter adds nothing beyond BasePresenter.
 */
package pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.congrats

import pt.talvenor.bravon.core.kit.domain.entity.LessonModule
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class CongratsContract {

    interface View : BaseView<Presenter> {
        fun showContent(module: LessonModule?)
    }

    interface Presenter : BasePresenter
}
