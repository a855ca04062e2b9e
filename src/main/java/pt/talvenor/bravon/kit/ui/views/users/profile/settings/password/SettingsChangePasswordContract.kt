/*
 * Declares both sides of the change-password screen. The presenter takes the three typed values
 * and answers the owner check. The view receives a success callback and, for each field, an error
 * toggle and a validity mark.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.settings.password

import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class SettingsChangePasswordContract {

    interface View : BaseView<Presenter> {

        fun saveSuccess()

        // Old Password
        fun setErrorOldPassword(hasError: Boolean, error: AppError?)
        fun oldPasswordIsValid(isValid: Boolean)

        // New Password
        fun setErrorNewPassword(hasError: Boolean, error: AppError?)
        fun newPasswordIsValid(isValid: Boolean)

        // Confirm New Password
        fun setErrorConfirmNewPassword(hasError: Boolean, error: AppError?)
        fun confirmNewPasswordIsValid(isValid: Boolean)
    }

    interface Presenter : BasePresenter {

        /**
         * Receives the raw field text. The fragment's save action ignores the Boolean result.
         */
        fun saveNewPassword(oldPassword: String, newPassword: String, confirmPassword: String): Boolean
        fun isOwnerProfile(): Boolean
    }
}
