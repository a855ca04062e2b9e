/*
 * Supplies one QuizQuestionFragment per question to a pager, so the page count is the size of the
 * question list. Each getItem call builds a new fragment and hands it the shared listener and its
 * page index.
 */
package pt.talvenor.bravon.kit.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.QuizQuestion
import pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.quiz.QuizQuestionFragment

class QuizQuestionAdapter(
    private val listener: QuizQuestionFragment.QuizQuestionFragmentProtocol,
    fm: FragmentManager,
    private val questions: ArrayList<QuizQuestion>

) : FragmentStatePagerAdapter(fm) {

     override fun getItem(position: Int): Fragment {

         val f = QuizQuestionFragment.newInstance(questions[position])
         f.listener = listener
         f.index = position

         return f

    }

    override fun getCount(): Int {
        return questions.size
    }
}
