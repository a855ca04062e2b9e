package pt.talvenor.bravon.kit.ui.views.academy.courseDetail.info

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

/**
 * Presenter used to intercept view actions and data needed to display.
 * Used CourseDetailInfoContract Interface to serve both Contract to this presenter
 *
 */
class CourseDetailInfoPresenter(
        mView: CourseDetailInfoContract.View,
        override val course: Course,
        schedulerProvider: BaseSchedulerProvider
) : CourseDetailInfoContract.Presenter {

    /**
     * Guava checkNotNull throws at construction if the view is null.
     */
    private val mView: CourseDetailInfoContract.View = Preconditions.checkNotNull(mView)

    private val mSchedulerProvider: BaseSchedulerProvider =
            Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")

    private val mSubscriptions: CompositeDisposable = CompositeDisposable()

    /**
     * Construction binds the presenter to the view.
     */
    init {
        // Bind this presenter to the view
        this.mView.setPresenter(this)
    }

    override fun subscribe() {}
    override fun unsubscribe() {}
    override fun onConnectivityChange(isOnline: Boolean) {}

    /**
     * The fragment writes the course description into its text view.
     */
    override fun onViewInit() {
        // Show the item
        mView.showCourseInfo(course)
    }

}
