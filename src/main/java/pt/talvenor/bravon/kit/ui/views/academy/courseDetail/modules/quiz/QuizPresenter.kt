/*
 * Loads a lesson's quiz questions through QuizManager and posts each chosen answer, running the
 * work on the computation scheduler and delivering results on the UI one. The last loaded list is
 * cached in questions, and each answer response replaces its own entry. The position of that entry
 * decides whether the view moves to the next question or shows the summary.
 */
package pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.quiz

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.QuizQuestion
import pt.talvenor.bravon.core.kit.domain.manager.quiz.QuizManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class QuizPresenter(
    view: QuizContract.View,
    private val lesson: String,
    private val quizManager: QuizManager,
    schedulerProvider: BaseSchedulerProvider
) : QuizContract.Presenter {

    private val mView: QuizContract.View
    private val mSchedulerProvider: BaseSchedulerProvider
    private val mSubscriptions = CompositeDisposable()
    /**
     * The cache stays empty until a load returns a positive total, and getQuizQuestions returns
     * this same list rather than a copy.
     */
    private var questions: ArrayList<QuizQuestion> = arrayListOf()

    init {
        mView = Preconditions.checkNotNull(view)
        mSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
        mView.setPresenter(this)
    }

    override fun subscribe() {

    }

    /**
     * An empty first list makes the fragment style its indicator and then call loadList.
     */
    override fun onViewInit() { mView.initList(arrayListOf(), 0, true) }

    /**
     * Clearing disposes any request still in flight, so its callbacks no longer reach the view.
     */
    override fun unsubscribe() { mSubscriptions.clear() }

    override fun loadList(index: Int, offset: Int, forceRefresh: Boolean) {
        // A forced refresh skips showing the loader, but every response still hides it.
        if (!forceRefresh) mView.setLoader(true)
        mSubscriptions.add(
            quizManager
                .list(null, lesson, index, offset)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver<ArrayList<QuizQuestion>>(object : APIResultCallback<ArrayList<QuizQuestion>> {
                    override fun onResponse(responseCode: Int, data: ArrayList<QuizQuestion>, total: Int, timeServer: Long) {
                        // A total of 0 counts as no content even while online.
                        if (total > 0) { questions = data; mView.setLoader(false); mView.initList(data, total, false) }
                        else { mView.setLoader(false); mView.showNoContent(true) }
                    }
                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false); if (error!= AppError.ERROR_NO_INTERNET) mView.showError(error) else mView.showNoContent(false)
                    }
                })))
    }

    override fun setAnswer(quizId: String, answerId: String, index: Int) {
        // After a successful answer the loader stays on until the view's delayed step hides it.
        mView.setLoader(true)
        mSubscriptions.add(
            quizManager
                .setAnswer(quizId, answerId,  null)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver<QuizQuestion>(object : APIResultCallback<QuizQuestion> {
                    override fun onResponse(responseCode: Int, data: QuizQuestion, total: Int, timeServer: Long) {
                        if (total > 0) {
                            // The index must be a valid position in the cached list; answering the
                            // last one, e.g. index 3 of 4, asks for the summary.
                            questions[index] = data
                            if (index == (questions.size - 1)) mView.showSummary(questions)
                            else mView.showNextQuestion(index)
                        }
                        else { mView.setLoader(false); mView.showNoContent(true) }
                    }
                    override fun onError(responseCode: Int, error: AppError) {
                        // The pages are rebuilt from the stored questions, so the one that failed
                        // is open again for another pick.
                        mView.initList(questions, questions.size, false)
                        mView.setLoader(false); if (error!= AppError.ERROR_NO_INTERNET) mView.showError(error) else mView.showNoContent(false)
                    }
                })))
    }

    override fun getQuizQuestions(): ArrayList<QuizQuestion> = questions

    override fun getLessonId(): String = lesson

    /**
     * Going online calls showList, which reloads only when no questions are shown.
     */
    override fun onConnectivityChange(isOnline: Boolean) {
        if (isOnline) mView.showList() else mView.showNoContent(false)
    }
}
