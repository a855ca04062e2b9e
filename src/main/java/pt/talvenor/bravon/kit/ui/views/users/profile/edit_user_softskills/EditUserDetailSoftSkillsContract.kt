/*
 * Pairs the view and presenter interfaces for the soft skills screen. The presenter keeps the user
 * and loads the language and experience domain lists, and the view draws the user and shows those
 * lists.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_softskills

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Language
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class EditUserDetailSoftSkillsContract {

    interface View : BaseView<Presenter> {

        fun showUserInfo(user: User, fieldsGroup: Int)
        fun showExperienceDomain(domains: ArrayList<String>)
        fun showLanguageDialog(languages: ArrayList<Language>)
        fun uploadSuccess(user: User)
    }


    interface Presenter : BasePresenter {

        fun getUserProfile(): User
        fun updateUser(user: User)
        fun uploadUser(user: User)

        fun getLanguageList()
        fun getExperienceDomains()
    }

    companion object {
        /**
         * Fields group values; the activity defines the same numbers.
         */
        val GROUP_CARRER = 0
        val GROUP_EXPERIENCE = 1
        val GROUP_SKILLS = 2
        val GROUP_LANGUAGES = 3
    }
}
