/*
 * Declares the view–presenter pair for the user detail edit screen. The presenter keeps the user
 * and field group and runs the save and lookup requests. The view renders the user and receives
 * each request's result.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_info

import pt.talvenor.bravon.core.kit.domain.entity.Country
import pt.talvenor.bravon.core.kit.domain.entity.Place
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class EditUserDetailInfoContract {

    companion object {
        /**
         * The same group numbers as the activity's constants, 0 to 3.
         */
        val GROUP_INFO = 0
        val GROUP_CONTACTS = 1
        val GROUP_COMPANY = 2
        val GROUP_HOBBIES = 3
    }

    interface View : BaseView<Presenter> {
        fun showUserInfo(user: User, fieldsGroup: Int)
        fun uploadSuccess(user: User)
        fun showNationalityDialog(nationalities: ArrayList<Country>)
        fun setUserAddress(place: Place)
    }

    interface Presenter : BasePresenter {
        fun getFieldsGroup(): Int
        fun getUserProfile(): User?
        fun updateUser(user: User)
        fun uploadUser(user: User)
        fun getLanguageList()
        fun getPlace(id: String)
    }

}

/**
 * Reads through getUserProfile on each access, so it holds no state of its own.
 */
val EditUserDetailInfoContract.Presenter.userProfile: User? get() = getUserProfile()
