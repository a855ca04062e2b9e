/*
 * Holds the user being edited and its field group, and hands them to the view. It runs three
 * requests: saving the user, loading the country list and loading one place. Each request turns
 * the view's loader on first and off again on both success and error. Work is subscribed on the
 * computation scheduler and observed on the ui scheduler, so view callbacks arrive there. All
 * subscriptions share one CompositeDisposable, which unsubscribe clears, dropping callbacks still
 * pending.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_info

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import pt.talvenor.bravon.core.kit.domain.entity.Country
import pt.talvenor.bravon.core.kit.domain.entity.Place
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.manager.language.LanguageManager
import pt.talvenor.bravon.core.kit.domain.manager.place.PlaceManager
import pt.talvenor.bravon.core.kit.domain.manager.user.UserManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class EditUserDetailInfoPresenter(mView: EditUserDetailInfoContract.View,
                                  private var user:User,
                                  private var fieldsGroup:Int,
                                  private val authTokenManager: AuthTokenManager,
                                  private val userManager: UserManager,
                                  private val languageManager: LanguageManager,
                                  private val placeManager: PlaceManager,
                                  schedulerProvider: BaseSchedulerProvider): EditUserDetailInfoContract.Presenter {
    /**
     * Guava's checkNotNull throws a NullPointerException carrying this message if given null.
     */
    private val mSchedulerProvider = Preconditions.checkNotNull<BaseSchedulerProvider>(schedulerProvider, "schedulerProvider cannot be null")
    private val mView: EditUserDetailInfoContract.View = Preconditions.checkNotNull(mView)
    /**
     * Clearing rather than disposing keeps the container usable, so requests started after
     * unsubscribe are still tracked.
     */
    private val mSubscriptions = CompositeDisposable()

    init {
        // Registering during construction links the view to this presenter as soon as the activity
        // creates it.
        this.mView.setPresenter(this)
    }

    override fun subscribe() {

    }

    /**
     * Renders the user and group the presenter was constructed with.
     */
    override fun onViewInit() {
        mView.showUserInfo(user, fieldsGroup)
    }

    override fun unsubscribe() {
        mSubscriptions.clear()
    }

    override fun getFieldsGroup(): Int {
        return fieldsGroup
    }

    override fun getUserProfile(): User? {
        return user
    }

    /**
     * Replaces the held user locally with no request and re-renders it with the current group.
     */
    override fun updateUser(user: User) {
        this.user = user
        mView.showUserInfo(user, fieldsGroup)
    }

    override fun uploadUser(user: User) {
        // The user is stored before the request, so getUserProfile returns the edited copy even if
        // the upload then fails.
        this.user = user
        mView.setLoader(true)
        mSubscriptions.add(userManager.userMeUpdate(this.user)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver<User>(object : APIResultCallback<User> {
                    override fun onResponse(responseCode: Int, data: User, total: Int, timeServer: Long) {
                        mView.setLoader(false)
                        // The view receives the user object returned by the server, while
                        // this.user keeps the object that was submitted.
                        mView.uploadSuccess(data)
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false)
                        mView.showError(error)
                    }
                })))
    }

    override fun onConnectivityChange(isOnline: Boolean) {

    }

    override fun getLanguageList() {
        mView.setLoader(true)
        mSubscriptions.add(languageManager.countryList()
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver<ArrayList<Country>>(object : APIResultCallback<ArrayList<Country>> {
                    override fun onResponse(responseCode: Int, data: ArrayList<Country>, total: Int, timeServer: Long) {
                        mView.setLoader(false)
                        // When total is 0, nothing is cached or shown; the loader is still
                        // switched off above.
                        if (total > 0) {
                            // Caches the list in shared UiCacheMemory before showing the dialog.
                            UiCacheMemory.COUNTRIES = data
                            mView.showNationalityDialog(data)
                        }
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false)
                        // A no-internet error only hides the loader, while any other error is
                        // shown.
                        if (error != AppError.ERROR_NO_INTERNET){
                            mView.showError(error)
                        }
                    }
                })))
    }

    /**
     * The id is passed to placeManager as given.
     */
    override fun getPlace(id: String) {
        mView.setLoader(true)
        mSubscriptions.add(placeManager.getPlace(id)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver<Place>(object: APIResultCallback<Place>{
                    override fun onResponse(responseCode: Int, data: Place, total: Int, timeServer: Long) {
                        mView.setLoader(false)
                        mView.setUserAddress(data)
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false)
                        // Unlike the country list, every error here is shown, including
                        // no-internet.
                        mView.showError(error)
                    }

                })))
    }



}
