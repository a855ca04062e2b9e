/*
 * Defines the complete-registration screen's contract: the presenter loads the user for the token,
 * validates three form fields and submits them, while the view shows each field's error and
 * validity, the button state and success.
 */
package pt.talvenor.bravon.kit.ui.views.auth.completeRegistration

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class CompleteRegistrationContract {
    interface View : BaseView<Presenter> {
        /**
         * Both arguments are nullable, so the view must handle a user, an error, or neither.
         */
        fun initForm(userMe: User?, error: AppError?)

        fun setErrorUserName(hasError : Boolean, error: AppError?)

        fun setErrorPassword(hasError : Boolean, error: AppError?)

        fun setErrorConfirmPassword(hasError : Boolean, error: AppError?)

        fun usernameIsValid(isValid : Boolean)

        fun passwordIsValid(isValid : Boolean)

        fun passwordConfirmIsValid(isValid : Boolean)

        fun setRegistrationButtonStatus(enabled : Boolean)

        fun onRegistrationSuccess(userMe : User)


    }

    interface Presenter : BasePresenter {
        fun completeUserRegistration(username : String, password :  String, confirmPassword : String) : Boolean

        fun getUserByToken()

        /**
         * Takes the username, password and confirmation inputs together, matching the three pairs
         * of error and validity callbacks on the view.
         */
        fun subscribeFormValidation(userNameEditText: EditTextForm, passwordEditText: EditTextForm,
                                     confirmPasswordEditText: EditTextForm )
    }
}
