/*
 * Drives the hard-skills edit screen. It holds the current User, redraws it on the view, and runs
 * three remote requests: the user update, the course skills list and the organization's hard
 * skills. Each request subscribes on the computation scheduler and delivers its result on the UI
 * scheduler. Every disposable goes into one CompositeDisposable, so unsubscribe cancels whatever
 * is still pending. The presenter attaches itself to the view in its init block, so constructing
 * it is enough to wire the pair.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_hardskills

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.HardSkills
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.manager.academy.AcademyManager
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.manager.hardskills.HardSkillsManager
import pt.talvenor.bravon.core.kit.domain.manager.language.LanguageManager
import pt.talvenor.bravon.core.kit.domain.manager.user.UserManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class EditUserDetailHardSkillsPresenter(mView: EditUserDetailHardSkillsContract.View, private var user: User, private val authTokenManager: AuthTokenManager, private val userManager: UserManager, private val languageManager: LanguageManager, private val hardSkillsManager: HardSkillsManager, private val courseManager: AcademyManager, schedulerProvider: BaseSchedulerProvider) : EditUserDetailHardSkillsContract.Presenter {
    private val mSubscriptions: CompositeDisposable = CompositeDisposable()
    private val mSchedulerProvider: BaseSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
    /**
     * This is declared above the init block, and Kotlin runs initializers in textual order; moving
     * init above this line would call setPresenter on an uninitialised field.
     */
    private val mView: EditUserDetailHardSkillsContract.View = Preconditions.checkNotNull(mView)

    override fun onViewInit() {
        mView.apply {
            showUserInfo(user)
            // The list starts empty; courses arrive later through setSkillList once loadSkillList
            // completes.
            initSkillList(arrayListOf())
        }
    }

    override fun unsubscribe() {
        // clear disposes each pending request but leaves the container usable, so new requests can
        // still be added afterwards.
        mSubscriptions.clear()
    }

    override fun getUserProfile(): User {
        return user
    }

    override fun updateUser(user: User) {
        // This only replaces the local copy and redraws it; nothing is sent until uploadUser runs.
        this.user = user
        mView.apply {
            showUserInfo(user)
        }
    }

    override fun uploadUser(user: User) {
        // The user is stored before the request, so getUserProfile returns the edited user even if
        // the upload then fails.
        this.user = user
        mView.setLoader(true)
        mSubscriptions.add(userManager.userMeUpdate(this.user)
            .subscribeOn(mSchedulerProvider.computation())
            .observeOn(mSchedulerProvider.ui())
            .subscribeWith(DisposableAPIObserver(object : APIResultCallback<User> {
                override fun onResponse(responseCode: Int, data: User, total: Int, timeServer: Long) {
                    mView.apply {
                        setLoader(false)
                        uploadSuccess(data)
                    }
                }

                override fun onError(responseCode: Int, error: AppError) {
                    mView.apply {
                        setLoader(false)
                        showError(error)
                    }
                }
            }))
        )
    }

    override fun loadSkillList(forceRefresh: Boolean) {
        mSubscriptions.add(courseManager.skillsCoursesList("name")
            .subscribeOn(mSchedulerProvider.computation())
            .observeOn(mSchedulerProvider.ui())
            .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ArrayList<Course>> {
                override fun onResponse(responseCode: Int, data: ArrayList<Course>, total: Int, timeServer: Long) {
                    mView.apply {
                        setSkillList(data)
                        // Refreshing is stopped on both paths only for a forced refresh, so a
                        // plain load never touches the refresh indicator.
                        if (forceRefresh) setRefreshing(false)
                    }
                }

                override fun onError(responseCode: Int, error: AppError) {
                    mView.apply {
                        showError(error)
                        if (forceRefresh) setRefreshing(false)
                    }
                }
            }))
        )
    }

    override fun getHardSkills() {
        mView.setLoader(true)
        // A null organization is sent as an empty string rather than skipping the request.
        mSubscriptions.add(hardSkillsManager.getHardSkills(user.organization ?: "")
            .subscribeOn(mSchedulerProvider.computation())
            .observeOn(mSchedulerProvider.ui())
            .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ArrayList<HardSkills>> {
                override fun onResponse(responseCode: Int, data: ArrayList<HardSkills>, total: Int, timeServer: Long) {
                    mView.apply {
                        setLoader(false)

                        // The response's total gates the dialog, not data.size; with total 0 the
                        // loader clears but the cache and screen stay as they were.
                        if (total > 0) {
                            // This shared static cache is overwritten by each result whose total
                            // is above zero.
                            UiCacheMemory.HARDSKILLS = data
                            showHardSkillsDialog(data)
                        }
                    }
                }

                override fun onError(responseCode: Int, error: AppError) {
                    mView.apply {
                        setLoader(false)
                        // Show error only if it is different to NO_INTERNET
                        if (error != AppError.ERROR_NO_INTERNET) showError(error)
                    }
                }
            }))
        )
    }

    init {
        mView.setPresenter(this)
    }

    override fun onConnectivityChange(isOnline: Boolean) {

    }

    /**
     * This does nothing, so no data loads until the view calls loadSkillList or getHardSkills.
     */
    override fun subscribe() {

    }
}
