/*
 * Supplies one fixed Course to the rewards view. The constructor validates its collaborators and
 * registers itself as the view's presenter, and onViewInit hands the course to showCourseRewards.
 * The subscription and connectivity hooks do nothing.
 */
package pt.talvenor.bravon.kit.ui.views.academy.courseDetail.rewards

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class CourseDetailRewardsPresenter constructor(
    mView: CourseDetailRewardsContract.View,
    private val course: Course,
    schedulerProvider: BaseSchedulerProvider
) : CourseDetailRewardsContract.Presenter {
    private val mSubscriptions: CompositeDisposable
    private val mView: CourseDetailRewardsContract.View
    private val mSchedulerProvider: BaseSchedulerProvider

    override fun getCourse(): Course? {
        return course
    }

    override fun subscribe() {

    }

    override fun unsubscribe() {

    }

    override fun onConnectivityChange(isOnline: Boolean) {

    }

    override fun onViewInit() {
        mView.showCourseRewards(course)
    }

    init {
        // checkNotNull throws NullPointerException on null. All fields are assigned before
        // setPresenter, so the view receives a fully built presenter.
        this.mView = Preconditions.checkNotNull(mView)
        this.mSchedulerProvider =
            Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
        mSubscriptions = CompositeDisposable()
        this.mView.setPresenter(this)
    }
}
