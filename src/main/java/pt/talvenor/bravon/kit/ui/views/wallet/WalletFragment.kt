/*
 * Shows a user's wallet as a paged set of tabs above one shared statistics graph, whose period is
 * picked by four text buttons coded 0 for today, 1 for week, 2 for month and 3 for year. Views are
 * bound in onViewCreated, and createTabs then builds the pager and tab strip and requests coin
 * history for the current period. Results come back through showCoinsStats or showTipStats, which
 * redraw the graph or show a no-data message. Two fields, selectedTab and selectedGraph, are
 * shared by every load: page 3 routes loads to tips history and every other page to coin history,
 * always with the current period.
 */
package pt.talvenor.bravon.kit.ui.views.wallet

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.ViewPager

import com.jjoe64.graphview.GraphView

import pt.talvenor.bravon.core.kit.domain.entity.CoinStats
import pt.talvenor.bravon.core.kit.domain.entity.TipStats
import pt.talvenor.bravon.kit.BravonKit
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.adapter.wallet.UserWalletPageAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.components.GraphConvert
import pt.talvenor.bravon.kit.ui.dialog.wallet.tips.DialogTipsQRCodeFragment
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views.wallet.archive.WalletArchivedListActivity
import pt.talvenor.tools.TabStrip.PagerSlidingTabStrip

class WalletFragment : BaseFragment<WalletContract.Presenter>(), WalletContract.View, View.OnClickListener {

    /**
     * Assigned only in createTabs, so it stays uninitialised until that method runs.
     */
    private lateinit var mPagerAdapter: UserWalletPageAdapter
    /**
     * Index of the pager page last selected, reset to 0 by createTabs; the value 3 switches every
     * load from coin history to tips history.
     */
    private var selectedTab = 0
    /**
     * Current graph period from 0 to 3, sent to both loaders; createTabs does not reset it, so
     * rebuilding the tabs keeps the last chosen period.
     */
    private var selectedGraph = 0

    /**
     * These lateinit views are set in onViewCreated; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var statsGraph: GraphView
    lateinit var tipCodeInfoButton: View
    lateinit var userWalletPager: ViewPager
    lateinit var userWalletTabs: PagerSlidingTabStrip
    lateinit var coinsNumber: AppTextView
    lateinit var coinsCharityNumber: AppTextView
    lateinit var month: AppTextView
    lateinit var today: AppTextView
    lateinit var week: AppTextView
    lateinit var year: AppTextView
    lateinit var noDataTxt: AppTextView


    companion object {
        val TAG: String = WalletFragment::class.java.name

        /**
         * Attaches an empty argument bundle, since the fragment reads no arguments in the code
         * shown.
         */
        fun newInstance(): WalletFragment {
            val bundle = Bundle()
            val fragment = WalletFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called, so the archive action would not appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager inserts the returned view into the
        // container itself.
        return inflater.inflate(pt.talvenor.bravon.kit.R.layout.fragment_wallet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        //Bind ui
        userWalletPager = view.findViewById(pt.talvenor.bravon.kit.R.id.userWalletPager)
        // Every field is bound before super.onViewCreated runs below, so code reached from the
        // base class finds them set.
        userWalletTabs = view.findViewById(pt.talvenor.bravon.kit.R.id.userWalletTabs)

        //Graph UI
        coinsNumber = view.findViewById(pt.talvenor.bravon.kit.R.id.coinsNumber)
        coinsCharityNumber = view.findViewById(pt.talvenor.bravon.kit.R.id.coinsCharityNumber)
        statsGraph = view.findViewById(pt.talvenor.bravon.kit.R.id.statsGraph)
        today = view.findViewById(pt.talvenor.bravon.kit.R.id.today)
        week = view.findViewById(pt.talvenor.bravon.kit.R.id.week)
        month = view.findViewById(pt.talvenor.bravon.kit.R.id.month)
        year = view.findViewById(pt.talvenor.bravon.kit.R.id.year)
        noDataTxt = view.findViewById(pt.talvenor.bravon.kit.R.id.noDataTxt)
        tipCodeInfoButton = view.findViewById(pt.talvenor.bravon.kit.R.id.tipCodeInfoButton)

        //Setup ui listeners
        view.findViewById<View>(pt.talvenor.bravon.kit.R.id.today).setOnClickListener(this@WalletFragment)
        view.findViewById<View>(pt.talvenor.bravon.kit.R.id.week).setOnClickListener(this@WalletFragment)
        view.findViewById<View>(pt.talvenor.bravon.kit.R.id.month).setOnClickListener(this@WalletFragment)
        view.findViewById<View>(pt.talvenor.bravon.kit.R.id.year).setOnClickListener(this@WalletFragment)
        view.findViewById<View>(pt.talvenor.bravon.kit.R.id.tipCodeInfoButton).setOnClickListener(this@WalletFragment)
        // Highlights today to match selectedGraph's starting value of 0; context!! throws if the
        // fragment is not attached.
        today.setTextColor(ContextCompat.getColor(context!!, pt.talvenor.bravon.kit.R.color.colorPrimary))

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.menu_archive, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The result of super is returned even when this item is handled, so the event is not
        // reported as consumed here.
        if (item.itemId == R.id.actionArchived) {
            WalletArchivedListActivity.startIntent(context)
            // Applied right after the activity is started, so the new screen slides up from the
            // bottom while this one fades.
            activity?.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out)
        }

        return super.onOptionsItemSelected(item)
    }

    override fun createTabs() {
        selectedTab = 0

        mPagerAdapter = UserWalletPageAdapter(context, childFragmentManager)
        userWalletPager.adapter = mPagerAdapter
        // Keeps up to three pages on each side of the current one alive, so switching between them
        // does not rebuild their fragments.
        userWalletPager.offscreenPageLimit = 3

        //Tabs
        userWalletTabs.setTextColor(ResourcesCompat.getColor(resources, pt.talvenor.bravon.kit.R.color.tab_text_unselected, null))
        userWalletTabs.setTextSelectedColor(ResourcesCompat.getColor(resources, pt.talvenor.bravon.kit.R.color.tab_text_selected, null))
        userWalletTabs.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
        userWalletTabs.setViewPager(userWalletPager)

        // These are set before the page-change listener is attached, so they trigger no load; the
        // explicit load at the end of the method gives the first data.
        userWalletPager.currentItem = selectedTab
        userWalletTabs.setTabSelected(selectedTab)
        userWalletTabs.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Example: with week chosen (selectedGraph 1), swiping to page 3 calls
            // loadTipsHistory(1), and swiping back to page 0 calls loadCoinsHistory(1).
            override fun onPageSelected(position: Int) {
                selectedTab = position

                if (selectedTab == 3) {
                    presenter?.loadTipsHistory(selectedGraph)
                } else {
                    presenter?.loadCoinsHistory(selectedGraph)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        presenter?.loadCoinsHistory(selectedGraph)

        // Hidden whenever the tabs are built; no code shown here makes it visible again.
        tipCodeInfoButton.visibility = View.GONE
    }

    /****************************************************
     * Wallet Stats
     ***************************************************/

    override fun showCoinsStats(coinStats: CoinStats?, coinCharityStats: CoinStats?, type: Int) {
        // Clears old series first so a new period's data is not drawn on top of the previous one.
        statsGraph.removeAllSeries()
        // A null stats object or null total both display "0", for the coins and the charity coins
        // alike.
        coinsNumber.text = coinStats?.total?.toString() ?: "0"
        coinsCharityNumber.text = coinCharityStats?.total?.toString() ?: "0"

        // type chooses which period list is drawn; a value outside 0 to 3 leaves the graph cleared
        // with its visibility unchanged.
        when (type) {
            0 -> when {
                (coinStats?.today?.size ?: 0) > 1 -> {
                    // Only the coin list's size is checked; the charity list for the same period
                    // is passed as it is, which may be null or a different length.
                    GraphConvert.initCoinsGraph(context, statsGraph, coinStats?.today, coinCharityStats?.today, 0)
                    statsGraph.visibility = View.VISIBLE
                    noDataTxt.visibility = View.GONE
                }
                else -> {
                    statsGraph.visibility = View.INVISIBLE
                    noDataTxt.visibility = View.VISIBLE
                }
            }
            1 -> when {
                (coinStats?.week?.size ?: 0) > 1 -> {
                    GraphConvert.initCoinsGraph(context, statsGraph, coinStats?.week, coinCharityStats?.week, 1)
                    statsGraph.visibility = View.VISIBLE
                    noDataTxt.visibility = View.GONE
                }
                else -> {
                    statsGraph.visibility = View.INVISIBLE
                    noDataTxt.visibility = View.VISIBLE
                }
            }
            2 -> when {
                (coinStats?.month?.size ?: 0) > 1 -> {
                    GraphConvert.initCoinsGraph(context, statsGraph, coinStats?.month, coinCharityStats?.month, 2)
                    statsGraph.visibility = View.VISIBLE
                    noDataTxt.visibility = View.GONE
                }
                else -> {
                    statsGraph.visibility = View.INVISIBLE
                    noDataTxt.visibility = View.VISIBLE
                }
            }
            3 -> when {
                (coinStats?.year?.size ?: 0) > 1 -> {
                    GraphConvert.initCoinsGraph(context, statsGraph, coinStats?.year, coinCharityStats?.year, 3)
                    statsGraph.visibility = View.VISIBLE
                    noDataTxt.visibility = View.GONE
                }
                else -> {
                    statsGraph.visibility = View.INVISIBLE
                    noDataTxt.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Follows the same period rules as showCoinsStats but sets no totals, so coinsNumber and
     * coinsCharityNumber keep the last coin values.
     */
    override fun showTipStats(coinStats: TipStats?, type: Int) {
        statsGraph.removeAllSeries()

        when (type) {
            0 -> when {
                (coinStats?.today?.size ?: 0) > 1 -> {
                    GraphConvert.initTipsGraph(context, statsGraph, coinStats?.today, 0)
                    statsGraph.visibility = View.VISIBLE
                    noDataTxt.visibility = View.GONE
                }
                else -> {
                    statsGraph.visibility = View.INVISIBLE
                    noDataTxt.visibility = View.VISIBLE
                }
            }
            1 -> when {
                (coinStats?.week?.size ?: 0) > 1 -> {
                    GraphConvert.initTipsGraph(context, statsGraph, coinStats?.week, 1)
                    statsGraph.visibility = View.VISIBLE
                    noDataTxt.visibility = View.GONE
                }
                else -> {
                    statsGraph.visibility = View.INVISIBLE
                    noDataTxt.visibility = View.VISIBLE
                }
            }
            2 -> when {
                (coinStats?.month?.size ?: 0) > 1 -> {
                    GraphConvert.initTipsGraph(context, statsGraph, coinStats?.month, 2)
                    statsGraph.visibility = View.VISIBLE
                    noDataTxt.visibility = View.GONE
                }
                else -> {
                    statsGraph.visibility = View.INVISIBLE
                    noDataTxt.visibility = View.VISIBLE
                }
            }
            3 -> when {
                (coinStats?.year?.size ?: 0) > 1 -> {
                    GraphConvert.initTipsGraph(context, statsGraph, coinStats?.year, 3)
                    statsGraph.visibility = View.VISIBLE
                    noDataTxt.visibility = View.GONE
                }
                else -> {
                    statsGraph.visibility = View.INVISIBLE
                    noDataTxt.visibility = View.VISIBLE
                }
            }
        }

    }

    /**
     * A null view matches no branch, so nothing happens.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.today -> {
                onTodayClick()
            }

            R.id.week -> {
                onWeekClick()
            }

            R.id.month -> {
                onMonthClick()
            }

            R.id.year -> {
                onYearClick()
            }

            R.id.tipCodeInfoButton -> {
                // The link is built from the portal address plus the cached current user's id.
                val tipLink = "${BravonKit.portalUrl}/user/${UiCacheMemory.USER_ME?._id}/tip"

                DialogTipsQRCodeFragment.showInstance(childFragmentManager,
                        UiCacheMemory.USER_ME,
                        tipLink,
                        object : DialogTipsQRCodeFragment.OnDialogTipCodeListener {
                            // userId is not used; only the link passed in by the dialog is copied.
                            override fun onCopyLinkAddress(userId: String, link: String?) {
                                //Copy the link to clipboard
                                val clipboard = context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                // The first argument is the clip's description label, not text
                                // that gets pasted.
                                val clip = ClipData.newPlainText("Bravon Tip", link)
                                clipboard.setPrimaryClip(clip)
                                //show user toast
                                Toast.makeText(context, getString(R.string.link_address_copied), Toast.LENGTH_SHORT).show()
                            }
                        })
            }
        }
    }

    /**
     * Each period handler follows the same order: store the period, reload for the current tab,
     * reset all four buttons, then highlight its own one.
     */
    private fun onTodayClick() {
        selectedGraph = 0

        if (selectedTab == 3) {
            presenter?.loadTipsHistory(selectedGraph)
        } else {
            presenter?.loadCoinsHistory(selectedGraph)
        }

        // Must run before the highlight below, or the reset would overwrite the chosen color.
        disableGraphColorButtons()
        today.setTextColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
    }

    private fun onWeekClick() {
        selectedGraph = 1

        // Tab 3 loads tips history and every other tab loads coin history, the same rule as the
        // page listener.
        if (selectedTab == 3) {
            presenter?.loadTipsHistory(selectedGraph)
        } else {
            presenter?.loadCoinsHistory(selectedGraph)
        }

        disableGraphColorButtons()
        week.setTextColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
    }

    private fun onMonthClick() {
        selectedGraph = 2

        if (selectedTab == 3) {
            presenter?.loadTipsHistory(selectedGraph)
        } else {
            presenter?.loadCoinsHistory(selectedGraph)
        }

        disableGraphColorButtons()
        month.setTextColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
    }

    private fun onYearClick() {
        selectedGraph = 3

        if (selectedTab == 3) {
            presenter?.loadTipsHistory(selectedGraph)
        } else {
            presenter?.loadCoinsHistory(selectedGraph)
        }

        disableGraphColorButtons()
        year.setTextColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
    }

    /**
     * Paints all four period buttons in the hint color, leaving the caller to highlight the one
     * chosen; each call requires an attached context.
     */
    private fun disableGraphColorButtons() {
        today.setTextColor(ContextCompat.getColor(context!!, R.color.text_hint))
        week.setTextColor(ContextCompat.getColor(context!!, R.color.text_hint))
        month.setTextColor(ContextCompat.getColor(context!!, R.color.text_hint))
        year.setTextColor(ContextCompat.getColor(context!!, R.color.text_hint))
    }
}
