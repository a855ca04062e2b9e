/*
 * Shows JourneyTaskValidation items in a RecyclerView with swipe-to-refresh, passing every load,
 * accept and reject request to the presenter and applying the results it is given through the View
 * methods. initList must run before any method that touches mAdapter; it creates the adapter and
 * asks for the first 30 items. Later pages are asked for from onScrollEnd, guarded by
 * totalGameScores and pendingIndex so the same page is not requested twice. New data, the empty
 * state, errors and pausing all clear pendingIndex. Accepted or rejected items are removed
 * locally, falling back to the empty state when none remain.
 */
package pt.talvenor.bravon.kit.ui.views.games.validations.task

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import pt.talvenor.bravon.core.kit.domain.entity.JourneyTaskValidation
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.validations.TaskValidationListAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment

class TaskValidationListFragment : BaseFragment<TaskValidationListContract.Presenter>()
    , TaskValidationListContract.View, OnListTypeAdapterListener<JourneyTaskValidation>
    , TaskValidationListAdapter.OnClickOptionsListener
    , SwipeRefreshLayout.OnRefreshListener{

    companion object {

        /**
         * Fully qualified class name, usable as a fragment tag.
         */
        val TAG = TaskValidationListFragment::class.java.name

        /**
         * Creates a new instance of this fragment.
         * @return A new instance of fragment TaskValidationListFragment.
         */
        fun newInstance(): TaskValidationListFragment{
            // The bundle carries no values, and nothing here reads the arguments.
            val bundle = Bundle()

            val fragment = TaskValidationListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    // Total count reported with the last page received. It stays -1 until one arrives, so
    // onScrollEnd asks for nothing before the first result, since itemCount < -1 never holds.
    private var totalGameScores = -1
    // Start index of the page requested from onScrollEnd that has not arrived yet, or -1.
    private var pendingIndex = -1

    lateinit var scoreValidationList : RecyclerView
    lateinit var scoreValidationRefresh : SwipeRefreshLayout
    private lateinit var mAdapter : TaskValidationListAdapter

    // contentList and noContent are shown alternately, and every state method sets both.
    lateinit var contentList : View
    lateinit var noContent : View
    lateinit var noInternetConnection : AppTextView

    lateinit var parentView : View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): android.view.View? {
        parentView = inflater.inflate(R.layout.fragment_task_validation_list, container, false)
        return parentView
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        noContent = view.findViewById(R.id.noContent)
        contentList = view.findViewById(R.id.contentList)
        noInternetConnection = view.findViewById(R.id.noInternetConnection)

        scoreValidationRefresh = view.findViewById(R.id.scoreValidationRefresh)
        scoreValidationList = view.findViewById(R.id.scoreValidationList)
        scoreValidationRefresh.setOnRefreshListener(this)
        scoreValidationRefresh.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3)

        // Starts in the list state; showNoContent switches to the empty one.
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE

        super.onViewCreated(view, savedInstanceState)
    }

    override fun showNoContent(isOnline : Boolean) {
        pendingIndex = -1
        noContent.visibility = View.VISIBLE
        contentList.visibility = View.GONE

        // The offline notice follows Utils.isOnline(context) at the moment of the call and is
        // hidden while online.
        noInternetConnection.visibility = if(Utils.isOnline(context)) View.GONE else View.VISIBLE
    }

    override fun initList() {
        // Replaces any earlier adapter with an empty one. The fragment acts as both the item
        // listener and the accept/reject listener.
        mAdapter = TaskValidationListAdapter(context, ArrayList(), this, this)

        scoreValidationList.setHasFixedSize(true)
        scoreValidationList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        scoreValidationList.adapter = mAdapter

        // First page: start index 0, 30 items wanted, no forced refresh.
        presenter?.loadList(0, 30, false)
    }

    override fun showList() {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE

        // Reloads only when nothing is held, so going back to the list state keeps items already
        // loaded.
        if(mAdapter.itemCount == 0)
            presenter?.loadList(0, 30, false)
    }

    override fun addToList(taskValidations: ArrayList<JourneyTaskValidation>, total : Int) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE

        totalGameScores = total
        // Appends a page, whereas setList replaces the whole content through update.
        mAdapter.addItems(taskValidations)
        pendingIndex = -1
    }

    override fun setList(taskValidations: ArrayList<JourneyTaskValidation>, total : Int) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE

        totalGameScores = total
        mAdapter.update(taskValidations)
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
        // Same first request as initList but with forceRefresh set. The spinner started by the
        // swipe stays until setRefreshing(false) is called.
        presenter?.loadList(0, 30, true)
    }

    override fun onItemClick(view: android.view.View, position: Int, item: JourneyTaskValidation) {
    }

    override fun onItemLongClick(view: android.view.View, position: Int, item: JourneyTaskValidation) {
    }

    override fun onScrollEnd(view: android.view.View, position: Int, last: JourneyTaskValidation) {
        // Example: with 30 items held, a total of 45 and pendingIndex at -1, it asks for 21 items
        // from index 30 and marks 30. Further scroll-end events while 30 items are still held are
        // skipped until the page arrives or a reset clears the mark. Once 45 are held, no more
        // requests are made.
        if (mAdapter.itemCount < totalGameScores && mAdapter.itemCount != pendingIndex) {
            pendingIndex = mAdapter.itemCount
            presenter?.loadList(mAdapter.itemCount, 21, false)
        }
    }

    override fun onScroll(view: android.view.View, position: Int) {
    }

    override fun onClickAccept(gameScore: JourneyTaskValidation, position: Int, view: android.view.View) {
        // Clicks only forward to the presenter. The row leaves the list only when scoreAccepted or
        // scoreRejected is called.
        presenter?.acceptTask(gameScore)
    }

    override fun onClickReject(gameScore: JourneyTaskValidation, position: Int, view: android.view.View) {
        presenter?.rejectTask(gameScore)
    }

    override fun scoreAccepted(taskValidation: JourneyTaskValidation) {
        mAdapter.removeItem(taskValidation)

        // Removing the last row switches to the empty state, which also clears pendingIndex.
        if(mAdapter.itemCount == 0)
            showNoContent(true)
    }

    override fun scoreRejected(taskValidation: JourneyTaskValidation) {
        mAdapter.removeItem(taskValidation)

        if(mAdapter.itemCount == 0)
            showNoContent(true)
    }
}
