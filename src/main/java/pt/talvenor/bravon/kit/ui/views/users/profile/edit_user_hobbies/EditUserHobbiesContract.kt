/*
 * Pairs a hobbies view, which shows a user with a fields-group number and reports a finished
 * upload, with a presenter that holds, locally updates and uploads that user.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_hobbies

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class EditUserHobbiesContract {
    interface View : BaseView<Presenter> {

        fun showUserInfo(user: User, fieldsGroup: Int)

        fun uploadSuccess(user: User)
    }

    interface Presenter : BasePresenter {
        fun getUserProfile(): User
        fun getFieldsGroup(): Int

        fun updateUser(user: User)

        fun uploadUser(user: User)
    }
}
