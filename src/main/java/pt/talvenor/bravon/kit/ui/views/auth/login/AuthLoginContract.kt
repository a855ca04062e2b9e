/*
 * Defines the two sides of the login screen. The presenter takes the credentials and the form
 * fields to validate. The view receives per-field validity and errors, the login button state,
 * success, and a location-permission request. When an account spans several organizations, the
 * view is given the list along with the entered credentials.
 */
package pt.talvenor.bravon.kit.ui.views.auth.login

import java.util.ArrayList
import pt.talvenor.bravon.core.kit.domain.entity.OrganizationIdentifier
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class AuthLoginContract {

    interface View: BaseView<Presenter> {
        fun setErrorEmail(hasError: Boolean, error: AppError?)
        fun setErrorPassword(hasError: Boolean, error: AppError?)
        fun setLoginButtonStatus(enabled: Boolean)

        fun onLoginSuccess(userMe: User, didOpenFromWelcome: Boolean)
        fun onRequestLocationPermission(): Boolean

        fun emailIsValid(isValid: Boolean)
        fun passwordIsValid(isValid: Boolean)

        /**
         * The email and password come back with the list, so the view holds what it needs to call
         * loginUser again with a chosen organization.
         */
        fun showMultipleOrganizations(email: String, password: String, organizations: ArrayList<OrganizationIdentifier>)
    }

    interface Presenter: BasePresenter {
        /**
         * organization is nullable, so a login can be attempted before any organization is chosen.
         */
        fun loginUser(email: String, password: String, organization: String?): Boolean
        fun subscribeFormValidation(emailEditText: EditTextForm, passwordEditText: EditTextForm)
        fun connectLocationService()
        fun permissionLocationGranted()
    }
}
