/*
 * Shows a user's performance screen: a header with avatar, name and coin count, plus a tab pager
 * whose first tab can carry a numeric badge. A rating flag is read from the arguments in onCreate,
 * the views are bound in onViewCreated, and only then is the presenter asked to load info.
 * showUserInfo, createTabs and setBadge are contract callbacks that use the lateinit views, so
 * they only work once those views are bound. createTabs builds the pager, picks the starting tab
 * from the flag and then asks the presenter for badge counts, which setBadge applies to tab 0.
 */
package pt.talvenor.bravon.kit.ui.views.performance

import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.ViewPager

import com.androidquery.AQuery

import pt.talvenor.bravon.core.kit.domain.entity.BadgeAPI
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.UserPerformancePageAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.tools.TabStrip.PagerSlidingTabStrip
import pt.talvenor.tools.views.CircleImageView

import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

class PerformanceFragment : BaseFragment<PerformanceContract.Presenter>(), PerformanceContract.View {

    lateinit var userPerformancePager: ViewPager

    private var mPagerAdapter: UserPerformancePageAdapter? = null
    lateinit var userPerformanceTabs: PagerSlidingTabStrip

    /**
     * Badge bound to tab 0. setBadge creates it the first time it is needed, and onDestroyView
     * clears it so a new view gets a fresh binding rather than one attached to the old tab view.
     */
    private var badgeWall: Badge? = null

    /**
     * True when the screen should open on tab 1 instead of tab 0. It is set once in onCreate and
     * read by createTabs.
     */
    private var isToRating = false

    lateinit var userPerformanceImage: CircleImageView
    lateinit var userPerformanceName: AppTextView
    lateinit var userCoinsValue: AppTextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments or a missing key both give false, so a fragment built without
        // newInstance opens on the first tab.
        isToRating = this.arguments?.getBoolean(IS_RATING) ?: false
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(
            R.layout.fragment_performance,
            container,
            false
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        userPerformancePager = view.findViewById(R.id.userPerformancePager)
        userPerformanceTabs = view.findViewById(R.id.userPerformanceTabs)

        userPerformanceImage = view.findViewById(R.id.userPerformanceImage)
        userPerformanceName = view.findViewById(R.id.userPerformanceName)
        userCoinsValue = view.findViewById(R.id.userCoinsValue)

        // The views are assigned before loadInfo so that any callback it triggers finds the
        // lateinit fields already set.
        presenter?.loadInfo()

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        presenter?.onViewDestroyed()
        // The reference is dropped because the badge is bound to a tab view that is being
        // destroyed.
        badgeWall = null
        super.onDestroyView()

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun showUserInfo(user: User) {
        val aQuery = AQuery(context)

        // A null image, a null thumb and an empty thumb all use the local placeholder. Otherwise
        // AQuery loads the thumb, with the same drawable as its fallback.
        if (user.image?.thumb.isNullOrEmpty()) {

            val img = ResourcesCompat.getDrawable(resources, R.drawable.ic_no_user_image, null)

            userPerformanceImage.setImageDrawable(img)

        } else aQuery.id(userPerformanceImage)
                .image(user.image?.thumb,
                        true,
                        true,
                        0,
                        R.drawable.ic_no_user_image,
                        null,
                        -2)

        userPerformanceName.text = user.username ?: ""
        // A null username shows as an empty string and null coins show as "0".
        userCoinsValue.text = user.coins?.toString() ?: "0"

    }

    override fun createTabs(user: User) {
        val mContext = context
        val mChildFragmentManager = childFragmentManager

        mPagerAdapter = UserPerformancePageAdapter(mContext, mChildFragmentManager, user)

        userPerformancePager.adapter = mPagerAdapter
        // Up to three pages on each side of the current one stay alive, so tab fragments are not
        // rebuilt while swiping.
        userPerformancePager.offscreenPageLimit = 3

        userPerformanceTabs.setTextColor(
                ResourcesCompat.getColor(
                        resources,
                        R.color.tab_text_unselected,
                        null
                ))
        userPerformanceTabs.setTextSelectedColor(
                ResourcesCompat.getColor(
                        resources,
                        R.color.tab_text_selected,
                        null
                ))
        userPerformanceTabs.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
        userPerformanceTabs.setViewPager(userPerformancePager)
        // The pager and the strip are both set to the same index: 1 when isToRating is true,
        // otherwise 0.
        userPerformancePager.currentItem = if (isToRating) 1 else 0
        userPerformanceTabs.setTabSelected(if (isToRating) 1 else 0)

        userPerformanceTabs.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

            }

            override fun onPageScrollStateChanged(p0: Int) {

            }

            override fun onPageSelected(page: Int) {

                // Only selecting index 0 has an effect; every other page is ignored.
                when (page) {

                    0 -> {
                        presenter?.resetWallBadge()
                    }
                }
            }
        })

        // Badge counts are requested only after the strip is attached, because setBadge reads tab
        // view 0.
        presenter?.loadBadge()
    }

    override fun setBadge(badgeAPI: BadgeAPI) {

        val wall = userPerformanceTabs.getTabView(0)

        // A null count counts as 0, so a null, zero or negative count takes the hide branch. If no
        // badge was ever created, badgeWall is null and nothing happens.
        if ((badgeAPI.wall ?: 0) > 0) {

            // The badge view is created and bound once per view, on the first positive count. Later calls
            // only update its number.
            if (badgeWall == null) {
                badgeWall = QBadgeView(context).bindTarget(wall)
                badgeWall?.setBadgeBackgroundColor(R.color.colorPrimary)
                badgeWall?.setBadgeBackground(ContextCompat.getDrawable(context!!,
                        R.drawable.background_badge))
                badgeWall?.setBadgeTextSize(10F, true)
                badgeWall?.setBadgeNumber(badgeAPI.wall ?: 0)
            } else {
                badgeWall?.setBadgeNumber(badgeAPI.wall ?: 0)
            }

            badgeWall?.setBadgeGravity(Gravity.START or Gravity.CENTER_VERTICAL)
            // The offset is a quarter of the tab's width, so a 200 px tab gives 50 px. A tab that
            // has not been laid out yet has width 0 and gets no offset.
            badgeWall?.setGravityOffset(wall.width / 4F, false)
        } else {
            badgeWall?.hide(true)
        }

    }

    companion object {

        val TAG = PerformanceFragment::class.java.name
        val IS_RATING = "PerformanceFragment.IS_RATING"
        /**
         * The flag is stored in the arguments bundle so that onCreate can read it back. The
         * default of false opens tab 0.
         */
        fun newInstance(isToRating: Boolean = false): PerformanceFragment {

            return PerformanceFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(IS_RATING, isToRating)
                }
            }
        }
    }
}
