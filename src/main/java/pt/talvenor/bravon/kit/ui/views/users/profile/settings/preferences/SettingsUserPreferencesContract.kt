/*
 * Declares the contract between the preferences view and its presenter. The view reports per-input
 * validity and errors, shows the current currency and language, opens selector dialogs for lists
 * and is told when the user was updated. The presenter saves the chosen language and currency and
 * fetches the two lists.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.settings.preferences

import java.util.ArrayList
import pt.talvenor.bravon.core.kit.domain.entity.CurrencyInfo
import pt.talvenor.bravon.core.kit.domain.entity.Language
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class SettingsUserPreferencesContract {

    interface View : BaseView<Presenter> {

        /**
         * Validity and error state are passed separately for the input named by `id`, and the
         * error may be null.
         */
        fun setErrorInput(id: Int,
                          isValid: Boolean,
                          hasError: Boolean,
                          error: AppError?)

        fun displayUserCurrency(currency: CurrencyInfo?)
        fun displayUserLanguage(language: Language?)
        fun showLanguageSelectorDialog(languages: ArrayList<Language>)
        fun showCurrencySelectorDialog(currencies: ArrayList<CurrencyInfo>)
        fun onUserUpdatedSuccessfully(user: User)

    }

    interface Presenter : BasePresenter {

        /**
         * Either selection may be null.
         */
        fun savePreferences( selectedLanguage: Language?,
                            selectedCurrency: CurrencyInfo?): Boolean


        fun getLanguageList( showPopup:Boolean)
        fun getCurrencyList( showPopup:Boolean)

    }
}
