/*
 * Declares the two sides of the survey answering screen. The view shows the question list, the
 * empty state, the refresh indicator and a submit confirmation, and the presenter loads questions
 * and submits answers. SurveyPresenter calls initList once with an empty list, then setList or
 * showNoContent after each load.
 */
package pt.talvenor.bravon.kit.ui.views.survey

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Survey
import pt.talvenor.bravon.core.kit.domain.entity.SurveyAnswer
import pt.talvenor.bravon.core.kit.domain.entity.SurveyContext
import pt.talvenor.bravon.core.kit.domain.entity.SurveyQuestion
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class SurveyContract {

    interface View : BaseView<Presenter> {

        fun setRefreshing(enabled: Boolean)

        fun showList()

        fun showSurveyContext(surveyContext: SurveyContext)

        /**
         * isOnline is true when a successful load returns no questions, and false when there is no
         * connection.
         */
        fun showNoContent(isOnline: Boolean)

        fun initList(
            wallType: String,
            questions: ArrayList<SurveyQuestion>,
            total: Int
        )

        /**
         * total is the count reported with the server response, so it may differ from
         * questions.size.
         */
        fun setList(
            questions: ArrayList<SurveyQuestion>,
            total: Int
        )

        fun surveySumitted()
    }

    interface Presenter : BasePresenter {

        fun getSurvey(): Survey?

        fun loadList(index: Int, offset: Int, forceRefresh: Boolean)

        /**
         * Answers are submitted together as one list for the presenter's survey.
         */
        fun submitSurvey(answers: ArrayList<SurveyAnswer>)
    }
}
