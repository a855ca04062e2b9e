/*
 * Builds the course-detail tabs: modules, info and, when the course has something to award,
 * rewards. getItem creates each tab's fragment and constructs a presenter for it with the current
 * course. The modules presenter is kept so that unLockCourse can reach it later. getCount decides
 * from certificate and reward data whether the third tab exists, and getPageTitle uses the same
 * position constants. unLockCourse swaps in a new course and calls notifyDataSetChanged so the tab
 * count is worked out again.
 */
package pt.talvenor.bravon.kit.ui.adapter.courses

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views.academy.courseDetail.info.CourseDetailInfoContract
import pt.talvenor.bravon.kit.ui.views.academy.courseDetail.info.CourseDetailInfoFragment
import pt.talvenor.bravon.kit.ui.views.academy.courseDetail.info.CourseDetailInfoPresenter
import pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.lesson_module_list.LessonModuleListContract
import pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.lesson_module_list.LessonModuleListFragment
import pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.lesson_module_list.LessonModuleListPresenter
import pt.talvenor.bravon.kit.ui.views.academy.courseDetail.rewards.CourseDetailRewardsContract
import pt.talvenor.bravon.kit.ui.views.academy.courseDetail.rewards.CourseDetailRewardsFragment
import pt.talvenor.bravon.kit.ui.views.academy.courseDetail.rewards.CourseDetailRewardsPresenter

class CourseDetailPageAdapter(private val context: Context?, private var course: Course,
                              private val isFromAPaidJourney: Boolean,
                              fm: FragmentManager) :
    FragmentPagerAdapter(fm) {

    /**
     * The positions are also the tab order. Because rewards is last, a count of 2 drops only the
     * rewards tab.
     */
    companion object {
        private const val PAGE_MODULES = 0
        private const val PAGE_INFO = 1
        private const val PAGE_REWARDS = 2
    }

    /**
     * This is set only when getItem builds the modules page. Until then it stays null, and
     * unLockCourse skips it.
     */
    private var mLessonModuleListPresenter: LessonModuleListPresenter? = null

    override fun getItem(position: Int): Fragment {
        when (position) {
            PAGE_MODULES -> {
                val lessonModuleListFragment = LessonModuleListFragment.newInstance()
                // Example: a course with status UNPAID opened outside a paid journey is locked.
                // The same course with isFromAPaidJourney true is not locked.
                mLessonModuleListPresenter = LessonModuleListPresenter(
                    lessonModuleListFragment as LessonModuleListContract.View, course,
                    game = null, isOnCourseDetail = true,
                    isCourseLocked = (course.purchaseStatus == Course.PURCHASE_TYPE.UNPAID.type) && !isFromAPaidJourney,
                    lessonModuleManager = Injection.provideLessonModuleManager(context),
                    userManager = Injection.provideUserManager(context),
                    schedulerProvider = Injection.provideSchedulerProvider()
                )

                return lessonModuleListFragment
            }
            PAGE_INFO -> {
                val courseDetailDetailFragment = CourseDetailInfoFragment.newInstance()
                CourseDetailInfoPresenter(
                    courseDetailDetailFragment as CourseDetailInfoContract.View, course,
                    schedulerProvider = Injection.provideSchedulerProvider()
                )

                return courseDetailDetailFragment
            }
            PAGE_REWARDS -> {
                val lessonModuleListFragment = CourseDetailRewardsFragment.newInstance()
                CourseDetailRewardsPresenter(
                    lessonModuleListFragment as CourseDetailRewardsContract.View, course,
                    schedulerProvider = Injection.provideSchedulerProvider()
                )

                return lessonModuleListFragment
            }
        }
        // Positions outside the three constants get a blank fragment.
        return Fragment()
    }

    override fun getCount(): Int {

        // A certificate counts only when it exists and is active.
        val hasCertificate = course.certificate?.isActive == true
        // Example: scores 0, points 10 and winner null make hasReward true. Null rewards or
        // trophies count as no trophy.
        var hasReward = (course.rewards?.trophies?.scores ?: 0) > 0 ||
                (course.rewards?.trophies?.points ?: 0) > 0 ||
                course.rewards?.trophies?.winner == true
        // Only when no trophy applies does a non-empty coupon image URL or voucher logo URL count
        // as a reward.
        if (!hasReward)
            hasReward = !course.rewards?.coupon?.image?.url.isNullOrEmpty() ||
                    !course.rewards?.voucher?.logo?.url.isNullOrEmpty()

        // The rewards page is only shown when there is a certificate or a reward
        return if (hasCertificate || hasReward) 3 else 2
    }

    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            PAGE_MODULES -> {
                context?.getString(R.string.course_modules) ?: ""
            }
            PAGE_INFO -> {
                context?.getString(R.string.info) ?: ""
            }
            PAGE_REWARDS -> {
                context?.getString(R.string.rewards) ?: ""
            }
            else -> {
                // Any other position reuses the info title. If context is null, every title is
                // empty.
                context?.getString(R.string.info) ?: ""
            }
        }
    }

    /**
     * The new course is read by getCount and by any fragment built after this call.
     * notifyDataSetChanged makes the pager recount its pages, so the rewards tab follows the new
     * course.
     */
    fun unLockCourse(c: Course) {
        this.course = c
        mLessonModuleListPresenter?.unLockCourse()
        notifyDataSetChanged()
    }
}
