/*
 * Drives a paged list of task validations and lets the user approve or reject each one, pushing
 * every outcome into the view. The constructor registers the presenter with the view, and
 * onViewInit asks the view to set up its list. loadList runs the journey manager's request on the
 * computation scheduler and delivers the result on the UI scheduler. The forceRefresh flag decides
 * whether a page replaces the list (refresh indicator) or is appended (loader). Every request is
 * kept in one CompositeDisposable, so unsubscribe drops all pending callbacks at once.
 */
package pt.talvenor.bravon.kit.ui.views.games.validations.task

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.JourneyTaskValidation
import pt.talvenor.bravon.core.kit.domain.manager.journey.JourneyManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class TaskValidationListPresenter(
        mView: TaskValidationListContract.View,
        mJourneyManager: JourneyManager,
        schedulerProvider: BaseSchedulerProvider) : TaskValidationListContract.Presenter {

    private val mJourneyManager: JourneyManager
    private val mView: TaskValidationListContract.View
    private val mSchedulerProvider: BaseSchedulerProvider
    /**
     * Holds every request started here; clear() disposes them but leaves the container reusable,
     * so loading can resume after a later subscribe.
     */
    private val mSubscriptions: CompositeDisposable
    private var isOnline: Boolean

    init
    {
        this.mJourneyManager = mJourneyManager
        // checkNotNull throws a NullPointerException at construction if the view or scheduler
        // provider is null; the journey manager gets no such check.
        this.mView = Preconditions.checkNotNull(mView)
        this.mSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
        this.mSubscriptions = CompositeDisposable()
        this.isOnline = true

        // Runs last in init, so by the time the view gets the presenter every field is already
        // assigned.
        this.mView.setPresenter(this)
    }

    override fun subscribe() {

    }

    override fun onViewInit() {
        mView.initList()
    }

    override fun unsubscribe() {
        mSubscriptions.clear()
    }

    /**
     * Offline swaps the list for the no-content state flagged false; coming back online only shows
     * the list again and does not reload it.
     */
    override fun onConnectivityChange(isOnline: Boolean) {
        this.isOnline = isOnline
        if(isOnline)
            mView.showList()
        else
            mView.showNoContent(false)
    }

    /**
     * forceRefresh true means the view's refresh indicator is already spinning, so the loader is
     * skipped and the page replaces the list. With false the loader shows and the page is
     * appended.
     */
    override fun loadList(index: Int, offset: Int, forceRefresh: Boolean) {
        if(!forceRefresh)
            mView.setLoader(true)
        mSubscriptions.add(mJourneyManager.getTaskValidationList(index,offset,"-date")
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object: APIResultCallback<ArrayList<JourneyTaskValidation>> {
                    override fun onResponse(responseCode: Int, data: ArrayList<JourneyTaskValidation>, total: Int, timeServer: Long) {
                        // A total of zero or less is treated as empty, whatever data holds. For
                        // example, total 0 with forceRefresh true runs setLoader(false), then
                        // setRefreshing(false), then showNoContent(true).
                        if(total > 0) {
                            if(forceRefresh) {
                                mView.setList(data,total)
                                mView.setRefreshing(false)
                            } else {
                                mView.addToList(data, total)
                                mView.setLoader(false)
                            }
                        } else {
                            mView.setLoader(false)
                            if(forceRefresh)
                                mView.setRefreshing(false)
                            mView.showNoContent(true)
                        }
                    }

                    // Whichever progress indicator this call started is stopped first.
                    // ERROR_NO_INTERNET then shows the offline empty state instead of an error
                    // message.
                    override fun onError(responseCode: Int, error: AppError) {
                        if(!forceRefresh)
                            mView.setLoader(false)
                        else
                            mView.setRefreshing(false)
                        if(!error.equals(AppError.ERROR_NO_INTERNET))
                            mView.showError(error)
                        else
                            mView.showNoContent(false)
                    }
                })))
    }

    override fun acceptTask(taskValidation: JourneyTaskValidation) {
        // A validation without an id is ignored: no loader and no request.
        if(taskValidation._id != null) {
            mView.setLoader(true)

            mSubscriptions.add(mJourneyManager
                    .setTaskValidation(taskValidation._id ?: "",JourneyTaskValidation.STATUS.APPROVED.stat)
                    .subscribeOn(mSchedulerProvider.computation())
                    .observeOn(mSchedulerProvider.ui())
                    .subscribeWith(DisposableAPIObserver(object : APIResultCallback<JourneyTaskValidation> {
                        override fun onResponse(responseCode: Int, data: JourneyTaskValidation, total: Int, timeServer: Long) {
                            // The view gets the validation that was passed in, not the object
                            // returned by the server.
                            mView.scoreAccepted(taskValidation)
                            mView.setLoader(false)
                        }

                        override fun onError(responseCode: Int, error: AppError) {
                            mView.setLoader(false)
                            mView.showError(error)
                        }
                    })))
        }
    }

    /**
     * Same flow as acceptTask, but it sends the REJECTED status and reports through scoreRejected.
     */
    override fun rejectTask(taskValidation: JourneyTaskValidation) {
        if(taskValidation._id != null) {
            mView.setLoader(true)

            mSubscriptions.add(mJourneyManager
                    .setTaskValidation(taskValidation._id ?: "",JourneyTaskValidation.STATUS.REJECTED.stat)
                    .subscribeOn(mSchedulerProvider.computation())
                    .observeOn(mSchedulerProvider.ui())
                    .subscribeWith(DisposableAPIObserver(object : APIResultCallback<JourneyTaskValidation> {
                        override fun onResponse(responseCode: Int, data: JourneyTaskValidation, total: Int, timeServer: Long) {
                            mView.scoreRejected(taskValidation)
                            mView.setLoader(false)
                        }

                        override fun onError(responseCode: Int, error: AppError) {
                            mView.setLoader(false)
                            mView.showError(error)
                        }
                    })))
        }
    }
}
