/*
 * Runs the services settings logic for one user. It shows that user on init, checks whether the
 * signed-in token belongs to them, and links an external account. connectWithJira first calls the
 * connector and, on success, reloads the current user and stores it in UiCacheMemory.USER_ME
 * before refreshing the view. Both requests run on the computation scheduler and report on the ui
 * scheduler. They are held in mSubscriptions so unsubscribe can drop them.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.settings.services

import com.google.common.base.Preconditions
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableCompletableObserver
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.manager.services.ServicesConnectorManager
import pt.talvenor.bravon.core.kit.domain.manager.user.UserManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class SettingsServicesPresenter(
        internal val mView: SettingsServicesContract.View,
        private val user: User,
        private val authTokenManager: AuthTokenManager,
        internal val userManager: UserManager,
        private val mServicesConnectorManager: ServicesConnectorManager,
        schedulerProvider: BaseSchedulerProvider) : SettingsServicesContract.Presenter {


    /* Properties  */
    internal val mSubscriptions: CompositeDisposable = CompositeDisposable()
    /**
     * Fails at construction with a NullPointerException carrying this message when given null.
     */
    internal val mSchedulerProvider: BaseSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")

    init {
        // Registering in init means building the presenter is enough to attach it to the view.
        mView.setPresenter(this)
    }

    override fun onViewInit() {
        mView.showInfo(user)
    }

    override fun subscribe() {}
    override fun unsubscribe() {
        // clear disposes running requests but keeps the container usable, so a later
        // connectWithJira can still add new ones.
        mSubscriptions.clear()
    }

    override fun onConnectivityChange(isOnline: Boolean) {}

    override fun isOwnerProfile(): Boolean {
        val authToken = authTokenManager.getToken()
        // With no token the left side is null and the result is false; otherwise the ids must
        // match, e.g. token user "a1" and _id "a1" gives true.
        return authToken?.user == user._id
    }

    override fun connectWithJira(email: String) {
        // Every outcome below turns the loader off again: success of both calls, an error from
        // userMe, or an error from connect.
        mView.setLoader(true)
        mSubscriptions.add(mServicesConnectorManager.connect(email, true)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(object : DisposableCompletableObserver() {
                    override fun onComplete() {
                        // The reload is added from inside onComplete, so unsubscribe cancels it as
                        // well.
                        mSubscriptions.add(userManager.userMe()
                                .subscribeOn(mSchedulerProvider.computation())
                                .observeOn(mSchedulerProvider.ui())
                                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<User> {
                                    override fun onResponse(responseCode: Int, data: User, total: Int, timeServer: Long) {
                                        // The shared cache is updated with the fresh user before
                                        // this view is refreshed.
                                        UiCacheMemory.USER_ME = data
                                        mView.setLoader(false)
                                        mView.showInfo(data)
                                        mView.jiraConnectedSuccessful()
                                    }

                                    override fun onError(responseCode: Int, e: AppError) {
                                        mView.setLoader(false)
                                        mView.showError(e)
                                    }
                                })))
                    }

                    override fun onError(e: Throwable) {
                        mView.setLoader(false)
                        val error = AppError.fromThrowable(e)
                        // Only these three connector errors send the user back to the dialog with
                        // the email; any other error goes to the generic showError.
                        if (error == AppError.ERROR_JIRA_ACCOUNT_NOT_FOUND
                                || error == AppError.ERROR_JIRA_SERVICE_DISABLED
                                || error == AppError.ERROR_JIRA_SERVICE_ORGANIZATION) {
                            mView.showErrorJiraConnection(email, error)
                        } else {
                            mView.showError(error)
                        }
                    }
                }))
    }


}
