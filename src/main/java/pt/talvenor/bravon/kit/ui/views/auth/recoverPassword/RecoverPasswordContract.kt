/*
 * Defines the two sides of the password recovery view and presenter pair. The view receives
 * validation state, field errors, button state, the organization chooser and the success signal.
 * The presenter takes recovery requests and a live email field to validate. BaseView ties the view
 * to this Presenter type.
 */
package pt.talvenor.bravon.kit.ui.views.auth.recoverPassword

import pt.talvenor.bravon.core.kit.domain.entity.OrganizationIdentifier
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class RecoverPasswordContract {
    interface View : BaseView<RecoverPasswordContract.Presenter> {

        fun onRecoverPasswordSuccess()

        fun emailIsValid(isValid: Boolean)

        fun setErrorEmail(hasError: Boolean, error: AppError?)

        fun setRecoverButtonStatus(enabled: Boolean)

        fun showMultipleOrganizations(email: String, organizations: ArrayList<OrganizationIdentifier>)

    }

    interface Presenter : BasePresenter {

        fun recoverPassword(email: String, organization: String?)

        fun subscribeEmailValidation(emailEditText: EditTextForm)
    }
}
