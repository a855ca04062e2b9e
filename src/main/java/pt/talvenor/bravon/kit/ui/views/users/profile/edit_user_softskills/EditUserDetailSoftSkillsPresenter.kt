/*
 * Drives the soft skills editing screen. It keeps the user and fields group, draws them through
 * the view, and loads the lists the view needs. Each of the three requests (user upload, language
 * list, experience domains) turns the loader on, runs on the computation scheduler and reports on
 * the ui scheduler. Each then turns the loader off in either callback. Loaded lists are stored in
 * UiCacheMemory before they are shown. All requests are held in one CompositeDisposable, and
 * clearing it in unsubscribe also stops their callbacks.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_softskills

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Language
import pt.talvenor.bravon.core.kit.domain.entity.SoftSkills
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.manager.language.LanguageManager
import pt.talvenor.bravon.core.kit.domain.manager.user.UserManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

internal class EditUserDetailSoftSkillsPresenter(/* VIEW */
                                                 mView: EditUserDetailSoftSkillsContract.View,
                                                 /* DATA */
                                                 private var user: User,
                                                 private var fieldsGroup: Int,
                                                 /* STORE */
                                                 private val authTokenManager: AuthTokenManager,
                                                 private val userManager: UserManager,
                                                 private val languageManager: LanguageManager,
                                                 /* SCHEDULER */
                                                 schedulerProvider: BaseSchedulerProvider
) : EditUserDetailSoftSkillsContract.Presenter {
    private val mSchedulerProvider: BaseSchedulerProvider
    private val mView: EditUserDetailSoftSkillsContract.View
    private val mSubscriptions: CompositeDisposable

    override fun onViewInit() {
        // Filling in an empty SoftSkills changes the passed User itself, so the view and later
        // uploads can rely on softSkills being non-null.
        if (user.softSkills == null) user.softSkills = SoftSkills()
        mView.showUserInfo(user, fieldsGroup)
    }

    override fun subscribe() {

    }

    /**
     * Cleared requests run neither callback, so a request disposed mid-flight leaves the view
     * untouched, including the loader.
     */
    override fun unsubscribe() {
        mSubscriptions.clear()
    }

    override fun getUserProfile(): User {
        return user
    }

    override fun updateUser(user: User) {
        this.user = user
        mView.showUserInfo(user, fieldsGroup)
    }

    /**
     * The user is stored first, so getUserProfile returns the edit even if the upload fails. On
     * success the view gets the server's copy, while this.user keeps the one that was sent.
     */
    override fun uploadUser(user: User) {
        this.user = user
        this.mView.setLoader(true)

        mSubscriptions.add(
            userManager.userMeUpdate(this.user)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<User> {
                    override fun onResponse(responseCode: Int, data: User, total: Int, timeServer: Long) {
                        mView.setLoader(false)
                        mView.uploadSuccess(data)
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false)
                        mView.showError(error)
                    }
                }))
        )
    }

    override fun getLanguageList() {
        mView.setLoader(true)

        mSubscriptions.add(
            languageManager.languageList()
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ArrayList<Language>> {
                    override fun onResponse(responseCode: Int, data: ArrayList<Language>, total: Int, timeServer: Long) {
                        mView.setLoader(false)

                        // The check uses the reported total, not data.size. With a total of 0 the
                        // loader is hidden, and neither the cache nor the dialog changes.
                        if (total > 0) {
                            UiCacheMemory.LANGUAGES = data
                            mView.showLanguageDialog(data)
                        }
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false)
                        // A no-internet error only hides the loader; any other error is also
                        // shown.
                        if(!error.equals(AppError.ERROR_NO_INTERNET))
                            mView.showError(error)
                    }
                }))
        )
    }

    override fun getExperienceDomains() {
        mView.setLoader(true)

        mSubscriptions.add(
            userManager.getExperienceDomain(user.organization ?: "")
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ArrayList<String>> {
                    override fun onResponse(responseCode: Int, data: ArrayList<String>, total: Int, timeServer: Long) {
                        mView.setLoader(false)
                        // This is the same total check as for the language list: with a total of 0
                        // the cached domains stay as they were and nothing is shown.
                        if (total > 0) {
                            UiCacheMemory.EXPERIENCE_DOMAINS = data
                            mView.showExperienceDomain(data)
                        }
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false)
                        if(!error.equals(AppError.ERROR_NO_INTERNET))
                            mView.showError(error)
                    }
                }))
        )
    }

    override fun onConnectivityChange(isOnline: Boolean) {

    }

    /**
     * The fields are set before setPresenter, so the view can call into this presenter the moment
     * it is registered.
     */
    init {
        mSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
        this.mView = Preconditions.checkNotNull(mView)
        mSubscriptions = CompositeDisposable()
        this.mView.setPresenter(this)
    }
}
