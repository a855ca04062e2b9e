/*
 * Drives the survey answering screen for one survey, context and wall type, all fixed at
 * construction. It loads questions and submits answers through SurveyManager, running the work on
 * the computation scheduler and delivering results on the UI scheduler. Each subscription is added
 * to a CompositeDisposable that unsubscribe clears, so responses arriving after that never reach
 * the view. In loadList, forceRefresh decides whether the full loader or the pull-to-refresh
 * indicator is turned off when the load ends.
 */
package pt.talvenor.bravon.kit.ui.views.survey

import android.util.Log

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableCompletableObserver

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Survey
import pt.talvenor.bravon.core.kit.domain.entity.SurveyAnswer
import pt.talvenor.bravon.core.kit.domain.entity.SurveyContext
import pt.talvenor.bravon.core.kit.domain.entity.SurveyQuestion
import pt.talvenor.bravon.core.kit.domain.manager.survey.SurveyManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class SurveyPresenter(
    mView: SurveyContract.View,
    private val wallType: String,
    private val survey: Survey,
    private val surveyContext: SurveyContext,
    private val surveyManager: SurveyManager,
    schedulerProvider: BaseSchedulerProvider
) : SurveyContract.Presenter {

    /**
     * checkNotNull throws NullPointerException if a null view slips through, for example from Java
     * callers.
     */
    private val mView: SurveyContract.View = Preconditions.checkNotNull(mView)
    private val mSubscriptions: CompositeDisposable = CompositeDisposable()
    private val mSchedulerProvider: BaseSchedulerProvider

    init {
        this.mSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
        // Registering with the view inside init means the view holds this presenter as soon as the
        // constructor returns. SurveyActivity relies on this because it discards the instance.
        mView.setPresenter(this)
    }

    override fun subscribe() {
    }

    /**
     * The list starts empty with a total of 0; questions arrive later through loadList and
     * setList.
     */
    override fun onViewInit() {
        mView.showSurveyContext(surveyContext)
        mView.initList(wallType, ArrayList<SurveyQuestion>(), 0)
    }

    override fun unsubscribe() {
        // clear disposes the pending calls but leaves the container usable, so a later loadList or
        // submitSurvey can still add new subscriptions.
        mSubscriptions.clear()
    }

    /**
     * Coming back online only shows the list again; it does not reload it.
     */
    override fun onConnectivityChange(isOnline: Boolean) {
        if (isOnline) {
            mView.showList()
        } else {

            mView.showNoContent(false)
        }
    }

    override fun getSurvey(): Survey? {
        return survey
    }

    /**
     * With forceRefresh false, the loader is shown here and hidden on response or error. With it
     * true, only setRefreshing(false) is called at the end, so the refresh indicator is expected
     * to be showing already. A survey with a null _id is requested with an empty string.
     */
    override fun loadList(index: Int, offset: Int, forceRefresh: Boolean) {
        if (!forceRefresh) {
            mView.setLoader(true)
        }
        mSubscriptions.add(
            surveyManager.getQuestions(survey._id ?: "")
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith<DisposableAPIObserver<ArrayList<SurveyQuestion>>>(
                    DisposableAPIObserver<ArrayList<SurveyQuestion>>(object : APIResultCallback<ArrayList<SurveyQuestion>> {
                            override fun onResponse(
                                responseCode: Int,
                                data: ArrayList<SurveyQuestion>,
                                total: Int,
                                timeServer: Long
                            ) {
                                Log.e("TEST", "surveyManager.list($total): ${data.size}")
                                // An empty result shows the online empty state,
                                // showNoContent(true), instead of an empty list. The indicator is
                                // still cleared below.
                                if (data.size > 0) {
                                    mView.setList(data, total)
                                } else {
                                    mView.showNoContent(true)
                                }

                                if (!forceRefresh) {
                                    mView.setLoader(false)
                                } else {
                                    mView.setRefreshing(false)
                                }

                            }


                            override fun onError(responseCode: Int, error: AppError) {
                                Log.e("TEST", "surveyManager.error($responseCode): ${error}")
                                if (!forceRefresh) {
                                    mView.setLoader(false)
                                } else {
                                    mView.setRefreshing(false)
                                }
                                // Having no internet shows the offline empty state instead of an
                                // error message; every other error goes to showError.
                                if (!error.equals(AppError.ERROR_NO_INTERNET)) {
                                    mView.showError(error)
                                } else {
                                    mView.showNoContent(false)
                                }
                            }
                        }))
        )
    }

    /**
     * Submitting always uses the full loader. There is no refresh variant here.
     */
    override fun submitSurvey(answers: ArrayList<SurveyAnswer>) {
        mView.setLoader(true)
        // The answers are wrapped in SurveyAnswer.ListSubmit. A null survey id or context id is
        // sent as an empty string.
        mSubscriptions.add(
            surveyManager.submitSurvey(
                survey._id ?: "",
                SurveyAnswer.ListSubmit(answers),
                surveyContext._id  ?: ""
            )
            .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith<DisposableCompletableObserver>(object : DisposableCompletableObserver() {
                    // The flag is set on the survey's own surveyContext, not on the surveyContext
                    // passed to the constructor. Nothing is marked when that field is null.
                    override fun onComplete() {
                        //update Wall Data
                        survey.surveyContext?.isSubmitted = true

                        //show Success
                        mView.surveySumitted()

                        mView.setLoader(false)
                    }

                    // Any Throwable is turned into an AppError before it is shown, and the loader
                    // is hidden first.
                    override fun onError(e: Throwable) {
                        mView.setLoader(false)
                        mView.showError(AppError.fromThrowable(e))
                    }
                })
        )
    }
}
