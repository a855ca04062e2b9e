/*
 * Supplies a fixed two-page pager of validation lists, with scores at page 0 and tasks at page 1,
 * and gives PagerSlidingTabStrip a title and an icon for each tab. getItem creates the page's
 * fragment and builds its presenter from that fragment, a manager from Injection and a scheduler
 * provider. It then keeps the presenter in a field. For positions outside the two pages, the title
 * and icon fall back to the scores page.
 */
package pt.talvenor.bravon.kit.ui.adapter.validations

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views.games.validations.scores.ScoresValidationListFragment
import pt.talvenor.bravon.kit.ui.views.games.validations.scores.ScoresValidationListPresenter
import pt.talvenor.bravon.kit.ui.views.games.validations.task.TaskValidationListFragment
import pt.talvenor.bravon.kit.ui.views.games.validations.task.TaskValidationListPresenter
import pt.talvenor.tools.TabStrip.PagerSlidingTabStrip

class ValidationsPageAdapter(
        private val context: Context?,
        fm: FragmentManager
) : FragmentPagerAdapter(fm), PagerSlidingTabStrip.IconTextTabProvider {
    /**
     * Reassigned each time getItem builds the tasks page, keeping that page's presenter
     * referenced.
     */
    private var mValidationsListPresenter: TaskValidationListPresenter? = null
    private var mScoresValidationListPresenter: ScoresValidationListPresenter? = null

    fun setViewSelected(position: Int) {}

    /**
     * FragmentPagerAdapter calls this only when it has no fragment for the position yet, so each
     * call pairs a new fragment with a new presenter and replaces the stored one.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            PAGE_SCORES -> {
                val fragment = ScoresValidationListFragment.newInstance()
                mScoresValidationListPresenter = ScoresValidationListPresenter(
                        fragment,
                        Injection.provideGameScoreManager(context),
                        Injection.provideSchedulerProvider()
                )
                fragment
            }

            PAGE_TASKS -> {
                val fragment = TaskValidationListFragment.newInstance()
                mValidationsListPresenter = TaskValidationListPresenter(
                        fragment,
                        Injection.provideJourneyManager(context),
                        Injection.provideSchedulerProvider()
                )
                fragment
            }

            else -> Fragment()
        }
    }

    /**
     * A null context yields an empty title instead of failing.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            PAGE_SCORES -> {
                context?.getString(R.string.scores_validation) ?: ""
            }
            PAGE_TASKS -> {
                context?.getString(R.string.tasks_validation) ?: ""
            }
            else -> context?.getString(R.string.scores_validation) ?: ""
        }
    }

    /**
     * Any position other than PAGE_TASKS gets the score icon.
     */
    override fun getPageIconResId(position: Int): Int {
        return when (position) {
            PAGE_TASKS -> R.drawable.ic_tab_task_validation
            else -> R.drawable.ic_tab_validation_score
        }
    }

    /**
     * Fixed at 2 to match PAGE_SCORES and PAGE_TASKS; getItem returns a blank Fragment for any
     * other position.
     */
    override fun getCount(): Int = 2

    companion object {

        /**
         * These positions drive the choice in getItem, getPageTitle and getPageIconResId.
         */
        const val PAGE_SCORES = 0
        const val PAGE_TASKS = 1
    }
}
