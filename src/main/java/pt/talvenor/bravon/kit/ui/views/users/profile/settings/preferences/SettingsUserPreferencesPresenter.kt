/*
 * Presenter for a user preferences screen: it shows the user's language and currency from the
 * shared UiCacheMemory lists, and fetches a list first when its cache is empty. Socket user
 * updates arrive through a local broadcast receiver and replace the held user. getLanguageList and
 * getCurrencyList either fill the cache and show the current value, or open a selector dialog when
 * showPopup is true. savePreferences checks both selections, writes lowercased codes into the user
 * and sends the update, with results handled on the UI scheduler. subscribe and unsubscribe act on
 * the receiver only once onViewInit has created it.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.settings.preferences

import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import java.util.Locale

import pt.talvenor.bravon.core.kit.domain.entity.CurrencyInfo
import pt.talvenor.bravon.core.kit.domain.entity.Language
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.manager.currency.CurrencyManager
import pt.talvenor.bravon.core.kit.domain.manager.language.LanguageManager
import pt.talvenor.bravon.core.kit.domain.manager.user.UserManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.domain.service.sockets.user.OnSocketUserListener
import pt.talvenor.bravon.core.kit.domain.service.sockets.user.SocketUserBroadcast
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

/**
 * Registers itself as the view's presenter on construction; user is a var because socket pushes
 * and save responses replace it.
 */
class SettingsUserPreferencesPresenter(
    private val mView : SettingsUserPreferencesContract.View,
    private var user: User,
    private val mUserManager: UserManager,
    private val mLanguageManager: LanguageManager,
    private val mCurrencyManager: CurrencyManager,
    private val mSchedulerProvider: BaseSchedulerProvider
) : SettingsUserPreferencesContract.Presenter, OnSocketUserListener {

    /**
     * Created in onViewInit; subscribe and unsubscribe check isInitialized, so calling them before
     * onViewInit does nothing.
     */
    private lateinit var mSocketUserBroadcast: SocketUserBroadcast
    /**
     * Collects the disposables of every language, currency and user-update request started here.
     */
    private val mSubscriptions = CompositeDisposable()

    init {
        Preconditions.checkNotNull(mView)

        this.mView.setPresenter(this)
    }

    /**
     * Each value uses the cache if it is filled, otherwise fetches with showPopup false, so no
     * loader is shown and the result goes straight to the display.
     */
    override fun onViewInit(){
        if(UiCacheMemory.USER_LANGUAGES.isNotEmpty()){
            mView.displayUserLanguage(getUserLanguage())
        }else{
            getLanguageList(false)
        }

        if(UiCacheMemory.USER_CURRENCY.isNotEmpty()){
            mView.displayUserCurrency(getUserCurrency())
        }else{
            getCurrencyList(false)
        }

        //socket list
        mSocketUserBroadcast = SocketUserBroadcast()
        val intentFilter = IntentFilter(
            SocketUserBroadcast.BROADCAST_ACTION)
        // The listener is attached after registration; subscribe can later re-register this same
        // receiver instance.
        LocalBroadcastManager.getInstance(mView.getContext()).registerReceiver(mSocketUserBroadcast, intentFilter)
        mSocketUserBroadcast.addOnSocketUserListener(this)
    }

    /**
     * Updates both the presenter's user and the shared USER_ME, but does not redisplay the
     * language or currency.
     */
    override fun onReceiveUser(user: User) {
        this.user = user
        UiCacheMemory.USER_ME = user
    }

    /**
     * Returns null when the user has no language, the cache is empty or no code matches. The match
     * ignores case under the default locale, so "PT" matches "pt".
     */
    private fun getUserLanguage(): Language? {
        return if(user.language.isNullOrEmpty() || UiCacheMemory.USER_LANGUAGES.isEmpty()) {
            null
        }else{

            UiCacheMemory.USER_LANGUAGES.find {
                it.code?.toLowerCase(Locale.getDefault()) == user.language?.toLowerCase(Locale.getDefault())
            }
        }
    }

    /**
     * Same lookup as getUserLanguage, against the currency cache and user.currency.
     */
    private fun getUserCurrency(): CurrencyInfo? {
        return if(user.currency.isNullOrEmpty() || UiCacheMemory.USER_CURRENCY.isEmpty()) {
            null
        }else{

            UiCacheMemory.USER_CURRENCY.find {
                it.code?.toLowerCase(Locale.getDefault()) == user.currency?.toLowerCase(Locale.getDefault())
            }
        }
    }

    /**
     * With showPopup true the loader is shown and the fetched list opens a selector dialog; with
     * false the user's current language is displayed quietly.
     */
    override fun getLanguageList(showPopup: Boolean) {
        if(showPopup) mView.setLoader(true)


        mSubscriptions.add(mLanguageManager.getAvailableList()
            .subscribeOn(mSchedulerProvider.computation())
            .observeOn(mSchedulerProvider.ui())
            .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ArrayList<Language>> {
                override fun onResponse(responseCode: Int, data: ArrayList<Language>, total: Int, timeServer: Long) {
                    if(showPopup) mView.setLoader(false)

                    // A total of 0 leaves the cache untouched and shows nothing, though the loader
                    // is still hidden.
                    if(total > 0){
                        UiCacheMemory.USER_LANGUAGES = data

                        if(showPopup){
                            mView.showLanguageSelectorDialog(data)
                        }else{
                            mView.displayUserLanguage(getUserLanguage())
                        }
                    }
                }

                override fun onError(responseCode: Int, error: AppError) {
                    if(showPopup) mView.setLoader(false)
                    // No-internet errors are not shown to the user; every other error is.
                    if (!error.equals(AppError.ERROR_NO_INTERNET)) {
                        mView.showError(error)
                    }
                }
            })))
    }

    /**
     * Same flow as getLanguageList, but for currencies and the USER_CURRENCY cache.
     */
    override fun getCurrencyList(showPopup: Boolean) {
        if(showPopup) mView.setLoader(true)

        mSubscriptions.add(mCurrencyManager.getList()
            .subscribeOn(mSchedulerProvider.computation())
            .observeOn(mSchedulerProvider.ui())
            .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ArrayList<CurrencyInfo>> {
                override fun onResponse(responseCode: Int, data: ArrayList<CurrencyInfo>, total: Int, timeServer: Long) {
                    if(showPopup) mView.setLoader(false)

                    if(total > 0){
                        UiCacheMemory.USER_CURRENCY = data

                        if(showPopup){
                            mView.showCurrencySelectorDialog(data)
                        }else{
                            mView.displayUserCurrency(getUserCurrency())
                        }
                    }
                }

                override fun onError(responseCode: Int, error: AppError) {
                    if(showPopup) mView.setLoader(false)
                    if (!error.equals(AppError.ERROR_NO_INTERNET)) {
                        mView.showError(error)
                    }
                }
            })))
    }

    /**
     * Both fields are checked before returning, so each input shows its error or valid state in
     * one pass. The method returns false on every path, and success is reported through
     * onUserUpdatedSuccessfully.
     */
    override fun savePreferences(selectedLanguage: Language?, selectedCurrency: CurrencyInfo?): Boolean {
        var errorFound = false

        if(selectedLanguage == null){
            errorFound = true
            mView.setErrorInput(R.id.language, false, true, AppError.ERROR_LANGUAGE_EMPTY)
        }else{
            mView.setErrorInput(R.id.language, true, false, null)
        }

        if(selectedCurrency == null){
            errorFound = true
            mView.setErrorInput(R.id.currency, false, true, AppError.ERROR_CURRENCY_EMPTY)
        }else{
            mView.setErrorInput(R.id.currency, true, false, null)
        }

        if(errorFound) return false

        mView.setLoader(true)
        // Codes are stored lowercased, and the held user is changed before the request is sent.
        user.language = selectedLanguage?.code?.toLowerCase(Locale.getDefault())
        user.currency = selectedCurrency?.code?.toLowerCase(Locale.getDefault())

        mSubscriptions.add(mUserManager.userMeUpdate(user)
            .subscribeOn(mSchedulerProvider.computation())
            .observeOn(mSchedulerProvider.ui())
            .subscribeWith(DisposableAPIObserver(object : APIResultCallback<User> {
                // The server's user replaces both the local copy and USER_ME before the view is
                // told of success.
                override fun onResponse(responseCode: Int, data: User, total: Int, timeServer: Long) {
                    user = data
                    UiCacheMemory.USER_ME = data

                    mView.setLoader(false)
                    mView.onUserUpdatedSuccessfully(data)
                }

                override fun onError(responseCode: Int, error: AppError) {
                    mView.setLoader(false)
                    mView.showError(error)
                }
            })))

        return false

    }

    /**
     * Connectivity changes cause no action here.
     */
    override fun onConnectivityChange(isOnline: Boolean) {

    }

    /**
     * Unregistering before registering leaves a single registration even when subscribe runs after
     * onViewInit or runs repeatedly.
     */
    override fun subscribe() {
        if (::mSocketUserBroadcast.isInitialized) {
            val broadcastManager = LocalBroadcastManager.getInstance(mView.getContext())
            broadcastManager.unregisterReceiver(mSocketUserBroadcast)
            broadcastManager.registerReceiver(mSocketUserBroadcast, IntentFilter(SocketUserBroadcast.BROADCAST_ACTION))
        }
    }

    /**
     * Only the broadcast registration is removed; the listener stays attached to the receiver.
     */
    override fun unsubscribe() {
        if (::mSocketUserBroadcast.isInitialized) {
            LocalBroadcastManager.getInstance(mView.getContext()).unregisterReceiver(mSocketUserBroadcast)
        }
    }

}
