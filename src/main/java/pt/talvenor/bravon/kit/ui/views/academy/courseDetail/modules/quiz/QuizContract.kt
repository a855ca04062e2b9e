/*
 * Declares the view and presenter sides of the quiz screen, each tied to the other through
 * BaseView and BasePresenter. The view shows the questions as a list, moves to a question by index
 * and shows a summary. The presenter supplies the lesson id, loads the questions and records the
 * chosen answer for each question.
 */
package pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.quiz

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.QuizQuestion
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class QuizContract {

    interface View: BaseView<Presenter> {

        fun showNoContent(isOnline: Boolean)
        fun showSummary(list: ArrayList<QuizQuestion>)

        fun initList(list: ArrayList<QuizQuestion>, total: Int, isFirstTime: Boolean)
        fun showList()

        fun showNextQuestion(index: Int)

    }

    interface Presenter: BasePresenter {

        fun getLessonId(): String?
        fun loadList(index: Int, offset: Int, forceRefresh: Boolean)

        fun getQuizQuestions(): ArrayList<QuizQuestion>?
        fun setAnswer(quizId: String, answerId: String, index: Int)

    }
}
