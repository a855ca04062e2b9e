/*
 * Shows a game's events as a paged list with pull-to-refresh, and forwards the user's actions to
 * the presenter. The presenter calls initList, which builds the adapter and asks for the first 30
 * events. addToList appends later pages and setList replaces the contents; both store the total
 * reported with the page. Reaching the end of the list asks for 21 more events, starting at the
 * current item count, until that total is reached, and requestedStart keeps the same page from
 * being asked for twice.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_scoring.detail.timeline

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.GameEvent
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.adapter.game.GameEventListAdapter
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views.comments.CommentsListActivity

class ScoringGameDetailTimelineFragment : BaseFragment<ScoringGameDetailTimelineContract.Presenter>(),
    ScoringGameDetailTimelineContract.View, OnListTypeAdapterListener<GameEvent>, GameEventListAdapter.OnClickEventOptions,
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * These views are bound in onViewCreated; reading one earlier throws.
     */
    lateinit var noContent: View
    lateinit var contentList: View
    lateinit var noInternetConnection: AppTextView
    lateinit var titleNoTimeline: AppTextView
    lateinit var descriptionNoTimeline: AppTextView
    lateinit var timelineRefresh: SwipeRefreshLayout
    lateinit var timeline: RecyclerView

    /**
     * Set only in initList. showList, addToList, setList and likeSuccess throw if they run before
     * it.
     */
    private lateinit var mAdapter: GameEventListAdapter

    /**
     * Stays at -1 until a page arrives, so itemCount < totalEvents is false and onScrollEnd
     * requests nothing before a total is known.
     */
    private var totalEvents: Int = -1;
    /**
     * Start index of the last page requested from onScrollEnd, or -1 when none is pending.
     */
    private var requestedStart = -1

    companion object {
        /**
         * The arguments bundle is empty, so the fragment carries no state of its own; the game
         * reaches it through initList.
         */
        fun newInstance(): ScoringGameDetailTimelineFragment {
            val bundle = Bundle()
            val fragment = ScoringGameDetailTimelineFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_game_detail_timeline, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        noContent = view.findViewById(R.id.noContent)
        contentList = view.findViewById(R.id.contentList)
        noInternetConnection = view.findViewById(R.id.noInternetConnection)
        titleNoTimeline = view.findViewById(R.id.titleNoTimeline)
        descriptionNoTimeline = view.findViewById(R.id.descriptionNoTimeline)
        timelineRefresh = view.findViewById(R.id.timelineRefresh)
        timeline = view.findViewById(R.id.timeline)

        //init components
        timelineRefresh.setOnRefreshListener(this)
        timelineRefresh.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2,
                R.color.refresh_progress_3)

        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        titleNoTimeline.text = getString(R.string.no_timeline_title)
        descriptionNoTimeline.text = getString(R.string.no_timeline_description)

        super.onViewCreated(view, savedInstanceState)
    }

    override fun showNoContent(isOnline: Boolean) {
        noContent.visibility = View.VISIBLE
        contentList.visibility = (View.GONE)
        // Whether the no-internet notice shows is read from Utils.isOnline(context) at the time of
        // the call.
        noInternetConnection.visibility = (if (Utils.isOnline(context)) View.GONE else View.VISIBLE)
    }

    override fun initList(game: Game) {
        mAdapter = GameEventListAdapter(context, ArrayList(), game, this as OnListTypeAdapterListener<GameEvent>, this as GameEventListAdapter.OnClickEventOptions)
        timeline.setHasFixedSize(true)
        timeline.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        timeline.adapter = mAdapter
        // The first load starts at index 0, asks for 30 events and does not force a refresh.
        getPresenter()?.loadList(0, 30, false)
    }

    override fun showList() {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        // A reload happens only when nothing is loaded yet, so calling showList again keeps the
        // pages already shown.
        if (mAdapter.itemCount == 0) {
            getPresenter()?.loadList(0, 30, false)
        }
    }

    override fun addToList(eventList: ArrayList<GameEvent>, total: Int) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        totalEvents = total;
        // Appends rather than replaces, so the item count grows by the page size and becomes the
        // start index of the next scroll request.
        mAdapter.addItems(eventList)
    }

    override fun setList(eventList: ArrayList<GameEvent>, total: Int) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        totalEvents = total;
        mAdapter.update(eventList)
    }

    override fun setRefreshing(enabled: Boolean) {
        // The presenter stops refreshing when a page answers or fails, so none is pending then.
        if (!enabled) requestedStart = -1
        timelineRefresh.isRefreshing = enabled
    }

    override fun onPause() {
        super.onPause()
        // unsubscribe drops the page in flight, so it is asked for again after resume.
        requestedStart = -1
    }

    override fun likeSuccess(gameEvent: GameEvent) {
        mAdapter.setItem(gameEvent)
    }


    override fun onRefresh() {
        // Reloads from index 0 with a forced refresh. The new page arrives through setList, which
        // resets totalEvents.
        getPresenter()?.loadList(0, 30, true)
    }

    override fun onItemClick(view: View, position: Int, item: GameEvent) {

    }

    override fun onItemLongClick(view: View, position: Int, item: GameEvent) {

    }

    override fun onScrollEnd(view: View, position: Int, last: GameEvent) {
        // For example, with 30 items and a total of 50, requestedStart becomes 30 and loadList(30,
        // 21) runs. Repeated end-of-scroll calls while there are still 30 items are skipped. Once
        // 50 items are shown, 50 < 50 is false and paging stops. If the page fails,
        // setRefreshing(false) resets requestedStart, so the next scroll can try again.
        if (mAdapter.itemCount < totalEvents && mAdapter.itemCount != requestedStart) {
            requestedStart = mAdapter.itemCount
            getPresenter()?.loadList(mAdapter.itemCount, 21, false)
        }
    }

    override fun onScroll(view: View, position: Int) {

    }

    override fun onClickLike(gameEvent: GameEvent, position: Int, view: View?) {
        getPresenter()?.addLike(gameEvent)
    }

    override fun onClickComments(gameEvent: GameEvent, position: Int, view: View?) {

        CommentsListActivity.startIntent(activity, gameEvent)
        // overridePendingTransition applies to the activity that was just started, so it has to
        // come after startIntent.
        activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
    }
}
