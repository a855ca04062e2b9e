/*
 * Shows one quiz question with a two-column grid of answers and records a single pick. newInstance
 * stores the QuizQuestion in the arguments, and onViewCreated reads it back. It then shows either
 * the plain question or the image variant, flags answers through setAnswers and builds the grid
 * adapter, which reports clicks back here. onItemClick accepts a pick only while the status is
 * NOT_ANSWERED. It tells the listener, then updates status and userAnswer on the same quiz object
 * and refreshes the grid. The caller should set listener and index before any click, since a
 * missing index is sent as 0.
 */
package pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.quiz

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import pt.talvenor.bravon.core.kit.domain.entity.QuizAnswer
import pt.talvenor.bravon.core.kit.domain.entity.QuizQuestion
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.adapter.QuizAnswerListAdapter
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.components.AppTextView

class QuizQuestionFragment : Fragment(), OnListTypeAdapterListener<QuizAnswer> {

    companion object {
        val TAG = QuizQuestionFragment::class.java.name
        const val QUIZ = "QuizQuestionFragment.QUIZ"

        /**
         * The question travels as a Parcelable under QUIZ, so onViewCreated can only find it when
         * the fragment is built here.
         */
        fun newInstance(quizQuestion: QuizQuestion): QuizQuestionFragment {
            val args = Bundle().apply {
                putParcelable(QUIZ,quizQuestion)
            }

            return QuizQuestionFragment().apply {
                arguments = args
            }
        }

    }

    interface QuizQuestionFragmentProtocol {
        fun setAnswer(quizId:String, answerId:String, index:Int)
    }

    var quiz: QuizQuestion? = null
    var listener: QuizQuestionFragmentProtocol? = null
    /**
     * Position passed back through setAnswer; 0 is sent when it was never set.
     */
    var index: Int? = null

    private var mAdapter: QuizAnswerListAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_quiz_question, container, false)

    }

    // No Content and List's divs
    lateinit var noContent: View
    lateinit var contentList: View

    lateinit var noInternetConnection: AppTextView
    lateinit var questionWithImage: AppTextView
    lateinit var cardViewImage: CardView
    lateinit var question: AppTextView
    lateinit var listAnswers: RecyclerView

    lateinit var image: ImageView
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        noContent = view.findViewById(R.id.noContent)
        contentList = view.findViewById(R.id.contentList)
        noInternetConnection = view.findViewById(R.id.noInternetConnection)
        questionWithImage = view.findViewById(R.id.questionWithImage)
        cardViewImage = view.findViewById(R.id.cardViewImage)
        question = view.findViewById(R.id.question)
        listAnswers = view.findViewById(R.id.listAnswers)
        image = view.findViewById(R.id.image)


        this.quiz = arguments?.getParcelable(QUIZ)

        // True when quiz, its image or the medium URL is null; any of these selects the text-only
        // layout.
        if (this.quiz.let {  it?.image?.medium }==null) {

            question.visibility = View.VISIBLE
            cardViewImage.visibility = View.GONE
            questionWithImage.visibility = View.GONE

            this.question.text = quiz?.question

        } else {

            question.visibility = View.GONE
            cardViewImage.visibility = View.VISIBLE
            questionWithImage.visibility = View.VISIBLE

            // AQuery loads the medium URL with memory and file caching, target width 0,
            // ic_no_game_image as fallback and a fade-in.
            AQuery(activity).let {
                it.id(image).image(
                        quiz?.image?.medium,
                        true,
                        true,
                        0,
                        R.drawable.ic_no_game_image,
                        null,
                        AQuery.FADE_IN)
            }
            questionWithImage.text = quiz?.question
        }

        // Runs before the adapter is built, so an already answered question shows its flags on
        // first display.
        setAnswers()

        // Cell width is the getScreenWith result for argument 2 minus twice margin_quiz_answers; a
        // result of 540 with a 16px margin gives 508.
        val carouselContentWidth = Utils.getScreenWith(activity as Activity?, 2) - Math.round(resources.getDimension(R.dimen.margin_quiz_answers) * 2)
        this.mAdapter = QuizAnswerListAdapter(
            context,
            carouselContentWidth,
            (quiz?.answers)?: arrayListOf(),
            this
        )


        listAnswers.setHasFixedSize(false)
        listAnswers.layoutManager = GridLayoutManager(activity as Context?, 2, LinearLayoutManager.VERTICAL, false)
        listAnswers.isNestedScrollingEnabled = false
        listAnswers.adapter = mAdapter

        // Only marks the list; onItemClick repeats the status check itself before accepting a
        // pick.
        if (quiz?.status != QuizQuestion.STATUS.NOT_ANSWERED.key)
            this.listAnswers.isClickable = false

    }

    override fun onItemClick(view: View, position: Int, item: QuizAnswer) {

        // Only the first pick counts: any other status ends the click here.
        if (quiz?.status != QuizQuestion.STATUS.NOT_ANSWERED.key) return

        // The listener hears of the pick before the local state changes; a null quiz id or answer
        // id is sent as an empty string.
        this.listener?.setAnswer(
            quiz?._id?:"",
            item.id?:"",
            index?:0
        )

        this.listAnswers.isClickable = false
        // Compares the stored correct id with the clicked one: correctAnswer "a2" and a click on
        // "a2" gives CORRECT, a click on "a3" gives INCORRECT.
        quiz?.status = if (quiz?.correctAnswer == item.id) QuizQuestion.STATUS.CORRECT.key else QuizQuestion.STATUS.INCORRECT.key
        quiz?.userAnswer = item.id

        // Replace the stored answer with the clicked one
        quiz?.answers?.let {
            // Writes the clicked item back into every slot whose id matches it.
            for(i in 0..(it.size)-1) {
                if(quiz?.answers?.get(i)?.id == item.id) {
                    quiz?.answers?.set(i,item)
                }
            }
        }

        // The status is no longer NOT_ANSWERED, so this call now sets the flags before the adapter
        // gets the updated list.
        setAnswers()
        this.mAdapter?.let {
            it.update(
                quiz?.answers?: arrayListOf()
            )
        }
    }

    override fun onItemLongClick(view: View, position: Int, item: QuizAnswer) {
    }

    override fun onScroll(view: View, position: Int) {
    }

    override fun onScrollEnd(view: View, position: Int, last: QuizAnswer) {
    }

    // Marks the correct answer and a wrong user answer once the question is answered
    private fun setAnswers() {

        // Unanswered questions get no flags, so answers keep whatever isCorrect they already hold.
        if (quiz?.status == QuizQuestion.STATUS.NOT_ANSWERED.key)
            return

        quiz?.answers?.forEach {

            // The correct answer is always flagged true and a wrong user pick false; the other
            // answers are left untouched.
            if (it?.id == quiz?.correctAnswer) {
                it?.isCorrect = true
            } else if ( it?.id == quiz?.userAnswer && it?.id != quiz?.correctAnswer) {
                it?.isCorrect = false
            }

        }
    }

}
