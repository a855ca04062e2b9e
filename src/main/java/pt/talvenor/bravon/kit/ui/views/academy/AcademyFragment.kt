/*
 * Android fragment for the academy screen, showing four course lists: challenges, highlighted, my
 * courses, and all courses grouped by category. A presenter drives it through the
 * AcademyContract.View callbacks, and each list follows the same cycle: init builds the adapter,
 * add appends rows and set replaces them. Each init must run before its add or set, because the
 * adapters are lateinit. Pull-to-refresh and a finished purchase both reload through
 * presenter.loadList(-1, -1, true). A purchase starts from either buy listener, runs through
 * InAppPurchaseService, and is reported back to the presenter, which answers with
 * courseSuccessfullyPurchased.
 */
package pt.talvenor.bravon.kit.ui.views.academy

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.CoursesByCategory
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.domain.services.inAppPurchase.InAppPurchaseService
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.adapter.courses.CategoryCoursesListAdapter
import pt.talvenor.bravon.kit.ui.adapter.courses.CourseChallengeListAdapter
import pt.talvenor.bravon.kit.ui.adapter.courses.CourseListAdapter
import pt.talvenor.bravon.kit.ui.adapter.courses.MyCourseListAdapter
import pt.talvenor.bravon.kit.ui.adapter.courses.OnClickBuyCategoryCourseListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.components.PopupSnackBar
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views.academy.courseDetail.CourseDetailActivity
import pt.talvenor.bravon.kit.ui.views.academy.courseDetail.OnClickBuyCourseListener

/**
 * Description: AcademyFragment
 */
class AcademyFragment : BaseFragment<AcademyContract.Presenter>()
    , AcademyContract.View
    , OnListTypeAdapterListener<Course>
    , SwipeRefreshLayout.OnRefreshListener
    , OnClickBuyCourseListener
    , OnClickBuyCategoryCourseListener {

    /**
     * View Objects
     */
    private lateinit var noContent : View
    // Holds every list section; it is shown or hidden as the opposite of noContent.
    private lateinit var contentList : View
    // Shown inside the empty state only when the device is offline.
    private lateinit var noInternetConnection : AppTextView

    private lateinit var challengesRecyclerView : RecyclerView
    private lateinit var highlightedRecyclerView : RecyclerView
    private lateinit var myCoursesRecyclerView : RecyclerView
    private lateinit var allCoursesRecyclerView : RecyclerView
    // Wraps the lists; its spinner is driven by both the user's pull and the presenter through
    // setRefreshing.
    private lateinit var listCoursesRefresh : SwipeRefreshLayout

    /**
     * Members
     */
    private lateinit var challengesAdapter: CourseChallengeListAdapter
    // Each adapter is created by its init callback and then reused by the matching add and set
    // calls.
    private lateinit var highlightedAdapter: CourseListAdapter
    private lateinit var myCoursesAdapter: MyCourseListAdapter
    private lateinit var courseCategoriesAdapter: CategoryCoursesListAdapter

    // Replaced on every purchase attempt; the purchase callbacks reach the service through this
    // field.
    private var mInAppPurchaseService : InAppPurchaseService? = null

    companion object {
        /**
         * Class-name tag, usable to identify this fragment.
         */
        val TAG: String = AcademyFragment::class.java.name
        /**
         * Builds the fragment with an empty arguments Bundle, since it needs no parameters.
         */
        fun newInstance(): AcademyFragment{
            val args = Bundle()
            val fragment = AcademyFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Lifecycle
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_academy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.apply {
            // The apply receiver is the root view, so the explicit label is needed to assign the
            // fragment's fields.
            this@AcademyFragment.noContent = findViewById(R.id.noContent)
            this@AcademyFragment.contentList = findViewById(R.id.contentList)
            this@AcademyFragment.noInternetConnection = findViewById(R.id.noInternetConnection)

            this@AcademyFragment.challengesRecyclerView = findViewById(R.id.challengesRecyclerView)
            this@AcademyFragment.highlightedRecyclerView = findViewById(R.id.highlightedRecyclerView)
            this@AcademyFragment.myCoursesRecyclerView = findViewById(R.id.myCoursesRecyclerView)
            this@AcademyFragment.allCoursesRecyclerView = findViewById(R.id.allCoursesRecyclerView)
            this@AcademyFragment.listCoursesRefresh = findViewById(R.id.listCoursesRefresh)
        }

        listCoursesRefresh.setOnRefreshListener(this)
        listCoursesRefresh.setColorSchemeResources(
                R.color.refresh_progress_1,
                R.color.refresh_progress_2,
                R.color.refresh_progress_3
        )

        // Before any data arrives, the screen shows the empty state when offline and the lists
        // when online.
        noContent.visibility = if (Utils.isOnline(context)) View.GONE else View.VISIBLE
        contentList.visibility = if (Utils.isOnline(context)) View.VISIBLE else View.GONE

        // All lateinit views are assigned before this call, so View callbacks made during it find
        // them initialized.
        super.onViewCreated(view, savedInstanceState)
    }

    // The isOnline argument is not read; the offline notice comes from a fresh connectivity check
    // instead.
    override fun showNoContent(isOnline: Boolean) {
        noContent.visibility = View.VISIBLE
        contentList.visibility = View.GONE

        noInternetConnection.visibility = if (Utils.isOnline(context)) View.GONE else View.VISIBLE
    }

    /**
     * Challenges
     */
    override fun initListChallenges(list: ArrayList<Course>, total: Int) {
        challengesAdapter = CourseChallengeListAdapter(context, list, this)
        challengesRecyclerView.setHasFixedSize(true)
        // The challenges, highlighted and my-courses rows all scroll horizontally; only the
        // category list is vertical.
        challengesRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        challengesRecyclerView.adapter = challengesAdapter
    }

    override fun showListChallenges() {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
    }

    // Only the challenges callbacks switch from the empty state to the content, since all sections
    // share contentList.
    override fun addToListChallenges(list: ArrayList<Course>, total: Int) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        // addItems appends to the current rows, while update in setListChallenges replaces them.
        challengesAdapter.addItems(list)
    }

    override fun setListChallenges(list: ArrayList<Course>, total: Int) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        challengesAdapter.update(list)
    }

    /**
     * Highlighted
     */
    override fun initListHighlighted(list: ArrayList<Course>, total: Int) {
        highlightedAdapter = CourseListAdapter(context, list, this)
            .also {
                // Highlighted cards offer a buy action, which ends up in onClickBuyCourse(v,
                // course, pos).
                it.setOnClickBuyCourseListener(this)
            }
        highlightedRecyclerView.setHasFixedSize(true)
        highlightedRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        highlightedRecyclerView.adapter = highlightedAdapter
    }

    override fun showListHighlighted() {
        highlightedRecyclerView.visibility = View.VISIBLE
    }

    override fun addToListHighlighted(list: ArrayList<Course>, total: Int) {
        highlightedAdapter.addItems(list)
    }

    override fun setListHighlighted(list: ArrayList<Course>, total: Int) {
        highlightedAdapter.update(list)
    }

    /**
     * My Courses
     */
    override fun initListMyCourses(list: ArrayList<Course>, total: Int) {
        myCoursesAdapter = MyCourseListAdapter(context, list, this)
        myCoursesRecyclerView.setHasFixedSize(true)
        myCoursesRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        myCoursesRecyclerView.adapter = myCoursesAdapter
    }

    override fun showListMyCourses() {
        myCoursesRecyclerView.visibility = View.VISIBLE
    }

    override fun addToListMyCourses(list: ArrayList<Course>, total: Int) {
        myCoursesAdapter.addItems(list)
    }

    override fun setListMyCourses(list: ArrayList<Course>, total: Int) {
        myCoursesAdapter.update(list)
    }

    /**
     * All Courses
     */
    override fun initList(list: ArrayList<CoursesByCategory>, total: Int) {
        // Categories take no item listener; course taps and buys arrive through the two
        // four-argument callbacks instead.
        courseCategoriesAdapter = CategoryCoursesListAdapter(context, list)
            .also {
                it.setOnClickBuyCourseListener(this)
            }
        allCoursesRecyclerView.setHasFixedSize(true)
        allCoursesRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        allCoursesRecyclerView.adapter = courseCategoriesAdapter

        // If the categories adapter starts with no items, the fragment asks the presenter to load
        // them, passing false where refresh and purchase pass true.
        if (courseCategoriesAdapter.itemCount == 0) {
            presenter?.loadList(-1, -1, false);
        }
    }

    override fun showList() {
        allCoursesRecyclerView.visibility = View.VISIBLE
    }

    override fun addToList(list: ArrayList<CoursesByCategory>, total: Int) {
        courseCategoriesAdapter.addItems(list)
    }

    override fun setList(list: ArrayList<CoursesByCategory>, total: Int) {
        courseCategoriesAdapter.update(list)
    }

    override fun setRefreshing(enabled: Boolean) {
        // Lets the presenter stop or start the spinner that onRefresh triggered.
        listCoursesRefresh.isRefreshing = enabled
    }

    // A user pull reloads the lists with the refresh flag set.
    override fun onRefresh() {
        presenter?.loadList(-1, -1,true)
    }

    override fun onScroll(view: View, position: Int) {}

    override fun onScrollEnd(view: View, position: Int, last: Course) {}

    // Taps in the challenges, highlighted and my-courses rows open course detail; category taps
    // take the same path through onClickCourse.
    override fun onItemClick(view: View, position: Int, item: Course) {
        CourseDetailActivity.startIntent(context, item, null)
        animNewNavigationView()
    }

    override fun onItemLongClick(view: View, position: Int, item: Course) {}

    // Requires the fragment to be attached, because activity!! throws otherwise; a course without
    // an in-app product passes an empty SKU.
    private fun purchaseCourse(course: Course) {
        mInAppPurchaseService = InAppPurchaseService()
            .initService(activity!!, course.inAppProduct?.googleSKU ?: "", object: InAppPurchaseService.InAppPurchaseServiceListener {
                override fun onPurchaseProductInfo(skuId:String, skuDetails: SkuDetails) {
                    Log.e("INAPP", "***** onPurchaseProductInfo($skuId) = $skuDetails");
                    // Payment starts as soon as the product details arrive, with no extra
                    // confirmation step in this fragment.
                    mInAppPurchaseService?.makePayment()
                }

                override fun onPurchaseUpdated(skuDetails: SkuDetails, purchase: Purchase) {
                    Log.e("INAPP", "***** onPurchaseUpdated() = ${purchase.orderId}");
                    var currency = skuDetails.priceCurrencyCode
                    // priceAmountMicros is in millionths of the currency unit, so dividing by
                    // 10000 gives hundredths; 4990000 micros becomes 499, and integer division
                    // drops any remainder.
                    var amount = (skuDetails.priceAmountMicros / 10000).toInt()

                    Log.e("INAPP", "***** onPurchaseUpdated().currency = $currency")
                    Log.e("INAPP", "***** onPurchaseUpdated().amount = $amount")

                    // The presenter call is posted to the UI thread; if the fragment is detached,
                    // activity is null and the report is dropped.
                    activity?.runOnUiThread {
                        // The currency code is passed in lower case, so EUR becomes eur.
                        presenter?.courseBought(purchase.orderId, amount, currency.toLowerCase(), course)
                    }
                }

                override fun onPurchaseError(appError: AppError) {
                    // Billing failures go to the shared error display and do not reach the
                    // presenter.
                    showError(appError)
                }
            })
    }

    // Buy action from a highlighted card; both buy overloads share purchaseCourse.
    override fun onClickBuyCourse(v: View?, course: Course, pos: Int) {
        purchaseCourse(course)
    }

    override fun onClickCourse(v: View?, posCategory: Int, course: Course, posCourse: Int) {
        CourseDetailActivity.startIntent(context, course, null)
        animNewNavigationView()
    }

    // Buy action from a course inside a category; the category and course positions are not used.
    override fun onClickBuyCourse(v: View?, posCategory: Int, course: Course, posCourse: Int) {
        purchaseCourse(course)
    }


    // Called by the presenter after it records the purchase; the reload refreshes all lists so the
    // bought course can show its new state.
    override fun courseSuccessfullyPurchased(course: Course) {
        PopupSnackBar.snackBarSuccessful(view, getString(R.string.success_course_purchase))

        presenter?.loadList(-1, -1,true)
    }
}
