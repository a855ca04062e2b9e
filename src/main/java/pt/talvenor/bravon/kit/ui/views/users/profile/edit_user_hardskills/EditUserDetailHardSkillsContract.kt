package pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_hardskills

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.HardSkills
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class EditUserDetailHardSkillsContract {


    interface Presenter : BasePresenter {
        /**
         * uploadUser and updateUser both take the edited user, and uploadSuccess reports the saved one.
         */
        fun uploadUser(user: User)
        fun getHardSkills()
        fun updateUser(user: User)
        fun getUserProfile(): User?

        fun loadSkillList(forceRefresh: Boolean)
    }

    interface View : BaseView<Presenter> {
        fun showHardSkillsDialog(hardSkills: ArrayList<HardSkills>)
        fun showUserInfo(user: User)
        fun uploadSuccess(user: User)
        /**
         * initSkillList builds the list's adapter; setSkillList only updates it, so it must come
         * after initSkillList.
         */
        fun initSkillList(courses: ArrayList<Course>)
        fun setSkillList(courses: ArrayList<Course>)

        fun setRefreshing(enabled: Boolean)
    }
}

val EditUserDetailHardSkillsContract.Presenter.userProfile: User? get() = getUserProfile()
