/*
 * Defines the two sides of the services settings screen: the fragment implements View and the
 * presenter implements Presenter, each seeing the other only through these interfaces.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.settings.services

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class SettingsServicesContract {


    interface View : BaseView<Presenter> {
        fun setErrorEmailJira(hasError: Boolean, error: AppError?)

        fun emailJiraIsValid(isValid: Boolean)

        fun showInfo(user: User)

        fun jiraConnectedSuccessful()

        /**
         * The email comes back with the error so the connect dialog can be reopened prefilled.
         */
        fun showErrorJiraConnection(email: String, error: AppError)

        fun saveSuccess()
    }


    interface Presenter : BasePresenter {
        fun isOwnerProfile(): Boolean

        fun connectWithJira(email: String)
    }
}
