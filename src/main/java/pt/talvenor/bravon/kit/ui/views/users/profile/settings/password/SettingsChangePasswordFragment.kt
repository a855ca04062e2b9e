/*
 * Shows the change-password form and serves as its presenter's view. The fields are bound in
 * onViewCreated. The save item appears only when the presenter confirms the owner's profile, and
 * tapping it passes the three typed strings to the presenter. The presenter answers per field with
 * error or validity state, and saveSuccess hands completion to the hosting activity.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.settings.password

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.components.TextInputLayoutForm
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment

class SettingsChangePasswordFragment : BaseFragment<SettingsChangePasswordContract.Presenter>(),
    SettingsChangePasswordContract.View {

    companion object {
        /**
         * Bundle key under which newInstance stores the user as a Parcelable.
         */
        private const val USER = "SettingsChangePasswordFragment.USER"
        val TAG: String = SettingsChangePasswordFragment::class.java.name

        fun newInstance(user: User): SettingsChangePasswordFragment {
            val saveEventFragment = SettingsChangePasswordFragment()

            val args = Bundle()
            args.putParcelable(USER, user)
            saveEventFragment.arguments = args

            return saveEventFragment
        }
    }

    var mView: android.view.View? = null

    /**
     * Assigned in onViewCreated; reading these earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var oldPassword: EditTextForm
    lateinit var newPassword: EditTextForm
    lateinit var confirmNewPassword: EditTextForm

    lateinit var oldPasswordLayout: TextInputLayoutForm
    lateinit var newPasswordLayout: TextInputLayoutForm
    lateinit var confirmNewPasswordLayout: TextInputLayoutForm

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Needed so that onCreateOptionsMenu is called and the save action can appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_settings_change_password, container, false)

        return mView
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {

        newPassword = view.findViewById(R.id.newPassword)
        oldPassword = view.findViewById(R.id.oldPassword)
        confirmNewPassword = view.findViewById(R.id.confirmNewPassword)

        newPasswordLayout = view.findViewById(R.id.newPasswordLayout)
        oldPasswordLayout = view.findViewById(R.id.oldPasswordLayout)
        confirmNewPasswordLayout = view.findViewById(R.id.confirmNewPasswordLayout)

        // The fields are assigned before the base class's onViewCreated runs, so code it triggers
        // sees them set.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // If no presenter is attached yet, or the profile is not the owner's, the comparison with
        // true fails and no save item is added.
        if (presenter?.isOwnerProfile() == true) {
            inflater.inflate(R.menu.menu_save, menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.actionSave -> {

                val oldPasswordInput = oldPassword.text.toString()
                val newPasswordInput = newPassword.text.toString()
                val confirmNewPasswordInput = confirmNewPassword.text.toString()

                // Empty fields reach the presenter as empty strings. The result is not used, and
                // the method always falls through to the superclass.
                presenter?.saveNewPassword(oldPasswordInput, newPasswordInput, confirmNewPasswordInput)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Throws NullPointerException when detached. The cast throws ClassCastException under any
     * other host activity.
     */
    override fun saveSuccess() {
        ((activity ?: throw NullPointerException("null cannot be cast to non-null type pt.talvenor.bravon.kit.ui.views.users.profile.settings.password.SettingsChangePasswordActivity")) as SettingsChangePasswordActivity).setResultSuccess()
    }

    /**
     * With hasError, this shows the error's message (null when no error is given) and clears the
     * valid mark. Otherwise it hides the error but still clears the mark, so
     * oldPasswordIsValid(true) must follow to show the field as valid.
     */
    override fun setErrorOldPassword(hasError: Boolean, error: AppError?) {
        if (hasError) {
            oldPasswordLayout.error = error?.getMessage(context)
            oldPasswordLayout.isValidated = false
            oldPasswordLayout.isErrorEnabled = true
        } else {
            oldPasswordLayout.isValidated = false
            oldPasswordLayout.isErrorEnabled = false
        }
    }

    override fun oldPasswordIsValid(isValid: Boolean) {
        oldPasswordLayout.isValidated = isValid
    }

    /**
     * Same rules as setErrorOldPassword, applied to the new-password layout.
     */
    override fun setErrorNewPassword(hasError: Boolean, error: AppError?) {
        if (hasError) {
            newPasswordLayout.error = error?.getMessage(context)
            newPasswordLayout.isValidated = false
            newPasswordLayout.isErrorEnabled = true
        } else {
            newPasswordLayout.isValidated = false
            newPasswordLayout.isErrorEnabled = false
        }
    }

    override fun newPasswordIsValid(isValid: Boolean) {
        newPasswordLayout.isValidated = isValid
    }

    /**
     * Same rules again, applied to the confirmation layout.
     */
    override fun setErrorConfirmNewPassword(hasError: Boolean, error: AppError?) {
        if (hasError) {
            confirmNewPasswordLayout.error = error?.getMessage(context)
            confirmNewPasswordLayout.isValidated = false
            confirmNewPasswordLayout.isErrorEnabled = true
        } else {
            confirmNewPasswordLayout.isValidated = false
            confirmNewPasswordLayout.isErrorEnabled = false
        }
    }

    /**
     * Changes only the mark; the error text and its enabled state stay as they were.
     */
    override fun confirmNewPasswordIsValid(isValid: Boolean) {
        confirmNewPasswordLayout.isValidated = isValid
    }


}
