/*
 * Shows a game's leaderboard as a paged, pull-to-refresh RecyclerView and implements the view side
 * of the contract. initList creates the adapter and requests the first 30 rows. Later slices of 50
 * are requested from onScrollEnd and appended through addToList. A swipe reloads the first 30 and
 * replaces the rows through setList. totalItems and requestedStart together stop paging past the
 * reported total and stop the same slice being requested twice while it is in flight, and the
 * layout switches between the contentList and noContent panels.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_scoring.detail.leaderboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.LeaderBoardUser
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.adapter.LeaderBoardListAdapter
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment

class ScoringGameDetailLeaderboardFragment : BaseFragment<ScoringGameDetailLeaderBoardContract.Presenter>(), ScoringGameDetailLeaderBoardContract.View, OnListTypeAdapterListener<LeaderBoardUser>, SwipeRefreshLayout.OnRefreshListener {


    companion object {
        /**
         * Attaches an empty arguments Bundle; nothing in this class reads it back.
         */
        fun newInstance(): ScoringGameDetailLeaderboardFragment {
            val args = Bundle()

            val fragment = ScoringGameDetailLeaderboardFragment()
            fragment.arguments = args
            return fragment
        }
    }


    lateinit var noContent: View
    lateinit var contentList: View
    lateinit var noInternetConnection: AppTextView
    lateinit var titleNoLeaderBoard: AppTextView
    lateinit var descriptionNoLeaderBoard: AppTextView
    lateinit var leaderBoardRefresh: SwipeRefreshLayout
    lateinit var leaderBoard: RecyclerView
    private lateinit  var mAdapter: LeaderBoardListAdapter
    /**
     * Latest total from a page response, compared with the adapter count in onScrollEnd to decide
     * whether more rows exist.
     */
    private var totalItems = -1
    /**
     * Start index of the last page requested from onScrollEnd, or -1 when none is pending.
     */
    private var requestedStart = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_game_detail_leaderboard, container, false)
    }

    /**
     * Binds the views, starts on the list panel and fills the empty-state texts once, so
     * showNoContent only has to switch visibility.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        noContent = view.findViewById(R.id.noContent)
        contentList = view.findViewById(R.id.contentList)
        noInternetConnection = view.findViewById(R.id.noInternetConnection)
        titleNoLeaderBoard = view.findViewById(R.id.titleNoLeaderBoard)
        descriptionNoLeaderBoard = view.findViewById(R.id.descriptionNoLeaderBoard)
        leaderBoardRefresh = view.findViewById(R.id.leaderBoardRefresh)
        leaderBoard = view.findViewById(R.id.leaderBoard)

        leaderBoardRefresh.setOnRefreshListener(this)
        leaderBoardRefresh.setColorSchemeResources(R.color.refresh_progress_1,
                R.color.refresh_progress_2, R.color.refresh_progress_3)

        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE

        titleNoLeaderBoard.text = getString(R.string.no_leaderboard_title)
        descriptionNoLeaderBoard.text = getString(R.string.no_leaderboard_description)

        super.onViewCreated(view, savedInstanceState)
    }

    override fun showNoContent(isOnline: Boolean) {
         noContent.visibility = View.VISIBLE
         contentList.visibility = View.GONE
         // The offline notice follows Utils.isOnline(context) at the moment of the call.
         noInternetConnection.visibility = if (Utils.isOnline(context)) View.GONE else View.VISIBLE
    }

    /**
     * Must run before showList, addToList, setList or onScrollEnd, since each reads the lateinit
     * mAdapter; the adapter gets userId and this fragment as its listener.
     */
    override fun initList(userId: String) {
        mAdapter = LeaderBoardListAdapter(context, ArrayList<LeaderBoardUser>(), userId, this)
        leaderBoard.setHasFixedSize(true)
        leaderBoard.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        leaderBoard.adapter = mAdapter
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        // Starts at index 0 with forceRefresh false, so the first slice is appended to the empty
        // adapter.
        presenter?.loadList(0, 30, false)
    }

    override fun showList() {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE

        // Requests again only when empty, so regaining connectivity does not repeat rows already
        // shown.
        if(mAdapter.itemCount == 0) {
            presenter?.loadList(0, 30, false)
        }
    }

    override fun addToList(leaderBoardList: ArrayList<LeaderBoardUser>, total: Int) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        // Stored so onScrollEnd can stop once the adapter holds the reported total.
        totalItems = total

        mAdapter.addItems(leaderBoardList)
    }

    override fun setList(leaderBoardList: ArrayList<LeaderBoardUser>, total: Int) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        totalItems = total

        // Replaces the rows because a forced refresh restarts from index 0.
        mAdapter.update(leaderBoardList)
    }

    override fun setRefreshing(enabled: Boolean) {
        // The presenter stops refreshing when a page answers or fails, so none is pending then.
        if (!enabled) requestedStart = -1
        leaderBoardRefresh.isRefreshing = enabled
    }

    override fun onPause() {
        super.onPause()
        // unsubscribe drops the page in flight, so it is asked for again after resume.
        requestedStart = -1
    }

    override fun onItemClick(view: View, position: Int, item: LeaderBoardUser) {

    }

    override fun onItemLongClick(view: View, position: Int, item: LeaderBoardUser) {

    }

    override fun onScrollEnd(view: View, position: Int, last: LeaderBoardUser) {
        // totalItems stays -1 until the first page reports the total
        if ((mAdapter.itemCount < totalItems || totalItems == -1) && mAdapter.itemCount != requestedStart) {
            requestedStart = mAdapter.itemCount
            // Slices after the first ask for 50 rows starting at the current count.
            presenter?.loadList(mAdapter.itemCount, 50, false)
        }
    }

    override fun onScroll(view: View, position: Int) {

    }

    override fun onRefresh() {

        requestedStart = -1
        // forceRefresh true makes the answer replace the list; clearing requestedStart first lets
        // a scroll-end slice be requested again afterwards.
        presenter?.loadList(0, 30, true)
    }
}
