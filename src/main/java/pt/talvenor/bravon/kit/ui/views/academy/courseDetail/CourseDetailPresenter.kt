/*
 * Connects the course detail view with the academy manager for one course and its optional parent
 * journey. Constructing the presenter registers it with the view through setPresenter. After that,
 * onViewInit pushes the course to the view. courseBought sends a purchase record through the
 * manager and reports success or failure back to the view.
 */
package pt.talvenor.bravon.kit.ui.views.academy.courseDetail

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.CoursePurchase
import pt.talvenor.bravon.core.kit.domain.entity.Journey
import pt.talvenor.bravon.core.kit.domain.manager.academy.AcademyManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

/**
 * Presenter used to intercept view actions and data needed to display.
 * Used CourseDetailContract Interface to serve both Contract to this presenter
 *
 */
class CourseDetailPresenter(
        mView: CourseDetailContract.View,
        override val course: Course,
        private val journey: Journey?,
        private val mAcademyManager: AcademyManager,
        schedulerProvider: BaseSchedulerProvider
) : CourseDetailContract.Presenter {

    /**
     * Guava's checkNotNull throws NullPointerException on null, so a missing view fails here at
     * construction rather than on first use.
     */
    private val mView: CourseDetailContract.View = Preconditions.checkNotNull(mView)

    private val mSchedulerProvider: BaseSchedulerProvider =
            Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")

    /**
     * Each courseBought call adds one request subscription to this container.
     */
    private val mSubscriptions: CompositeDisposable = CompositeDisposable()

    init {
        // Bind this presenter to the view
        this.mView.setPresenter(this)
    }

    override fun subscribe() {}
    override fun unsubscribe() {}
    override fun onConnectivityChange(isOnline: Boolean) {}

    override fun onViewInit() {
        // Show the item
        mView.showCourseInfo(course)
    }

    /**
     * A missing journey counts as not paid; otherwise any purchaseStatus other than FREE's type,
     * not only a paid one, returns true.
     */
    override fun isFromAPaidJourney(): Boolean {
        return if (journey == null) false else journey.purchaseStatus != Journey.PURCHASE_TYPE.FREE.type
    }

    override fun courseBought(paymentId: String, amount: Int, currency: String) {
        mView.setLoader(true)
        // The purchase stores the amount and currency as given, and refers to the course only by
        // its _id.
        val coursePurchase = CoursePurchase()
        coursePurchase.price = amount
        coursePurchase.currency = currency
        coursePurchase.course = course._id

        // The request is subscribed on the computation scheduler and observed on the ui()
        // scheduler, so both callbacks below touch the view from that scheduler.
        mSubscriptions.add(mAcademyManager
                .setCoursePaid(coursePurchase)
                .subscribeOn(this.mSchedulerProvider.computation())
                .observeOn(this.mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<CoursePurchase> {
                    override fun onResponse(responseCode: Int, data: CoursePurchase, total: Int, timeServer: Long) {
                        mView.setLoader(false)
                        // The shared course object is changed in place before the view is told;
                        // the activity hands this same instance in, so its own reference also
                        // reads PAID afterwards.
                        course.purchaseStatus = Course.PURCHASE_TYPE.PAID.type
                        mView.courseSuccessfullyPurchased(course)
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false)
                        mView.showError(error)
                    }

                }))
        )
    }
}
