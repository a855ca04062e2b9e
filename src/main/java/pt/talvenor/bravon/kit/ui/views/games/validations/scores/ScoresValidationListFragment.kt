/*
 * Shows game scores awaiting validation in a swipe-to-refresh list and passes accept, reject,
 * refresh and paging requests to the presenter. The presenter answers through the contract's view
 * methods: setList replaces the rows after a refresh, addToList appends the first and later pages,
 * and scoreAccepted or scoreRejected remove one row. Those answers update totalGameScores and
 * pendingIndex, which decide whether reaching the list's end asks for another page. The no-content
 * panel replaces the list when a load returns nothing or the last row goes.
 */
package pt.talvenor.bravon.kit.ui.views.games.validations.scores

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.GameScore
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.validations.ScoreValidationListAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment

class ScoresValidationListFragment : BaseFragment<ScoresValidationListContract.Presenter>(), ScoresValidationListContract.View, OnListTypeAdapterListener<GameScore>, ScoreValidationListAdapter.OnClickOptionsListener, SwipeRefreshLayout.OnRefreshListener {
    lateinit var parentView: View
    lateinit var noContent: View
    lateinit var contentList: View
    lateinit var noInternetConnection: AppTextView

    lateinit var scoreValidationRefresh: SwipeRefreshLayout
    lateinit var scoreValidationList: RecyclerView
    private lateinit var mAdapter: ScoreValidationListAdapter
    /**
     * Holds the total reported by the last successful page. It is -1 until then, so onScrollEnd
     * cannot ask for more before the first page arrives, since no item count is below -1.
     */
    private var totalGameScores = -1
    /** Start index of the page requested from onScrollEnd that has not arrived yet, or -1. */
    private var pendingIndex = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        parentView = inflater.inflate(R.layout.fragment_scores_validation_list, container, false)
        return parentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        noContent = view.findViewById(R.id.noContent)
        contentList = view.findViewById(R.id.contentList)
        noInternetConnection = view.findViewById(R.id.noInternetConnection)

        scoreValidationRefresh = view.findViewById(R.id.scoreValidationRefresh)
        scoreValidationList = view.findViewById(R.id.scoreValidationList)

        scoreValidationRefresh.setOnRefreshListener(this)
        scoreValidationRefresh.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3)

        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onItemClick(view: View, position: Int, item: GameScore) {}
    override fun onItemLongClick(view: View, position: Int, item: GameScore) {}
    override fun onScroll(view: View, position: Int) {}

    override fun showNoContent(isOnline: Boolean) {
        pendingIndex = -1
        noContent.visibility = View.VISIBLE
        contentList.visibility = View.GONE
        // The no-internet notice follows Utils.isOnline at the moment of the call, so it also
        // shows beside an empty result when the device is offline.
        noInternetConnection.visibility = if (Utils.isOnline(context)) View.GONE else View.VISIBLE
    }

    //    List
    override fun initList() {
        // The adapter starts empty, and the fragment acts as both its list listener and its
        // accept/reject listener.
        mAdapter = ScoreValidationListAdapter(context, ArrayList(), this, this)
        scoreValidationList.setHasFixedSize(true)
        scoreValidationList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        scoreValidationList.adapter = mAdapter

        // Asks for the first page from index 0 with 30 as the second argument. Because
        // forceRefresh is false, it arrives through addToList.
        presenter?.loadList(0, 30, false)
    }

    override fun showList() {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE

        // Reloads the first page only when no rows are shown, as when the presenter calls this
        // after connectivity returns to an empty list. A filled list is kept as it is.
        if (mAdapter.itemCount == 0) {
            presenter?.loadList(0, 30, false)
        }
    }

    override fun addToList(scoresValidations: ArrayList<GameScore>, total: Int) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        totalGameScores = total
        mAdapter.addItems(scoresValidations)
        pendingIndex = -1
    }

    override fun setList(scoresValidations: ArrayList<GameScore>, total: Int) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        totalGameScores = total
        mAdapter.update(scoresValidations)
        pendingIndex = -1
    }

    override fun showError(error: AppError) {
        // A page that failed may be asked for again.
        pendingIndex = -1
        super.showError(error)
    }

    override fun onPause() {
        super.onPause()
        // unsubscribe drops the page in flight, so it is asked for again after resume.
        pendingIndex = -1
    }

    override fun setRefreshing(enabled: Boolean) {
        scoreValidationRefresh.isRefreshing = enabled
    }

    override fun onRefresh() {
        // Passing true makes the presenter skip the loader, replace the rows through setList and
        // then stop the swipe spinner.
        presenter?.loadList(0, 30, true)
    }

    override fun onScrollEnd(view: View, position: Int, last: GameScore) {
        // Example: with 30 rows and a total of 75, the first call sets pendingIndex to 30 and asks
        // for rows from 30. Further calls at 30 rows are ignored until addToList resets
        // pendingIndex. After that, a call at 51 rows asks from 51. Paging stops once the row
        // count reaches the total.
        if (mAdapter.itemCount < totalGameScores && mAdapter.itemCount != pendingIndex) {
            pendingIndex = mAdapter.itemCount
            presenter?.loadList(mAdapter.itemCount, 21, false)
        }
    }

    override fun onClickAccept(gameScore: GameScore, position: Int, view: View?) {
        presenter?.acceptScore(gameScore)
    }

    override fun onClickReject(gameScore: GameScore, position: Int, view: View?) {
        presenter?.rejectScore(gameScore)
    }

    override fun scoreAccepted(score: GameScore) {
        // Removes the score that was sent to the presenter, not the one the server returned. An
        // emptied list switches to the no-content panel.
        mAdapter.removeItem(score)
        if (mAdapter.itemCount == 0) {
            showNoContent(true)
        }
    }

    override fun scoreRejected(score: GameScore) {
        mAdapter.removeItem(score)
        if (mAdapter.itemCount == 0) {
            showNoContent(true)
        }
    }

    companion object {
        val TAG: String = ScoresValidationListFragment::class.java.name

        /**
         * No values are put into the arguments bundle.
         */
        fun newInstance(): ScoresValidationListFragment {
            val args = Bundle()

            val fragment = ScoresValidationListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
