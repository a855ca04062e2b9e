/*
 * Shows validations as tabbed pages in a ViewPager with a PagerSlidingTabStrip. onViewCreated
 * binds both views, and createTabs later sets up the adapter and page listener, then calls
 * createTabViewPager to style the strip and select the first tab. createTabs needs both lateinit
 * views bound first, because reading them earlier throws. Page selections go to the adapter
 * through setViewSelected.
 */
package pt.talvenor.bravon.kit.ui.views.games.validations

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.ViewPager

import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.validations.ValidationsPageAdapter
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.tools.TabStrip.PagerSlidingTabStrip

class ValidationsListFragment : BaseFragment<ValidationsListContract.Presenter>(), ValidationsListContract.View {

    companion object {
        /**
         * The activity uses this tag to find the restored fragment after recreation.
         */
        val TAG = ValidationsListFragment::class.java.name

        fun newInstance(): ValidationsListFragment {
            return ValidationsListFragment().apply {
                arguments = Bundle()
            }
        }
    }

    lateinit var whoIsWhoChatPager: ViewPager
    lateinit var whoIsWhoChatTabs: PagerSlidingTabStrip

    private var mPagerAdapter: ValidationsPageAdapter? = null


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_whoiswho_chat_superview, container, false)
    }


    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        whoIsWhoChatPager = view.findViewById<ViewPager>(R.id.whoIsWhoChatPager)
        whoIsWhoChatTabs = view.findViewById<PagerSlidingTabStrip>(R.id.whoIsWhoChatTabs)
        // The views are bound before super.onViewCreated, so anything the base class starts from
        // there can already reach them.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun createTabs() {
        val childFragmentManager = childFragmentManager
        // The child fragment manager is used so the page fragments are nested in this fragment.
        mPagerAdapter = ValidationsPageAdapter(context, childFragmentManager)


        whoIsWhoChatPager.setAdapter(mPagerAdapter)
        // Up to three pages on each side of the current one stay alive off screen.
        whoIsWhoChatPager.setOffscreenPageLimit(3)
        whoIsWhoChatPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            public override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            public override fun onPageSelected(position: Int) {
                // Only the selected position goes to the adapter; scroll events are ignored.
                if (mPagerAdapter != null)
                    (mPagerAdapter as ValidationsPageAdapter).setViewSelected(position)
            }

            public override fun onPageScrollStateChanged(state: Int) {

            }
        })

        // This runs after the adapter is set, so the strip has the adapter's pages when it binds
        // to the pager.
        createTabViewPager()
    }

    override fun createTabViewPager() {
        whoIsWhoChatTabs.setTextColor(ResourcesCompat.getColor(resources, R.color.tab_text_unselected, null))
        whoIsWhoChatTabs.setTextSelectedColor(ResourcesCompat.getColor(resources, R.color.tab_text_selected, null))
        // Style 0 is Typeface.NORMAL.
        whoIsWhoChatTabs.setTypeface(Typeface.SANS_SERIF, 0)
        whoIsWhoChatTabs.setViewPager(whoIsWhoChatPager)
        // The pager and the strip are both put on the first tab so they match.
        whoIsWhoChatPager.setCurrentItem(0)
        whoIsWhoChatTabs.setTabSelected(0)
    }

}
