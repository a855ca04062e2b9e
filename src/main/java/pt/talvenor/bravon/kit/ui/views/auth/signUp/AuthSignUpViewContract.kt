/*
 * Pairs the sign-up presenter and view interfaces. The view sends raw form input to createUser and
 * an organization choice to loginUser; the presenter answers through the view's methods.
 */
package pt.talvenor.bravon.kit.ui.views.auth.signUp

import java.util.ArrayList
import pt.talvenor.bravon.core.kit.domain.entity.OrganizationIdentifier
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class AuthSignUpViewContract {
    interface Presenter : BasePresenter {
        fun createUser(firstName: String, lastName: String, email: String, password: String, confirmPassword: String)
        fun loginUser(email: String, password: String, organization: String?)
    }

    interface View : BaseView<Presenter> {
        /**
         * The fragment's implementation matches id against its form fields' view ids and ignores
         * any other id.
         */
        fun setErrorInput(id: Int, isValid: Boolean, hasError: Boolean, error: AppError?)
        fun onUserCreatedSuccessfully(user: User)
        fun showMultipleOrganizations(email: String, password: String, organizations: ArrayList<OrganizationIdentifier>)
    }
}
