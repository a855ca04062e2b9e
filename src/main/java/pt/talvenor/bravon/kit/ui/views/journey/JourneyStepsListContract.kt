/*
 * Defines the view/presenter contract for the journey steps screen. The View interface covers list
 * display, refresh and empty states, and the purchase flow. The Presenter loads the steps and
 * performs step actions. Loaded games, surveys and courses, and completed steps, come back through
 * single-method listener interfaces passed to each call rather than through the View.
 */
package pt.talvenor.bravon.kit.ui.views.journey

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.Journey
import pt.talvenor.bravon.core.kit.domain.entity.JourneyStep
import pt.talvenor.bravon.core.kit.domain.entity.Survey
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class JourneyStepsListContract {

    companion object {
        const val REQUEST_CODE = 9000
    }

    interface View : BaseView<Presenter> {

        /**
         * Only the first fill receives the Journey itself; later pages go through addToList or
         * setList with a total count.
         */
        fun initList(journeySteps: ArrayList<JourneyStep>, journey:Journey)
        fun addToList(journeySteps: ArrayList<JourneyStep>, total:Int)
        fun setList(journeySteps: ArrayList<JourneyStep>, total: Int)
        fun setRefreshing(enabled:Boolean)
        /**
         * The flag lets the view tell an offline empty state from an online one with no results.
         */
        fun showNoContent(isOnline: Boolean)
        fun showList()

        fun onClickBuyJourney(v: android.view.View?, journey: Journey)
        fun journeySuccessfullyPurchased(journey: Journey)
        fun showJourneyDetail(journey: Journey)
    }

    interface Presenter : BasePresenter {

        /**
         * Nullable, so callers must handle a presenter that has no journey.
         */
        fun getJourney(): Journey?
        fun loadList(forceRefresh:Boolean)
        /**
         * Completion is reported through the listener with the affected step instead of through a
         * View method.
         */
        fun markAsDone(
            step: JourneyStep,
            listener: JourneyStepsListContract.OnTaskAsDoneListener
        )
        /**
         * Ids may be null, and each listener declares only a ready callback, so the contract has
         * no failure path for these loads.
         */
        fun loadGame(
            gameId: String?,
            listener: JourneyStepsListContract.OnLoadGameListener
        )
        fun loadSurvey(
            surveyId: String?,
            surveyContextId: String?,
            listener: JourneyStepsListContract.OnLoadSurveyListener
        )
        fun loadCourse(
            courseId: String?,
            listener: JourneyStepsListContract.OnLoadCourseListener
        )
        /**
         * Takes the payment id, amount and currency of a completed payment; the View declares
         * journeySuccessfullyPurchased for the purchase outcome.
         */
        fun journeyBought(paymentId: String, amount: Int, currency: String)
    }

    interface OnLoadGameListener {
        fun onGameReady(game: Game)
    }
    interface OnLoadSurveyListener {
        fun onSurveyReady(survey: Survey)
    }
    interface OnLoadCourseListener {
        fun onCourseReady(course:Course)
    }
    interface OnTaskAsDoneListener {
        fun onTaskCompleted(step: JourneyStep)
    }
}
