/*
 * Holds the user being edited and uploads it on request. The view renders through showUserInfo,
 * using the user returned by getUserProfile. uploadUser sends the update off the UI thread and
 * reports the outcome back on it. Because the presenter registers itself in init, the view has its
 * presenter as soon as construction ends.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_hobbies

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.manager.user.UserManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class EditUserHobbiesPresenter(
    mView: EditUserHobbiesContract.View,
    private var user: User,
    private var fieldsGroup: Int,
    private val userManager: UserManager,
    schedulerProvider: BaseSchedulerProvider
) : EditUserHobbiesContract.Presenter {

    private val mSchedulerProvider: BaseSchedulerProvider =
        Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
    private val mView: EditUserHobbiesContract.View = Preconditions.checkNotNull(mView)
    /**
     * Tracks the in-flight upload so that unsubscribe can dispose it. clear, unlike dispose,
     * leaves the container usable for later uploads.
     */
    private val mSubscriptions = CompositeDisposable()

    init {
        this.mView.setPresenter(this)
    }

    override fun getFieldsGroup(): Int {
        return fieldsGroup
    }

    override fun getUserProfile(): User {
        return user
    }

    override fun subscribe() {

    }

    override fun onViewInit() {
        mView.showUserInfo(user, fieldsGroup)
    }

    override fun onConnectivityChange(isOnline: Boolean) {

    }

    override fun unsubscribe() {
        mSubscriptions.clear()
    }

    override fun updateUser(user: User) {
        // Replaces the cached user and re-renders it with the same fieldsGroup.
        this.user = user
        mView.showUserInfo(this.user, fieldsGroup)
    }

    override fun uploadUser(user: User) {
        this.user = user
        // Both callbacks below turn the loader off again, on error as well as on success.
        mView.setLoader(true)
        mSubscriptions.add(
            userManager.userMeUpdate(this.user)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<User> {
                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false)
                        mView.showError(error)
                    }

                    override fun onResponse(responseCode: Int, data: User, total: Int, timeServer: Long) {
                        mView.setLoader(false)
                        // The view receives the user returned by the server, not the one that was
                        // sent.
                        mView.uploadSuccess(data)
                    }
                }))
        )
    }
}
