/*
 * Defines the MVP pair for the user profile screen: the view draws a user along with a flag saying
 * whether it is the signed-in user, and the presenter holds that user and answers ownership and
 * block questions.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.user_profile

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.entity.UserProgressByBlock
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class UserProfileContract {

    interface View : BaseView<Presenter> {

        fun showInfo(user: User, isUserMe: Boolean)

        fun updateInfo(user: User, isUserMe: Boolean)

    }

    interface Presenter : BasePresenter {

        fun isBlockDisabled(block: UserProgressByBlock.BLOCK): Boolean
        fun isOwnerProfile(): Boolean

        fun getUserProfile(): User
        fun updateUser(user: User)

    }

}

/**
 * Reads through to getUserProfile on every access, so it returns whatever user the presenter
 * currently holds, not a copy taken earlier.
 */
val UserProfileContract.Presenter.userProfile: User get() = getUserProfile()
