/*
 * Declares the tab screen's view and a presenter that adds nothing to BasePresenter; the view
 * builds its pager and its tab strip.
 */
package pt.talvenor.bravon.kit.ui.views.users

import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class WhoIsWhoChatSuperviewContract {
    interface View : BaseView<WhoIsWhoChatSuperviewContract.Presenter> {
        fun createTabs()

        fun createTabViewPager()
    }

    interface Presenter : BasePresenter
}
