/*
 * Defines both sides of the hard-skills profile screen. The view renders a user plus an
 * own-profile flag, and the presenter owns, hands out and replaces that user.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.detail_hardskills

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class UserDetailHardSkillsContract {
    interface View : BaseView<Presenter> {
        fun showInfo(user: User, isMe : Boolean)
    }

    interface Presenter : BasePresenter{
        fun isOwnerProfile(): Boolean
        fun getUserProfile(): User
        fun updateUser(user: User)
    }
}
