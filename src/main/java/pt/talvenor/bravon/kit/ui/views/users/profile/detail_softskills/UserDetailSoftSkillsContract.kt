/*
 * Pairs the soft-skills presenter, which holds the shown User and answers ownership, with the view
 * that renders that User along with an is-me flag.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.detail_softskills

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class UserDetailSoftSkillsContract {

    interface Presenter : BasePresenter {
        fun getUserProfile(): User?
        fun updateUser(user: User)
        fun isOwnerProfile(): Boolean
    }

    interface View : BaseView<Presenter> {
        fun showInfo(user: User, isUserMe: Boolean)
    }
}
