/*
 * Declares the contract for a wall screen split into tabs: a presenter with no methods of its own,
 * and a view that builds its tabs and pager and opens the add screens and floating menu.
 */
package pt.talvenor.bravon.kit.ui.views.wall

import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

/**
 * This specifies the contract between the view and the presenter.
 */
class WallTabsGroupContract {

    interface Presenter : BasePresenter

    interface View : BaseView<Presenter> {

        fun createTabs()

        fun createTabViewPager()

        fun openAddSurvey()

        fun openAddNewsInfoLayout()

        fun openAddSurveyEvent()

        fun expandFabMenu()

        fun collapseFabMenu()
    }
}
