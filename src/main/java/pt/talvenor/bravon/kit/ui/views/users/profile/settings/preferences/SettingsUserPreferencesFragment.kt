/*
 * Lets the user pick a preferred language and currency and save them from the toolbar's save
 * action. Tapping either field's button, or focusing either field, opens a single-choice list
 * dialog; the list comes from UiCacheMemory when it already holds entries, otherwise the presenter
 * is asked for it. A choice from a dialog comes back through the listener callbacks into the
 * display methods, which store it in selectedLanguage or selectedCurrency and write its label into
 * the field. Saving hands those two stored values to the presenter, which can report field errors
 * through setErrorInput or success through onUserUpdatedSuccessfully.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.settings.preferences

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import pt.talvenor.bravon.core.kit.domain.entity.CurrencyInfo
import pt.talvenor.bravon.core.kit.domain.entity.Language
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.components.TextInputLayoutForm
import pt.talvenor.bravon.kit.ui.dialog.DialogCurrencyListFragment
import pt.talvenor.bravon.kit.ui.dialog.DialogLanguageListFragment
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment

class SettingsUserPreferencesFragment : BaseFragment<SettingsUserPreferencesContract.Presenter>(), SettingsUserPreferencesContract.View,
    View.OnClickListener, View.OnFocusChangeListener, DialogLanguageListFragment.OnDialogPopupSelectionListener, DialogCurrencyListFragment.OnDialogCurrencySelectionListener {

    // region: objects and variables initialization

    companion object {
        val TAG = SettingsUserPreferencesFragment::class.java.name
        /**
         * Builds the fragment with an empty arguments bundle, so it reads nothing from its
         * arguments.
         */
        fun newInstance(): SettingsUserPreferencesFragment {
            var bundle: Bundle = Bundle()
            var fragment: SettingsUserPreferencesFragment = SettingsUserPreferencesFragment().apply {
                arguments = bundle
            }
            return fragment
        }
    }

    // fields
    lateinit var languageLayout: TextInputLayoutForm
    /**
     * These views are bound in onViewCreated; the display and error methods touch them, so calling
     * those earlier throws UninitializedPropertyAccessException.
     */
    lateinit var language: EditTextForm
    lateinit var currencyLayout: TextInputLayoutForm
    lateinit var currency: EditTextForm

    // objects
    private var selectedLanguage: Language? = null
    /**
     * Current choices, sent unchanged to the presenter on save; each stays null until a display
     * method or dialog callback sets it.
     */
    private var selectedCurrency: CurrencyInfo? = null

    // endregion

    // region: Fragment lifecycle methods.

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, the host never calls onCreateOptionsMenu, so the save action would not
        // appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_user_preferences, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        languageLayout = view.findViewById(R.id.languageLayout)
        language = view.findViewById(R.id.language)

        currencyLayout = view.findViewById(R.id.currencyLayout)
        currency = view.findViewById(R.id.currency)

        language.onFocusChangeListener = this
        currency.onFocusChangeListener = this

        view.findViewById<View>(R.id.languageButton).setOnClickListener(this)
        view.findViewById<View>(R.id.currencyButton).setOnClickListener(this)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_save, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Saving uses only the stored selections, not the field text, so the field text does
            // not affect what is saved.
            R.id.actionSave -> this.getPresenter()?.savePreferences(this.selectedLanguage, this.selectedCurrency)
        }
        return super.onOptionsItemSelected(item)
    }

    // endregion

    // region: onClickListener Methods

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.languageButton -> openLanguageList()
            R.id.currencyButton -> openCurrencyList()
        }
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        when (v?.id) {
            // Gaining focus opens the same list as the button, so keyboard or tap focus on the
            // field also starts a selection; losing focus does nothing.
            R.id.language -> if(hasFocus) openLanguageList()
            R.id.currency -> if (hasFocus) openCurrencyList()
        }
    }

    // endregion

    // region: Public methods

    override fun displayUserLanguage(language: Language?) {
        // The selection is stored even when null, but the text is only replaced for a non-null
        // language, so a null call clears the selection and keeps the old label.
        this.selectedLanguage = language
        language?.run {
            this@SettingsUserPreferencesFragment.language.setText(language.name)
        }
    }

    override fun displayUserCurrency(currency: CurrencyInfo?) {
        this.selectedCurrency = currency
        currency?.run {
            val name = Utils.getCurrencyNameByCode(currency.code ?: "")
            val symbol = Utils.getCurrencySymbolByCode(currency.code ?: "")
            // The label joins the looked-up name and symbol, so for example a name of Euro and a
            // symbol of € shows as "Euro (€)"; a null code is looked up as an empty string.
            this@SettingsUserPreferencesFragment.currency.setText(String.format("%s (%s)", name, symbol))
        }
    }

    override fun showLanguageSelectorDialog(languages: ArrayList<Language>) {
        // Opened with the current selection, single choice and not cancelable, so it closes only
        // through a pick, which arrives in onLanguageSelected.
        DialogLanguageListFragment.newInstance(
            languageList = languages,
            selectedLanguage = this.selectedLanguage,
            ArrayList(),
            isMultipleChoice = false,
            isCancelable = false,
            listener = this
        ).show(childFragmentManager, DialogLanguageListFragment.TAG)
    }

    override fun showCurrencySelectorDialog(currencies: ArrayList<CurrencyInfo>) {
        // Not cancelable either; the chosen currency arrives in onCurrencySelected.
        DialogCurrencyListFragment.newInstance(
            currencyList = currencies,
            selectedCurrency = this.selectedCurrency,
            isCancelable = false,
            listener = this
        ).show(childFragmentManager, DialogCurrencyListFragment.TAG)
    }

    override fun setErrorInput(resourceId: Int, isValidated: Boolean, isErrorEnable: Boolean, appError: AppError?) {
        // resourceId is matched against the edit text ids but updates the surrounding layout; any
        // other id is ignored.
        when (resourceId) {
            R.id.language -> {
                languageLayout.isValidated = isValidated
                languageLayout.isErrorEnabled = isErrorEnable
                if (isErrorEnable)
                    // The error text is only written while errors are enabled, so disabling errors
                    // keeps the previous message set on the layout.
                    languageLayout.error = appError?.getMessage(context)
            }
            R.id.currency -> {
                currencyLayout.isValidated = isValidated
                currencyLayout.isErrorEnabled = isErrorEnable
                if (isErrorEnable)
                    currencyLayout.error = appError?.getMessage(context)
            }
        }
    }

    /**
     * Casts the host activity, so hosting this fragment in any other activity throws
     * ClassCastException here.
     */
    override fun onUserUpdatedSuccessfully(user: User) {
        (activity as SettingsUserPreferencesActivity).setResultSuccess()
    }

    // endregion

    // region: Private methods

    private fun openLanguageList() {
        // A non-empty cache opens the dialog at once; an empty one leaves fetching the list to the
        // presenter with showPopup set to true.
        if (UiCacheMemory.USER_LANGUAGES.size > 0)
            showLanguageSelectorDialog(UiCacheMemory.USER_LANGUAGES)
        else
            this.getPresenter()?.getLanguageList(showPopup = true)
    }

    private fun openCurrencyList() {
        if (UiCacheMemory.USER_CURRENCY.size > 0)
            showCurrencySelectorDialog(UiCacheMemory.USER_CURRENCY)
        else
            this.getPresenter()?.getCurrencyList(showPopup = true)
    }

    // endregion

    // region: Listener Methods
    override fun onLanguageSelected(language: Language) {
        // Goes through displayUserLanguage so the stored selection and the field text change
        // together.
        displayUserLanguage(language)
    }

    override fun onLanguagesSelected(languages: ArrayList<Language>) {

    }

    override fun onCurrencySelected(currency: CurrencyInfo) {
        displayUserCurrency(currency)
    }

    // endregion
}
