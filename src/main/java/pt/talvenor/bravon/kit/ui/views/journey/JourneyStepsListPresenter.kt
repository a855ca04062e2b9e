/*
 * Shows a journey and its steps in a view, and loads the journey, games, surveys, courses, step
 * completion and purchase through managers as Rx streams. Each request runs on the computation
 * scheduler, delivers results on the UI scheduler, and is added to one CompositeDisposable that
 * unsubscribe clears. The journey field starts as the constructor value and is replaced by each
 * successful loadList response, so later calls such as journeyBought use the refreshed copy. Most
 * calls turn on the view's loader before the request, turn it off in both outcomes, and send
 * failures to showError.
 */
package pt.talvenor.bravon.kit.ui.views.journey

import com.google.common.base.Preconditions
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableCompletableObserver
import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.Journey
import pt.talvenor.bravon.core.kit.domain.entity.JourneyPurchase
import pt.talvenor.bravon.core.kit.domain.entity.JourneyStep
import pt.talvenor.bravon.core.kit.domain.entity.Survey
import pt.talvenor.bravon.core.kit.domain.manager.academy.AcademyManager
import pt.talvenor.bravon.core.kit.domain.manager.game.GameManager
import pt.talvenor.bravon.core.kit.domain.manager.journey.JourneyManager
import pt.talvenor.bravon.core.kit.domain.manager.survey.SurveyManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class JourneyStepsListPresenter(mView: JourneyStepsListContract.View,
                                private var journey: Journey,
                                private val journeyManager: JourneyManager,
                                private val gameManager: GameManager,
                                private val surveyManager: SurveyManager,
                                private val mAcademyManager: AcademyManager,
                                schedulerProvider: BaseSchedulerProvider) : JourneyStepsListContract.Presenter {

    private val mView: JourneyStepsListContract.View = Preconditions.checkNotNull(mView)

    private val mSchedulerProvider: BaseSchedulerProvider =
            Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")

    private val mSubscriptions = CompositeDisposable()

    init {
        // Property initializers run before this block, so mView is already assigned when the view
        // receives this presenter.
        this.mView.setPresenter(this)
    }

    /**
     * @return Journey
     */
    override fun getJourney(): Journey = journey


    /**
     * Does nothing, so no request starts here; data is loaded only through onViewInit, loadList
     * and the other load calls.
     */
    override fun subscribe() {}


    override fun onViewInit() {
        mView.showJourneyDetail(journey)
        // Null steps are passed as an empty list, so initList always receives a list.
        mView.initList(journey.steps ?: ArrayList<JourneyStep>(), journey)

        // No-content is shown only for a non-null empty step list; null steps leave the empty list
        // without that message.
        if (journey.steps != null && journey.steps!!.size == 0) mView.showNoContent(mView.isOnline())
    }

    override fun unsubscribe() {
        // clear disposes every pending request but leaves the container usable, so later load
        // calls can still add to it.
        mSubscriptions.clear()
    }

    /**
     * Going offline replaces the list with the no-content state, passing false as the online flag.
     */
    override fun onConnectivityChange(isOnline: Boolean) {
        if (isOnline)
            mView.showList()
        else
            mView.showNoContent(false)
    }

    /**
     * forceRefresh true means a refresh already showing its own indicator, so the loader is
     * skipped and the result replaces the list. False shows the loader and appends the result. For
     * example, loadList(false) with 3 returned steps calls addToList(steps, total) and then
     * setLoader(false).
     */
    override fun loadList(forceRefresh: Boolean) {
        if (!forceRefresh)
            mView.setLoader(true)

        // A journey with no id is requested with an empty string.
        mSubscriptions.add(journeyManager.getOne(journey._id ?: "")
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<Journey> {
                    override fun onResponse(responseCode: Int, data: Journey, total: Int, timeServer: Long) {
                        // Keeps the fetched journey, so getJourney and journeyBought see the
                        // server version from now on.
                        journey = data
                        mView.showJourneyDetail(journey)

                        if (forceRefresh) {
                            mView.setList(data.steps ?: ArrayList(), total)
                            mView.setRefreshing(false)
                        } else {
                            mView.addToList(data.steps ?: ArrayList(), total)
                            mView.setLoader(false)
                        }
                    }

                    // Stops the same indicator that the request started: the loader for a normal
                    // load, the refresh indicator for a forced one.
                    override fun onError(responseCode: Int, error: AppError) {
                        if (!forceRefresh)
                            mView.setLoader(false)
                        else
                            mView.setRefreshing(false)

                        // A missing connection shows the no-content state instead of an error; any
                        // other error goes to showError.
                        if (!error.equals(AppError.ERROR_NO_INTERNET))
                            mView.showError(error)
                        else
                            mView.showNoContent(false)
                    }
                })))
    }

    /**
     * The listener is called only on success; on failure the caller gets nothing and the view
     * shows the error.
     */
    override fun loadGame(gameId: String?, listener: JourneyStepsListContract.OnLoadGameListener) {
        mView.setLoader(true)
        mSubscriptions.add(gameManager.getGame(gameId ?: "")
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<Game> {
                    override fun onResponse(responseCode: Int, data: Game, total: Int, timeServer: Long) {
                        mView.setLoader(false)

                        listener.onGameReady(data)
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false)
                        mView.showError(error)
                    }
                })))
    }

    /**
     * Either id that is null is sent as an empty string.
     */
    override fun loadSurvey(surveyId: String?, surveyContextId: String?, listener: JourneyStepsListContract.OnLoadSurveyListener) {
        mView.setLoader(true)
        mSubscriptions.add(surveyManager.getSurvey(surveyId ?: "", surveyContextId ?: "")
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<Survey> {
                    override fun onResponse(responseCode: Int, data: Survey, total: Int, timeServer: Long) {
                        mView.setLoader(false)

                        listener.onSurveyReady(data)
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false)
                        mView.showError(error)
                    }
                })))
    }

    /**
     * Works the same way as loadGame, but fetches a course through the academy manager.
     */
    override fun loadCourse(courseId: String?, listener: JourneyStepsListContract.OnLoadCourseListener) {
        mView.setLoader(true)
        mSubscriptions.add(mAcademyManager.get(courseId ?: "")
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<Course> {
                    override fun onResponse(responseCode: Int, data: Course, total: Int, timeServer: Long) {
                        mView.setLoader(false)
                        listener.onCourseReady(data)
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false)
                        mView.showError(error)
                    }
                })))
    }

    /**
     * The server call completes with no data, so the step's status is set locally only after it
     * succeeds. On failure the step is left unchanged.
     */
    override fun markAsDone(step: JourneyStep, listener: JourneyStepsListContract.OnTaskAsDoneListener) {
        mView.setLoader(true)
        mSubscriptions.add(journeyManager.markAsDone(step._id ?: "")
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(object : DisposableCompletableObserver() {
                    override fun onComplete() {
                        mView.setLoader(false)
                        step.status = JourneyStep.STATUS.DONE.key
                        listener.onTaskCompleted(step)
                    }

                    override fun onError(e: Throwable) {
                        mView.setLoader(false)
                        // The raw Throwable from the Completable is turned into an AppError so
                        // that showError gets the same type as the other calls.
                        mView.showError(AppError.fromThrowable(e))
                    }
                }))
    }

    override fun journeyBought(paymentId: String, amount: Int, currency: String) {
        mView.setLoader(true)

        // The purchase carries the amount, the currency and the current journey's id.
        val purchase = JourneyPurchase()
        purchase.price = amount
        purchase.currency = currency
        purchase.journey = journey._id

        mSubscriptions.add(journeyManager.setJourneyPaid(purchase)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<JourneyPurchase> {
                    override fun onResponse(responseCode: Int, data: JourneyPurchase, total: Int, timeServer: Long) {
                        mView.setLoader(false)
                        // After the server accepts the purchase, the journey in memory is marked
                        // paid. The view is then given that same object.
                        journey.purchaseStatus = pt.talvenor.bravon.core.kit.domain.entity.Journey.PURCHASE_TYPE.PAID.type
                        mView.journeySuccessfullyPurchased(journey)
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false)
                        mView.showError(error)
                    }
                })))
    }
}
