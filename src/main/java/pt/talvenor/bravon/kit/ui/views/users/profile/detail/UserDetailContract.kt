/*
 * Pairs a profile view that shows user info and tabs, applies updates and handles logout with a
 * presenter giving the profile user, whether it is the owner's, and updates.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.detail

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class UserDetailContract {
    interface View : BaseView<Presenter> {
        fun showUserInfo(user: User, isUserMe: Boolean)

        fun createTabs(user: User, isUserMe: Boolean)

        fun updateUser(user: User)

        fun logoutSuccess()
    }

    interface Presenter : BasePresenter {
        fun getUserProfile(): User

        fun isOwnerProfile(): Boolean

        fun updateUser(user: User)
    }
}
