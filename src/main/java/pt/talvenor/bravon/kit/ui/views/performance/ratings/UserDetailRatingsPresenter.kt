/*
 * Loads the ratings between user and target from RatingManager one page at a time and pushes each
 * outcome to the view. Construction checks the view and scheduler provider and registers the
 * presenter with the view. Each loadList runs the request on the computation scheduler and
 * delivers it on the UI scheduler. Its disposable goes into mSubscriptions, so unsubscribe cancels
 * every request still in flight. Connectivity changes switch between the list and the no-content
 * panel.
 */
package pt.talvenor.bravon.kit.ui.views.performance.ratings

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import pt.talvenor.bravon.core.kit.domain.entity.Rating
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.manager.rating.RatingManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class UserDetailRatingsPresenter(
    mView: UserDetailRatingsContract.View,
    private val user: User,
    private val target: User,
    private val ratingManager: RatingManager,
    schedulerProvider: BaseSchedulerProvider)
    : UserDetailRatingsContract.Presenter {

    /**
     * checkNotNull throws a NullPointerException right away instead of failing at a later call.
     */
    private val mView: UserDetailRatingsContract.View = Preconditions.checkNotNull(mView)
    private val mSchedulerProvider: BaseSchedulerProvider =
        Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
    private val mSubscriptions: CompositeDisposable

    init {
        mSubscriptions = CompositeDisposable()
        // Needed because the activity keeps no reference to the presenter. This call is the only
        // link between the two.
        this.mView.setPresenter(this)
    }

    override fun subscribe() {
    }

    override fun unsubscribe() {
        // clear disposes the pending requests but leaves the composite usable, so a later loadList
        // can still add to it.
        mSubscriptions.clear()
    }

    override fun onViewInit() {
        // A missing user id reaches the view as an empty string.
        mView.initList(user._id ?: "")
    }

    override fun onConnectivityChange(isOnline: Boolean) {
        if (isOnline) mView.showList() else mView.showNoContent(false)
    }

    override fun loadList(index: Int, offset: Int, forceRefresh: Boolean) {
        // Example: loadList(30, 21, false) shows the bottom loader, while loadList(0, 30, false)
        // or any forced refresh shows the swipe spinner. The callbacks repeat the same test to
        // switch off the same indicator.
        if (index != 0 && !forceRefresh) mView.setLoader(true) else mView.setRefreshing(true)

        mSubscriptions.add(ratingManager
            .list(
                user._id,
                target._id,
                index,
                offset,
                "-date"
            )
            .subscribeOn(mSchedulerProvider.computation())
            .observeOn(mSchedulerProvider.ui())
            .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ArrayList<Rating>> {

                override fun onResponse(responseCode: Int, data: ArrayList<Rating>, total: Int, timeServer: Long) {
                    if (index != 0 && !forceRefresh) mView.setLoader(false) else mView.setRefreshing(false)

                    // A total of 0 or less shows the no-content panel whatever data holds, even
                    // for a later page.
                    if (total > 0) {
                        if (forceRefresh) mView.setList(data, total) else mView.addToList(data, total)
                    } else {
                        mView.showNoContent(true)
                    }
                }

                override fun onError(responseCode: Int, error: AppError) {
                    if (index != 0 && !forceRefresh) mView.setLoader(false) else mView.setRefreshing(false)

                    // A lost connection shows the offline panel instead of an error message.
                    if (error != AppError.ERROR_NO_INTERNET) {
                        mView.showError(error)
                    } else {
                        mView.showNoContent(false)
                    }
                }

            })))
    }
}
