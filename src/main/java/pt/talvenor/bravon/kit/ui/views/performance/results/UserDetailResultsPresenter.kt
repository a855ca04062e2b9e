/*
 * Loads pages of a user's game results from UserGameResultsManager and tells the view how to show
 * them. Each loadList call picks a loading indicator from its arguments and runs the request on
 * the computation scheduler. The reply is delivered on the ui scheduler, where it chooses between
 * appending, replacing, an empty state or an error. Every request is held in one
 * CompositeDisposable, so unsubscribe drops all requests in flight.
 */
package pt.talvenor.bravon.kit.ui.views.performance.results

import com.google.common.base.Preconditions
import io.reactivex.disposables.CompositeDisposable
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.entity.UserGameResults
import pt.talvenor.bravon.core.kit.domain.manager.user.UserManager
import pt.talvenor.bravon.core.kit.domain.manager.userGameResults.UserGameResultsManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider
import pt.talvenor.bravon.kit.ui.views.performance.results.UserDetailResultsContract.Presenter
import pt.talvenor.bravon.kit.ui.views.performance.results.UserDetailResultsContract.View

class UserDetailResultsPresenter(
    mView: View, user: User, userGameResultsManager: UserGameResultsManager,
    userManager: UserManager,
    schedulerProvider: BaseSchedulerProvider
) : Presenter {
    private val mView: View
    private val mSchedulerProvider: BaseSchedulerProvider
    private val mSubscriptions: CompositeDisposable
    private val user: User

    private val userGameResultsManager: UserGameResultsManager
    private val userManager: UserManager

    init {
        this.mView = Preconditions.checkNotNull(mView)
        this.user = user
        this.userGameResultsManager = userGameResultsManager
        this.userManager = userManager
        mSchedulerProvider =
            Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
        mSubscriptions = CompositeDisposable()
        // Hands itself to the view during construction, so the view can call back into it once
        // built.
        this.mView.setPresenter(this)
    }

    override fun subscribe() {}
    override fun unsubscribe() {
        // clear disposes each added request but leaves the container usable, so later loadList
        // calls still work after a resume.
        mSubscriptions.clear()
    }

    override fun onViewInit() {
        // A null user id becomes an empty string for the adapter, while loadList still passes the
        // id as it is.
        mView.initList(user._id ?: "")
    }

    override fun onConnectivityChange(isOnline: Boolean) {
        if (isOnline) {
            // Back online, the view restores the list; offline, it shows the empty state without
            // making a request.
            mView.showList()
        } else {
            mView.showNoContent(false)
        }
    }

    override fun loadList(index: Int, offset: Int, forceRefresh: Boolean) {
        // Example: loadList(30, 21, false) from scrolling uses the loader, while loadList(0, 30,
        // false) or any forced call uses the pull-to-refresh indicator. Both callbacks repeat this
        // test to switch the same indicator off.
        if (index != 0 && !forceRefresh) {
            mView.setLoader(true)
        } else {
            mView.setRefreshing(true)
        }
        mSubscriptions.add(
            userGameResultsManager.list(user._id, index, offset, "-date")
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui()).subscribeWith(
                    DisposableAPIObserver(
                        object :
                            APIResultCallback<ArrayList<UserGameResults>> {
                            override fun onResponse(
                                responseCode: Int,
                                data: ArrayList<UserGameResults>,
                                total: Int,
                                timeServer: Long
                            ) {
                                if (index != 0 && !forceRefresh) {
                                    mView.setLoader(false)
                                } else {
                                    mView.setRefreshing(false)
                                }
                                // A total of 0 or less means the user has no results, so the empty
                                // state is shown even for a later page.
                                if (total > 0) {
                                    // Only forced reloads replace the rows; the first unforced
                                    // page from row 0 is appended to the empty adapter.
                                    if (forceRefresh) {
                                        mView.setList(data, total)
                                    } else {
                                        mView.addToList(data, total)
                                    }
                                } else {
                                    mView.showNoContent(true)
                                }
                            }

                            override fun onError(
                                responseCode: Int,
                                error: AppError
                            ) {
                                if (index != 0 && !forceRefresh) {
                                    mView.setLoader(false)
                                } else {
                                    mView.setRefreshing(false)
                                }
                                // A lost connection shows the empty state instead of an error
                                // message, and any other error goes to the view's showError.
                                if (error != AppError.ERROR_NO_INTERNET) {
                                    mView.showError(error)
                                } else {
                                    mView.showNoContent(false)
                                }
                            }
                        })
                )
        )
    }

}
