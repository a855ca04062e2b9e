/*
 * Pairs the validations view, which builds its tab pager, with a presenter that adds nothing to
 * BasePresenter.
 */
package pt.talvenor.bravon.kit.ui.views.games.validations

import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class ValidationsListContract : Any() {

    interface View : BaseView<Presenter> {
        fun createTabViewPager()
        fun createTabs()

    }

    interface Presenter : BasePresenter
}
