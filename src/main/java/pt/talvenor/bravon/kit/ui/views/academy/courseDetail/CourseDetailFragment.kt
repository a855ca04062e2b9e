package pt.talvenor.bravon.kit.ui.views.academy.courseDetail

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.ViewPager

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.domain.services.inAppPurchase.InAppPurchaseService
import pt.talvenor.bravon.kit.ui.adapter.courses.CourseDetailPageAdapter
import pt.talvenor.bravon.kit.ui.components.PopupSnackBar
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.tools.TabStrip.PagerSlidingTabStrip

/**
 * The course's pages (modules, info and, when there are any, rewards) under tabs. It also buys the
 * course when the activity's buy button is tapped.
 */
class CourseDetailFragment : BaseFragment<CourseDetailContract.Presenter>(), CourseDetailContract.View,
    OnClickBuyCourseListener {

    lateinit var courseDetailTabs: PagerSlidingTabStrip
    lateinit var courseDetailPager: ViewPager

    private var mPagerAdapter: CourseDetailPageAdapter? = null
    private var mInAppPurchaseService: InAppPurchaseService? = null

    companion object {
        val TAG: String = CourseDetailFragment::class.java.name

        fun newInstance(): CourseDetailFragment {
            val args = Bundle()
            val fragment = CourseDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_course_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        courseDetailTabs = view.findViewById(R.id.courseDetailTabs)
        courseDetailPager = view.findViewById(R.id.courseDetailPager)

        // The activity's buy button reaches this fragment, which runs the purchase.
        (activity as? CourseDetailActivity)?.setOnClickBuyCourseListener(this)

        // The views are bound before super, which asks the presenter to show the course.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun showCourseInfo(course: Course?) {
        if (course == null) return

        mPagerAdapter = CourseDetailPageAdapter(context, course, getPresenter()?.isFromAPaidJourney() ?: false, childFragmentManager)
        courseDetailPager.adapter = mPagerAdapter
        courseDetailPager.offscreenPageLimit = 2

        courseDetailTabs.setTextColor(ResourcesCompat.getColor(resources, R.color.tab_text_unselected, null))
        courseDetailTabs.setTextSelectedColor(ResourcesCompat.getColor(resources, R.color.tab_text_selected, null))
        courseDetailTabs.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
        courseDetailTabs.setViewPager(courseDetailPager)
        courseDetailTabs.setTabSelected(0)
    }

    override fun onClickBuyCourse(v: View?, course: Course, pos: Int) {
        // Same purchase flow as the academy list: the store's product info first, then the
        // payment, then the purchase is recorded through the presenter.
        mInAppPurchaseService = InAppPurchaseService()
            .initService(activity!!, course.inAppProduct?.googleSKU ?: "", object : InAppPurchaseService.InAppPurchaseServiceListener {
                override fun onPurchaseProductInfo(skuId: String, skuDetails: SkuDetails) {
                    mInAppPurchaseService?.makePayment()
                }

                override fun onPurchaseUpdated(skuDetails: SkuDetails, purchase: Purchase) {
                    // Micros to hundredths of the currency unit: 4990000 (4.99) becomes 499.
                    val amount = (skuDetails.priceAmountMicros / 10000).toInt()
                    val currency = skuDetails.priceCurrencyCode.toLowerCase()
                    activity?.runOnUiThread {
                        getPresenter()?.courseBought(purchase.orderId, amount, currency)
                    }
                }

                override fun onPurchaseError(appError: AppError) {
                    showError(appError)
                }
            })
    }

    override fun courseSuccessfullyPurchased(course: Course?) {
        PopupSnackBar.snackBarSuccessful(view, getString(R.string.success_course_purchase))
        if (course == null) return

        // The bought course unlocks its modules, and the activity hides its buy button.
        mPagerAdapter?.unLockCourse(course)
        (activity as? CourseDetailActivity)?.showCourse(course)
    }
}
