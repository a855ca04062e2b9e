/*
 * Hosts a swipeable pager of chat pages under a strip of tabs. The layout is inflated, then both
 * widgets are bound in onViewCreated. When createTabs is called, it attaches a fresh page adapter
 * and passes each page selection on to that adapter. It then calls createTabViewPager, which
 * styles the strip, links it to the pager and starts both on page 0. The strip is hidden when
 * there is at most one page.
 */
package pt.talvenor.bravon.kit.ui.views.users

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.ViewPager

import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.WhoIsWhoChatPageAdapter
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.tools.TabStrip.PagerSlidingTabStrip

open class WhoIsWhoChatSuperviewFragment : BaseFragment<WhoIsWhoChatSuperviewContract.Presenter>(), WhoIsWhoChatSuperviewContract.View {

    private var mPagerAdapter: WhoIsWhoChatPageAdapter? = null
    lateinit var whoIsWhoChatPager: ViewPager
    lateinit var whoIsWhoChatTabs: PagerSlidingTabStrip

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_whoiswho_chat_superview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both lateinit fields are assigned before the super call, so they are already set if that
        // call leads to createTabs; touching them before this point throws.
        whoIsWhoChatPager = view.findViewById(R.id.whoIsWhoChatPager)
        whoIsWhoChatTabs = view.findViewById(R.id.whoIsWhoChatTabs)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun createTabs() {
        // The adapter is given childFragmentManager, so its pages belong to this fragment and not
        // to the activity.
        mPagerAdapter = WhoIsWhoChatPageAdapter(context, childFragmentManager)
        whoIsWhoChatPager.adapter = mPagerAdapter
        // The pager keeps up to three pages on each side of the current one alive instead of
        // destroying them.
        whoIsWhoChatPager.offscreenPageLimit = 3
        whoIsWhoChatPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Tells the adapter which page is now showing; selections made before an adapter
            // exists are ignored.
            override fun onPageSelected(position: Int) {
                if (mPagerAdapter != null) {
                    mPagerAdapter!!.setViewSelected(position)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // This must run after the adapter is attached, because the tab-visibility check reads the
        // adapter's page count.
        createTabViewPager()
    }

    override fun createTabViewPager() {
        whoIsWhoChatTabs.setTextColor(ResourcesCompat.getColor(resources, R.color.tab_text_unselected, null))
        whoIsWhoChatTabs.setTextSelectedColor(ResourcesCompat.getColor(resources, R.color.tab_text_selected, null))
        whoIsWhoChatTabs.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
        whoIsWhoChatTabs.setViewPager(whoIsWhoChatPager)
        whoIsWhoChatPager.currentItem = 0
        whoIsWhoChatTabs.setTabSelected(0)
        // With no adapter the count is taken as 0. For example, a count of 1 gives GONE and a
        // count of 2 gives VISIBLE.
        whoIsWhoChatTabs.visibility = if ((mPagerAdapter?.count ?: 0) <= 1) View.GONE else View.VISIBLE
    }

    companion object {
        val TAG = WhoIsWhoChatSuperviewFragment::class.java.name

        fun newInstance(): WhoIsWhoChatSuperviewFragment {
            val args = Bundle()
            val f = WhoIsWhoChatSuperviewFragment()
            // The arguments bundle is empty; nothing is read from it in this class.
            f.arguments = args
            return f
        }
    }
}
