/*
 * Pairs the profile screen's view and presenter: the presenter tells the view when to build its
 * tabs or finish logout, and the view asks it whose profile is shown and hands it edited users.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.user_main_profile

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

/**
 * This specifies the contract between the view and the presenter.
 */
class UserMainProfileContract {

    interface View : BaseView<Presenter> {
        fun createTabViewPager()

        fun updateUser(user: User)

        fun createTabs(user: User, isUserMe: Boolean)

        fun logoutSuccess()

    }

    interface Presenter : BasePresenter {
        fun isOwnerProfile(): Boolean

        fun getUserProfile(): User?

        fun updateUser(user: User)
    }

}
