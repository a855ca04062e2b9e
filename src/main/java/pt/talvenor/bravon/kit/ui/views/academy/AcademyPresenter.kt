/*
 * Presenter for an academy screen that loads its content in three chained manager requests:
 * categories, then highlights, then the full course list, each started only from the previous
 * one's success. The final step splits the courses into challenges, my courses and per-category
 * groups and pushes them to the view. Every request runs on the computation scheduler, reports on
 * the ui scheduler and is held in one CompositeDisposable, which unsubscribe clears. The
 * forceRefresh flag is passed down the whole chain so each step hides the same progress indicator
 * the load started with.
 */
package pt.talvenor.bravon.kit.ui.views.academy

import com.google.common.base.Preconditions
import io.reactivex.disposables.CompositeDisposable
import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.CourseCategory
import pt.talvenor.bravon.core.kit.domain.entity.CoursePurchase
import pt.talvenor.bravon.core.kit.domain.entity.CoursesByCategory
import pt.talvenor.bravon.core.kit.domain.manager.academy.AcademyManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class AcademyPresenter(mView: AcademyContract.View,
                       mAcademyManager: AcademyManager,
                       schedulerProvider: BaseSchedulerProvider) : AcademyContract.Presenter {

    private val mAcademyManager: AcademyManager
    private val mView: AcademyContract.View
    /**
     * Holds every request made by this presenter; clearing it disposes them all while keeping the
     * container usable for later loads.
     */
    private val mSubscriptions: CompositeDisposable
    private val mSchedulerProvider: BaseSchedulerProvider


    init {

        this.mAcademyManager = mAcademyManager
        this.mSubscriptions = CompositeDisposable()

        this.mView = Preconditions.checkNotNull(mView)
        this.mSchedulerProvider = Preconditions
                .checkNotNull(schedulerProvider, "schedulerProvider cannot be null")

        // Called last, once every field is assigned, so the view is handed a fully built
        // presenter.
        this.mView.setPresenter(this)
    }

    override fun onViewInit() {
        // Gives each of the four lists an empty start with a total of 0, before any request has
        // run.
        mView.initListChallenges(ArrayList(),0)
        mView.initListHighlighted(ArrayList(), 0)
        mView.initListMyCourses(ArrayList(), 0)
        mView.initList(ArrayList(), 0)
    }


    override fun subscribe() {

    }
    override fun unsubscribe() {
        // Disposes pending requests so their callbacks no longer reach the view.
        mSubscriptions.clear()
    }

    override fun onConnectivityChange(isOnline: Boolean) {

    }


    /**
     * Index and offset are not used; every call reloads the whole chain. On a forced refresh no
     * loader is shown here, and the later steps stop the refresh indicator instead.
     */
    override fun loadList(index: Int, offset: Int, forceRefresh: Boolean) {
        if (!forceRefresh)
            mView.setLoader(true)

        loadCategories(forceRefresh)
    }

    private fun loadCategories(forceRefresh: Boolean) {
        // On success nothing is shown yet; the categories are only carried forward to the
        // highlights request.
        mSubscriptions.add(mAcademyManager.getCategoryList("name")
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui()).subscribeWith(
                        DisposableAPIObserver(
                                object : APIResultCallback<ArrayList<CourseCategory>> {
                                    override fun onResponse(responseCode: Int, data: ArrayList<CourseCategory>, total: Int, timeServer: Long) {
                                        loadHighlights(forceRefresh, data)
                                    }

                                    // Any failure ends the chain, so the later requests never run.
                                    // The indicator hidden matches the one the load used, and a
                                    // no-internet error shows the no-content state with false
                                    // instead of an error.
                                    override fun onError(responseCode: Int, error: AppError) {
                                        if (!forceRefresh)
                                            mView.setLoader(false)
                                        else
                                            mView.setRefreshing(false)

                                        if (!error.equals(AppError.ERROR_NO_INTERNET))
                                            mView.showError(error)
                                        else
                                            mView.showNoContent(false)
                                    }
                                })))
    }

    private fun loadHighlights(forceRefresh: Boolean, categories: ArrayList<CourseCategory>) {
        // The categories from the first step travel along unchanged so the last step can group
        // courses by them.
        mSubscriptions.add(mAcademyManager.getHighlightsList("-createdAt")
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui()).subscribeWith(
                        DisposableAPIObserver(
                                object : APIResultCallback<ArrayList<Course>> {
                                    override fun onResponse(responseCode: Int, data: ArrayList<Course>, total: Int, timeServer: Long) {
                                        loadCourseList(forceRefresh, categories, data)
                                    }

                                    // Same handling as the category failure: stop the matching
                                    // indicator, then either show the error or the no-content
                                    // state.
                                    override fun onError(responseCode: Int, error: AppError) {
                                        if (!forceRefresh)
                                            mView.setLoader(false)
                                        else
                                            mView.setRefreshing(false)

                                        if (!error.equals(AppError.ERROR_NO_INTERNET))
                                            mView.showError(error)
                                        else
                                            mView.showNoContent(false)
                                    }
                                })))
    }

    /**
     * Receives the results of both earlier requests and builds all four lists once the course list
     * arrives.
     */
    private fun loadCourseList(forceRefresh: Boolean, categories: ArrayList<CourseCategory>, highlights: ArrayList<Course>) {
        mSubscriptions.add(mAcademyManager.getList("-createdAt")
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui()).subscribeWith(
                        DisposableAPIObserver(
                                object : APIResultCallback<ArrayList<Course>> {
                                    override fun onResponse(responseCode: Int, data: ArrayList<Course>, total: Int, timeServer: Long) {
                                        // The branch depends on the total the server reports, not
                                        // on the size of data.
                                        if (total > 0) {
                                            if (forceRefresh)
                                                mView.setRefreshing(false)
                                            else
                                                mView.setLoader(false)

                                            // The three filters can overlap: a course with a
                                            // gameId that is also PAID appears both here and in my
                                            // courses.
                                            val challengesList: ArrayList<Course> = ArrayList(data.filter { it.gameId != null })
                                            val myCoursesList: ArrayList<Course> = ArrayList(data.filter { it.purchaseStatus == Course.PURCHASE_TYPE.PAID.type || it.status == Course.Status.IN_PROGRESS.status })
                                            // A course is listed here if it has a purchase status
                                            // other than PAID, or is WAITING or UN_STARTED. A PAID
                                            // course that is UN_STARTED therefore appears in both
                                            // my courses and this list.
                                            val courses: ArrayList<Course> = ArrayList(data.filter { (it.purchaseStatus != null && it.purchaseStatus != Course.PURCHASE_TYPE.PAID.type) || it.status == Course.Status.WAITING.status || it.status == Course.Status.UN_STARTED.status})
                                            mView.setListChallenges(challengesList, challengesList.size)
                                            mView.setListHighlighted(highlights, highlights.size)
                                            mView.setListMyCourses(myCoursesList, myCoursesList.size)

                                            // Groups follow the order of the category list. For
                                            // example, with categories A and B and two courses
                                            // whose category is A's id, only one group, A with
                                            // total 2, is added, because B's empty group is
                                            // dropped.
                                            val coursesByCategory: ArrayList<CoursesByCategory> = ArrayList()
                                            for (category in categories) {
                                                val coursesByCategoryItem = CoursesByCategory()
                                                coursesByCategoryItem.category = category
                                                // Matching compares the course's category with the
                                                // category's _id. A course whose category id matches
                                                // none of the loaded categories ends up in no group.
                                                coursesByCategoryItem.courses = ArrayList(courses.filter { it.category == category._id })
                                                coursesByCategoryItem.total = coursesByCategoryItem.courses?.size ?: 0

                                                if ((coursesByCategoryItem.total ?: 0) > 0)
                                                    coursesByCategory.add(coursesByCategoryItem)
                                            }

                                            // Courses without a category go into a last group with no category
                                            val coursesByCategoryItem = CoursesByCategory()
                                            // This catch-all group is appended after all the named
                                            // categories and, like them, is skipped when empty.
                                            coursesByCategoryItem.category = null
                                            coursesByCategoryItem.courses = ArrayList(courses.filter { it.category == null })
                                            coursesByCategoryItem.total = coursesByCategoryItem.courses?.size ?: 0

                                            if ((coursesByCategoryItem.total ?: 0) > 0)
                                                coursesByCategory.add(coursesByCategoryItem)

                                            mView.setList(coursesByCategory, coursesByCategory.size)

                                            // The no-content state is shown only when all four
                                            // lists are empty, for example when every course fails
                                            // all three filters.
                                            if (challengesList.size == 0 && highlights.size == 0 && myCoursesList.size == 0 && coursesByCategory.size == 0)
                                                mView.showNoContent(true)
                                        } else {
                                            // With a total of 0 no list is updated, so the view
                                            // keeps whatever it showed before, plus the no-content
                                            // state.
                                            if (forceRefresh)
                                                mView.setRefreshing(false)
                                            else
                                                mView.setLoader(false)
                                            mView.showNoContent(true)
                                        }
                                    }

                                    // Same handling as the two earlier failures.
                                    override fun onError(responseCode: Int, error: AppError) {
                                        if (!forceRefresh)
                                            mView.setLoader(false)
                                        else
                                            mView.setRefreshing(false)

                                        if (!error.equals(AppError.ERROR_NO_INTERNET))
                                            mView.showError(error)
                                        else
                                            mView.showNoContent(false)
                                    }
                                })))
    }

    /**
     * Builds the purchase from the amount, currency and course id and always uses the loader,
     * never the refresh indicator.
     */
    override fun courseBought(paymentId: String, amount: Int, currency: String, course: Course) {
        mView.setLoader(true)
        val coursePurchase = CoursePurchase()
        coursePurchase.price = amount
        coursePurchase.currency = currency
        coursePurchase.course = course._id

        mSubscriptions.add(mAcademyManager.setCoursePaid(coursePurchase)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui()).subscribeWith(
                        DisposableAPIObserver(
                                object : APIResultCallback<CoursePurchase> {
                                    override fun onResponse(responseCode: Int, data: CoursePurchase, total: Int, timeServer: Long) {
                                        mView.setLoader(false)
                                        // The view is handed the course passed in, not the
                                        // purchase returned by the server.
                                        mView.courseSuccessfullyPurchased(course)
                                    }

                                    override fun onError(responseCode: Int, error: AppError) {
                                        mView.setLoader(false)
                                        // A no-internet error shows the no-content state with
                                        // false rather than an error message.
                                        if (!error.equals(AppError.ERROR_NO_INTERNET))
                                            mView.showError(error)
                                        else
                                            mView.showNoContent(false)
                                    }
                                })))
    }

}
