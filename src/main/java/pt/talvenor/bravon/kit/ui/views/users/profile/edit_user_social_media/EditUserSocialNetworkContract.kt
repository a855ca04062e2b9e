/*
 * Declares the contract for the social network editing screen. The presenter exposes the edited
 * user and a fields group and accepts uploadUser and updateUser. The view is told of a successful
 * upload and is shown the user with a fields group.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_social_media

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class EditUserSocialNetworkContract {
    interface Presenter : BasePresenter {
        /*
         *
         *Variables
         *
         */

        fun getUserProfile(): User
        fun getFieldsGroup(): Int

        /*
         *
         *Functions
         *
         */

        fun uploadUser(user: User)
        fun updateUser(user: User)
    }

    interface View : BaseView<Presenter> {
        /**
         * Update UI
         */

        fun uploadSuccess(user: User)
        fun showUserInfo(user: User, fieldsGroup: Int)
    }
}
