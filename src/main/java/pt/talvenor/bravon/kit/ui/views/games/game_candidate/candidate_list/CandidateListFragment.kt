/*
 * Shows a game's candidates in a two-column grid with swipe-to-refresh and an offline banner,
 * acting as the view half of a presenter pair. The presenter pushes data in through initList,
 * setList and addToList. The fragment asks the presenter for pages through loadCandidateList when
 * the list starts empty, on a pull to refresh, when scrolling reaches the end, and when the detail
 * screen returns RESULT_OK. The field total holds the server count from the last page and bounds
 * paging, and mAdapter must be built by initList before any other list method runs.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_candidate.candidate_list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import pt.talvenor.bravon.core.kit.domain.entity.Candidate
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.adapter.CandidateListAdapter
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity
import pt.talvenor.bravon.kit.ui.views.games.game_candidate.candidate_detail.CandidateDetailActivity

class CandidateListFragment : BaseFragment<CandidateListContract.Presenter>(), CandidateListContract.View, OnListTypeAdapterListener<Candidate>, SwipeRefreshLayout.OnRefreshListener {

    lateinit var noInternetConnection: AppTextView
    lateinit var challengeName: AppTextView
    lateinit var listGames: RecyclerView
    lateinit var listGamesRefresh: SwipeRefreshLayout

    private lateinit var mAdapter: CandidateListAdapter

    /**
     * Server-reported candidate count, -1 until initList or a page sets it; onScrollEnd compares
     * the adapter size against it.
     */
    private var total: Int = -1

    companion object {
        val TAG = CandidateListFragment::class.java.name!!
        fun newInstance(): CandidateListFragment {
            val bundle = Bundle()
            val fragment = CandidateListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_candidates_list, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        noInternetConnection = view.findViewById(R.id.noInternetConnection)
        challengeName = view.findViewById(R.id.challengeName)

        listGames = view.findViewById(R.id.listGames)
        listGamesRefresh = view.findViewById<SwipeRefreshLayout>(R.id.listGamesRefresh)
        listGamesRefresh.setOnRefreshListener(this)
        val colors = intArrayOf(
                R.color.refresh_progress_1,
                R.color.refresh_progress_2,
                R.color.refresh_progress_3
        )
        listGamesRefresh.setColorSchemeResources(*colors)

        //Connectivity
        noInternetConnection.visibility = if (Utils.isOnline(context)) View.GONE else View.VISIBLE

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        (activity as BasicActivity).hideKeyboard()
    }

    override fun showNoContent(isOnline: Boolean) {
        if (isOnline) {
            noInternetConnection.visibility = View.GONE
        } else {
            noInternetConnection.visibility = View.VISIBLE
        }
    }

    override fun getChallengeInfo(game: Game?) {
        challengeName.text = game?.name
    }

    override fun initList(candidateList: ArrayList<Candidate>, total: Int) {
        mAdapter = CandidateListAdapter(context, candidateList, this)
        listGames.setHasFixedSize(true)
        val layoutManager = GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false)
        listGames.layoutManager = layoutManager
        listGames.adapter = mAdapter

        this.total = total

        // An empty starting list triggers the first page load from index 0 with 30 items, and
        // because forceRefresh is false the presenter uses the loader rather than the swipe
        // spinner.
        if (candidateList.size == 0) {
            presenter?.loadCandidateList(null, 0, 30, null, false)
        }
    }

    override fun showList() {
        // Reloads only when nothing is shown, so coming back online over a filled list does not
        // fetch again.
        if (mAdapter.itemCount == 0) {
            presenter?.loadCandidateList(null, 0, 30, null, false)
        }
    }

    override fun addToList(candidateList: ArrayList<Candidate>, total: Int) {
        this.total = total
        mAdapter.addItems(candidateList)
    }

    /**
     * Replaces the shown items through update, while addToList hands its page to addItems.
     */
    override fun setList(candidateList: ArrayList<Candidate>, total: Int) {
        this.total = total
        this.mAdapter.update(candidateList)
    }

    override fun setRefreshing(enabled: Boolean) {
        listGamesRefresh.isRefreshing = enabled
    }

    override fun getTotal(): Int {
        return total
    }

    /**
     * Passing forceRefresh true makes the presenter end this pull by clearing the swipe spinner
     * instead of the loader.
     */
    override fun onRefresh() {
        presenter?.loadCandidateList(null, 0, 30, null, true)
    }

    override fun onItemClick(view: View, position: Int, item: Candidate) {
        // Entries with no _id, such as the blank padding entries the presenter adds, are given the
        // presenter's game id so the detail screen receives the game they belong to.
        if (item._id.isNullOrEmpty()) {
            item.game = presenter?.getGame()?._id
        }

        val intent = Intent(context, CandidateDetailActivity::class.java)
        intent.putExtra("CandidateDetailActivity.CANDIDATE", item)
        // The request code must match the check in onActivityResult.
        startActivityForResult(intent, CandidateDetailActivity.REQUEST_CODE)
        (activity as BasicActivity).animNewPopupView()
    }

    override fun onItemLongClick(view: View, position: Int, item: Candidate) {
    }

    override fun onScroll(view: View, position: Int) {
    }

    override fun onScrollEnd(view: View, position: Int, last: Candidate) {
        // Pages until the adapter holds total items: with total 45 and 30 shown it requests from
        // index 30, and with total 4 padded to 6 entries it requests nothing.
        if(mAdapter.itemCount<total) {
            presenter?.loadCandidateList(null, mAdapter.itemCount, 30, null, false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A RESULT_OK from the detail screen reloads from index 0 as a forced refresh, so the
        // presenter clears the swipe spinner when the load finishes.
        if (requestCode == CandidateDetailActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK){
            presenter?.loadCandidateList(null, 0, 30, null, true)
        }
    }
}
