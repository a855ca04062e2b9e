/*
 * Shows a lesson quiz as one pager page per question, with swiping locked while questions are
 * still open. Question pages report picks through setAnswer, the presenter replies with
 * showNextQuestion or showSummary, and both act after a three-second delay. Dismissing the summary
 * dialog ends the host activity with the lesson id as its result.
 */
package pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.quiz

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.QuizQuestion
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.QuizQuestionAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.components.NonSwipeableViewPager
import pt.talvenor.bravon.kit.ui.dialog.DialogQuizSummaryFragment
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.tools.viewpagerindicator.CirclePageIndicator

class QuizFragment : BaseFragment<QuizContract.Presenter>(), QuizContract.View, QuizQuestionFragment.QuizQuestionFragmentProtocol, DialogQuizSummaryFragment.DialogQuizSummaryFragmentProtocol {

    lateinit var noContent: View
    lateinit var contentList: ConstraintLayout
    lateinit var noInternetConnection: AppTextView
    lateinit var circlePageIndicator: CirclePageIndicator
    lateinit var viewPager: NonSwipeableViewPager

    /**
     * Null until the first initList, and every count read from it falls back to 0 until then.
     */
    private var mAdapter: QuizQuestionAdapter? = null
    private var totalQuestions = -1
    /**
     * Correct-answer count of a summary that was due while the state was saved; shown on resume.
     */
    private var pendingSummaryCorrects: Int? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quiz, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each lateinit view must be bound before a contract method such as showList touches it,
        // or the read throws UninitializedPropertyAccessException.
        noContent = view.findViewById(R.id.noContent)
        contentList = view.findViewById(R.id.contentList)
        noInternetConnection = view.findViewById(R.id.noInternetConnection)
        circlePageIndicator = view.findViewById(R.id.circlePageIndicator)
        viewPager = view.findViewById(R.id.viewPager)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        val corrects = pendingSummaryCorrects ?: return
        // The field is cleared before the dialog is shown, so each deferred summary appears at
        // most once.
        pendingSummaryCorrects = null
        setLoader(false)
        DialogQuizSummaryFragment.showInstance(childFragmentManager, false, mAdapter?.count ?: 0, corrects, this)
    }

    override fun showNoContent(isOnline: Boolean) {
        // Inside the no-content state, the no-internet notice shows only when offline.
        noContent.visibility = View.VISIBLE; contentList.visibility = View.GONE; noInternetConnection.visibility = if (isOnline) View.GONE else View.VISIBLE
    }

    override fun showList() {
        // Only an empty pager starts a request, so a reconnect does not reload questions already
        // on screen.
        noContent.visibility = View.GONE; contentList.visibility = View.VISIBLE; if ((mAdapter?.count ?: 0) == 0) presenter?.loadList(0, 30, false)
    }

    override fun initList(list: ArrayList<QuizQuestion>, total: Int, isFirstTime: Boolean) {
        mAdapter = QuizQuestionAdapter(this, childFragmentManager, list)
        viewPager.adapter = mAdapter
        totalQuestions = total
        // Answered questions come first, so their count is the index of the next open question
        val answered = list.filter { it.status != QuizQuestion.STATUS.NOT_ANSWERED.key }.count()
        // When every question is answered the user may swipe back through them; otherwise the
        // pager jumps to the first open one, e.g. 2 of 5 answered opens index 2.
        if (list.size > 0 && answered == list.size) {
            viewPager.setSwipeable(true)
        }
        else {
            viewPager.setSwipeable(false)
            viewPager.currentItem = answered
        }
        // An empty list, as sent from the presenter's onViewInit, starts the first load.
        if (list.size == 0) presenter?.loadList(0, 30, false)
        // The indicator is styled and bound once, and later calls only swap the adapter.
        if (isFirstTime) {
            circlePageIndicator.fillColor = ResourcesCompat.getColor(resources, R.color.quiz_indicator_active, null)
            circlePageIndicator.pageColor = ResourcesCompat.getColor(resources, R.color.quiz_indicator_inactive, null)
            circlePageIndicator.radius = resources.getDimension(R.dimen.tutorial_indicator_size)
            circlePageIndicator.strokeWidth = resources.getDimension(R.dimen.tutorial_indicator_stroke_size)
            circlePageIndicator.strokeColor = ResourcesCompat.getColor(resources, R.color.quiz_indicator_inactive, null)
            circlePageIndicator.setViewPager(viewPager)
        }
    }

    override fun setAnswer(quizId: String, answerId: String, index: Int) {
        presenter?.setAnswer(quizId, answerId, index)
    }

    override fun showSummary(list: ArrayList<QuizQuestion>) {
        // Only CORRECT statuses count, e.g. 3 right of 5 gives 3 beside the adapter's 5.
        val corrects = list.filter { it.status == QuizQuestion.STATUS.CORRECT.key }.count()
        var handler = Handler()
        handler.postDelayed({
            // A detached fragment drops the summary, and a saved state defers it to onResume.
            if (!isAdded) return@postDelayed
            if (isStateSaved) { pendingSummaryCorrects = corrects; return@postDelayed }
            setLoader(false)
            DialogQuizSummaryFragment.showInstance(childFragmentManager, false, mAdapter?.count ?: 0, corrects, this)
        }, 3000)
    }

    override fun showNextQuestion(index: Int) {
        var handler = Handler()
        handler.postDelayed({
            // The pager advances only before the last page, e.g. with 5 pages index 3 moves to
            // page 4.
            if (index < (mAdapter?.let { it.count - 1 } ?: 0)) {
                setLoader(false)
                viewPager.currentItem = index + 1
            }
        }, 3000)
    }

    override fun onDismiss() {
        val intent: Intent = Intent()
        // The lesson id, or an empty string when there is no presenter, is returned under LESSON
        // with RESULT_OK.
        intent.putExtra(LESSON, presenter?.getLessonId() ?: "")
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    companion object {
        val TAG: String = QuizFragment::class.java.name
        val LESSON: String = "QuizFragment.LESSON"

        fun newInstance(): QuizFragment {
            // The arguments bundle is empty because the fragment gets all its data from the
            // presenter.
            val args = Bundle(); val fragment = QuizFragment(); fragment.arguments = args; return fragment
        }
    }
}
