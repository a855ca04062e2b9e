/*
 * Drives the social network editing screen. It keeps the user being edited and the fields group,
 * draws them through the view, and sends edits to the server. The constructor registers itself
 * with the view, and the view then calls onViewInit to draw the starting state. updateUser only
 * replaces the local user and redraws it, while uploadUser also starts a userMeUpdate request
 * whose result arrives on the ui scheduler. All requests are held in one CompositeDisposable,
 * which unsubscribe clears.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_social_media

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.manager.user.UserManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

internal class EditUserSocialNetworkPresenter(/* VIEW */
                                              mView: EditUserSocialNetworkContract.View,
                                              /* DATA */
                                              private var user: User,
                                              private var fieldsGroup: Int,
                                              /* STORE */
                                              private val authTokenManager: AuthTokenManager,
                                              private val userManager: UserManager,
                                              /* SCHEDULER */
                                              schedulerProvider: BaseSchedulerProvider) : EditUserSocialNetworkContract.Presenter {
    private val mSchedulerProvider: BaseSchedulerProvider
    private val mView: EditUserSocialNetworkContract.View
    /**
     * Holds every in-flight request. clear in unsubscribe disposes them but leaves the container
     * usable for later uploads.
     */
    private val mSubscriptions: CompositeDisposable

    override fun onViewInit() {
        mView.showUserInfo(user, fieldsGroup)
    }

    override fun subscribe() {

    }

    override fun unsubscribe() {
        mSubscriptions.clear()
    }

    override fun getFieldsGroup(): Int {
        return fieldsGroup
    }

    override fun getUserProfile(): User {
        return user
    }

    override fun updateUser(user: User) {
        this.user = user
        mView.showUserInfo(user, fieldsGroup)
    }

    /**
     * The user is stored before the request starts, so getUserProfile returns the edited user even
     * if the upload then fails.
     */
    override fun uploadUser(user: User) {
        this.user = user
        this.mView.setLoader(true)

        // Work is subscribed on the computation scheduler and observed on the ui scheduler, so
        // both callbacks can touch the view directly.
        mSubscriptions.add(
            userManager.userMeUpdate(this.user)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<User> {
                    // The view gets the user the server returned, while this.user keeps the copy
                    // that was sent.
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

    override fun onConnectivityChange(isOnline: Boolean) {

    }

    /**
     * The fields are set before setPresenter, so the view can call back into this presenter as
     * soon as it is registered.
     */
    init {
        mSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
        this.mView = Preconditions.checkNotNull(mView)
        mSubscriptions = CompositeDisposable()
        this.mView.setPresenter(this)
    }
}
