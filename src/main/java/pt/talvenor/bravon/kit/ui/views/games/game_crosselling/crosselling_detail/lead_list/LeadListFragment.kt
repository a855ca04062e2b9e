/*
 * Shows the crosselling game's leads in pages of 30 and filters them locally by the search text.
 * The presenter feeds pages through initList, addToList and setList. Each of these keeps every
 * loaded lead in allLeads and hands the adapter a filtered copy. Paging is driven by the scroll
 * listener through onScrollEnd, which compares the loaded count with the server total and with
 * nextPageFrom. Refreshes, filter changes and results from the add, filter and timeline screens
 * all reload from offset 0. initList must run before addToList, setList, setChangeSuccess or
 * onSearchTextChanged, because mAdapter is lateinit.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_crosselling.crosselling_detail.lead_list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.util.ArrayList
import java.util.Locale

import pt.talvenor.bravon.core.kit.domain.entity.Lead
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.adapter.LeadListAdapter
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.components.PopupSnackBar
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views.games.game_crosselling.crosselling_detail.add_lead.AddLeadActivity
import pt.talvenor.bravon.kit.ui.views.games.game_crosselling.crosselling_detail.lead_list.lead_filters.LeadFiltersActivity
import pt.talvenor.bravon.kit.ui.views.games.game_crosselling.crosselling_detail.lead_list.lead_filters.LeadFiltersFragment
import pt.talvenor.bravon.kit.ui.views.games.game_crosselling.crosselling_detail.lead_list.lead_timeline.LeadTimelineActivity

/**
 * The crosselling game's leads, in pages of 30, under a search and filter bar. A lead opens its
 * timeline, an empty owner slot takes the lead, and the add button opens the new lead form. The
 * list reloads when any of those screens reports RESULT_OK.
 */
class LeadListFragment : BaseFragment<LeadListContract.Presenter>(), LeadListContract.View,
    OnListTypeAdapterListener<Lead>, LeadListAdapter.OnLeadClickListener, SwipeRefreshLayout.OnRefreshListener {

    lateinit var noContent: View
    lateinit var contentList: View
    lateinit var noInternetConnection: AppTextView
    lateinit var leadListRefresh: SwipeRefreshLayout
    lateinit var leadList: RecyclerView
    lateinit var addLeadFab: View

    private lateinit var mAdapter: LeadListAdapter

    /**
     * Every lead loaded so far; the adapter holds only those matching the search text.
     */
    private var allLeads: ArrayList<Lead> = ArrayList()
    /**
     * Raw text from the search bar; filtered() trims and lower-cases it on each call.
     */
    private var searchText: String = ""
    /**
     * Total leads on the server as last reported by the presenter. It is -1 until the first page
     * arrives, and then onScrollEnd asks for nothing, since no size is below -1.
     */
    private var total: Int = -1
    /**
     * Filters last returned by the filters screen. They are sent back to it when it opens again,
     * so its previous choices show.
     */
    private var countries: ArrayList<String> = ArrayList()
    private var isMyLeads: Boolean = false

    /**
     * Where the last next-page request started, so one page is asked for only once.
     */
    private var nextPageFrom: Int = -1

    companion object {
        val TAG: String = LeadListFragment::class.java.name
        private const val PAGE_SIZE = 30

        fun newInstance(): LeadListFragment {
            val bundle = Bundle()
            val fragment = LeadListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_lead_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        noContent = view.findViewById(R.id.noContent)
        contentList = view.findViewById(R.id.contentList)
        noInternetConnection = view.findViewById(R.id.noInternetConnection)
        leadListRefresh = view.findViewById(R.id.leadListRefresh)
        leadList = view.findViewById(R.id.leadList)
        addLeadFab = view.findViewById(R.id.addLeadFab)

        leadListRefresh.setOnRefreshListener(this)
        leadListRefresh.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2,
                R.color.refresh_progress_3)
        // The adapter reports no scroll end itself, so reaching the list's bottom asks for the next
        // page.
        leadList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // A downward scroll that can go no further means the bottom was reached. The
                // emptiness check is needed because last() throws on an empty list.
                if (dy > 0 && !recyclerView.canScrollVertically(1) && allLeads.isNotEmpty())
                    onScrollEnd(recyclerView, allLeads.size, allLeads.last())
            }
        })
        addLeadFab.setOnClickListener {
            // A null lead opens the form for a new lead. Without a presenter, the game id passed
            // is "".
            startActivityForResult(AddLeadActivity.startIntent(context, null, getPresenter()?.getGameId() ?: ""), AddLeadActivity.REQUEST_CODE)
            animNewPopupView()
        }

        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        noInternetConnection.visibility = if (Utils.isOnline(context)) View.GONE else View.VISIBLE

        super.onViewCreated(view, savedInstanceState)
    }

    override fun initList(leadList: ArrayList<Lead>, total: Int) {
        // The list is copied, so later appends to allLeads don't touch the caller's list.
        allLeads = ArrayList(leadList)
        mAdapter = LeadListAdapter(context, filtered(), this, this)
        this.leadList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        this.leadList.adapter = mAdapter
        this.total = total
        // An empty first page asks the presenter for leads from offset 0.
        if (leadList.isEmpty()) getPresenter()?.loadLeads(0, PAGE_SIZE, false)
    }

    override fun addToList(leadList: ArrayList<Lead>, total: Int) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        this.total = total
        // The new page is appended unfiltered, and the adapter receives the search-filtered view
        // of all pages.
        allLeads.addAll(leadList)
        mAdapter.update(filtered())
    }

    override fun setList(leadList: ArrayList<Lead>, total: Int, update: Boolean) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        this.total = total
        // Replaces every loaded lead, as after a refresh, so pages loaded earlier are dropped.
        allLeads = ArrayList(leadList)
        mAdapter.update(filtered())
    }

    override fun getTotal(): Int = total

    override fun showNoContent(isOnline: Boolean) {
        noContent.visibility = View.VISIBLE
        noInternetConnection.visibility = if (isOnline) View.GONE else View.VISIBLE
    }

    override fun showList() {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        noInternetConnection.visibility = View.GONE
        if (allLeads.isEmpty()) getPresenter()?.loadLeads(0, PAGE_SIZE, false)
    }

    override fun setChangeSuccess(lead: Lead) {
        // The changed lead replaces the loaded one with the same id.
        val index = allLeads.indexOfFirst { it._id == lead._id }
        // A lead that is not loaded, with index -1, is not added, but the list is still redrawn.
        if (index != -1) allLeads[index] = lead
        mAdapter.update(filtered())
        PopupSnackBar.snackBarSuccessful(view, getString(R.string.successfully_updated))
    }

    override fun setRefreshing(enabled: Boolean) {
        leadListRefresh.isRefreshing = enabled
    }

    override fun onRefresh() {
        // Clearing the marker lets the page after a reload be asked for again. Without this, a
        // refresh that ends with the same count as before would block paging.
        nextPageFrom = -1
        getPresenter()?.loadLeads(0, PAGE_SIZE, true)
    }

    // LeadListAdapter.OnLeadClickListener

    override fun onClickAddOwner(lead: Lead, position: Int, view: View) {
        // An owned lead opens its timeline; a lead without one is taken by this user.
        if (lead.owner?._id.isNullOrEmpty()) getPresenter()?.attachOwner(lead) else openTimeline(lead)
    }

    override fun onFiltersClickListener() {
        // Nothing opens while the presenter has no game.
        val game = getPresenter()?.getCrossellingGame() ?: return
        startActivityForResult(LeadFiltersActivity.startIntent(context, game, countries, isMyLeads), LeadFiltersActivity.FILTERS_REQUEST_CODE)
        animNewPopupView()
    }

    override fun onSearchTextChanged(text: String) {
        searchText = text
        mAdapter.update(filtered())
    }

    // OnListTypeAdapterListener

    override fun onItemClick(view: View, position: Int, item: Lead) {
        openTimeline(item)
    }

    override fun onItemLongClick(view: View, position: Int, item: Lead) {
    }

    override fun onScroll(view: View, position: Int) {
    }

    override fun onScrollEnd(view: View, position: Int, last: Lead) {
        // A page is asked for only while fewer leads than the total are loaded and not twice from
        // the same offset. For example, with total 75 and 30 loaded, offset 30 is requested.
        // Further scroll ends skip while the size is still 30, and once 60 are loaded, offset 60
        // is requested. At 75 paging stops. A page that never arrives keeps its offset blocked
        // until onRefresh.
        if (allLeads.size < total && allLeads.size != nextPageFrom) {
            nextPageFrom = allLeads.size
            getPresenter()?.loadLeads(allLeads.size, PAGE_SIZE, false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled screen changes nothing and triggers no reload.
        if (resultCode != Activity.RESULT_OK) return

        // Filters are read only when the filters screen sent data. Otherwise the previous
        // countries and isMyLeads stay, and the list still reloads below.
        if (requestCode == LeadFiltersActivity.FILTERS_REQUEST_CODE && data != null) {
            // The filters screen answers under its fragment's keys.
            countries = data.getStringArrayListExtra(LeadFiltersFragment.SELECTED_COUNTRIES) ?: ArrayList()
            isMyLeads = data.getBooleanExtra(LeadFiltersFragment.IS_MY_LEADS, false)
            getPresenter()?.setData(countries, isMyLeads)
        }
        if (requestCode == LeadFiltersActivity.FILTERS_REQUEST_CODE || requestCode == AddLeadActivity.REQUEST_CODE ||
                requestCode == LeadTimelineActivity.REQUEST_CODE) {
            // The spinner is shown here because this refresh is not started by a swipe.
            setRefreshing(true)
            onRefresh()
        }
    }

    private fun openTimeline(lead: Lead) {
        startActivityForResult(LeadTimelineActivity.startIntent(context, lead), LeadTimelineActivity.REQUEST_CODE)
        animNewNavigationView()
    }

    /**
     * The loaded leads whose company, creator or owner contains the search text, ignoring case.
     */
    private fun filtered(): ArrayList<Lead> {
        // Example: a search of " Acme " becomes "acme", which matches a lead whose company is
        // "ACME Ltd".
        val query = searchText.trim().toLowerCase(Locale.getDefault())
        // With no query, every loaded lead is shown as a fresh copy.
        if (query.isEmpty()) return ArrayList(allLeads)
        return ArrayList(allLeads.filter { lead ->
            listOf(lead.company, lead.user?.username, lead.owner?.username)
                .any { it?.toLowerCase(Locale.getDefault())?.contains(query) == true }
        })
    }
}
