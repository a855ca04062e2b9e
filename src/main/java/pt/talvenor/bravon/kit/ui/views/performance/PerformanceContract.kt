/*
 * Declares the performance screen's view/presenter pair. The presenter loads and exposes the user
 * and a badge. The view shows the user's info, builds tabs for that user and displays the badge.
 */
package pt.talvenor.bravon.kit.ui.views.performance

import pt.talvenor.bravon.core.kit.domain.entity.BadgeAPI
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class PerformanceContract {

    interface View : BaseView<Presenter> {
        fun showUserInfo(user: User)
        fun createTabs(user: User)
        fun setBadge(badgeAPI: BadgeAPI)
    }

    interface Presenter : BasePresenter {
        /**
         * The user may be null until it is loaded; the badge is never null.
         */
        fun getUser(): User?
        fun getBadge(): BadgeAPI

        fun loadInfo()
        fun loadBadge()
        fun onViewDestroyed()
        fun resetWallBadge()
    }
}
