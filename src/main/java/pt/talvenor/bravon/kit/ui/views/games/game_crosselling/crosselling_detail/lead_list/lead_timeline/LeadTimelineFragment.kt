/*
 * Shows one lead and the game events on its timeline. initList stores the lead and hands it to the
 * presenter. It redraws the header, and on its first call it builds the event list and loads 30
 * events. Header buttons are shown according to the lead status and whether the cached current
 * user is the lead's creator or owner. Taps go through onClick to the presenter, which answers
 * through setChangeSuccess or sendToChatGroup. Timeline paging follows totalEvents and
 * requestedStart. setRefreshing(false) and onPause clear requestedStart so a dropped page can be
 * asked for again.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_crosselling.crosselling_detail.lead_list.lead_timeline

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.GameEvent
import pt.talvenor.bravon.core.kit.domain.entity.Lead
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.adapter.game.GameEventListAdapter
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.components.PopupSnackBar
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views.chat.chatMessagesList.ChatMessagesListActivity
import pt.talvenor.bravon.kit.ui.views.comments.CommentsListActivity
import pt.talvenor.tools.views.CircleImageView

/**
 * One lead: its status, company, end date, creator and owner, the actions open to this user in
 * that status, and the lead's event timeline. Tapping the creator or owner opens a chat with them.
 */
class LeadTimelineFragment : BaseFragment<LeadTimelineContract.Presenter>(), LeadTimelineContract.View,
    OnListTypeAdapterListener<GameEvent>, GameEventListAdapter.OnClickEventOptions,
    SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    lateinit var leadStatus: AppTextView
    lateinit var leadCompany: AppTextView
    lateinit var leadEndDate: AppTextView
    lateinit var userImage: CircleImageView
    lateinit var userName: AppTextView
    lateinit var ownerImage: CircleImageView
    lateinit var ownerName: AppTextView
    lateinit var attachOwnerButton: View
    lateinit var acceptOwnerButton: View
    lateinit var rejectOwnerButton: View
    lateinit var wonButton: View
    lateinit var lostButton: View
    lateinit var noContent: View
    lateinit var contentList: View
    lateinit var noInternetConnection: AppTextView
    lateinit var titleNoTimeline: AppTextView
    lateinit var descriptionNoTimeline: AppTextView
    lateinit var timelineRefresh: SwipeRefreshLayout
    lateinit var timeline: RecyclerView

    private var mAdapter: GameEventListAdapter? = null
    /**
     * Null until initList runs. onClick ignores taps until then.
     */
    private var lead: Lead? = null
    /**
     * Event total from the presenter. It is -1 before the first page, so onScrollEnd loads nothing
     * until then.
     */
    private var totalEvents: Int = -1
    /** Start index of the last page requested from onScrollEnd, or -1 when none is pending. */
    private var requestedStart = -1

    companion object {
        /**
         * Answers sent for the creator's decision on the owner who asked for the lead.
         */
        const val CONFIRM_ACCEPT = "accept"
        /**
         * Both answers go to the presenter's confirmLeadOwner from the accept and reject buttons.
         */
        const val CONFIRM_REJECT = "reject"

        fun newInstance(): LeadTimelineFragment {
            val bundle = Bundle()
            val fragment = LeadTimelineFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_lead_timeline, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        leadStatus = view.findViewById(R.id.leadStatus)
        leadCompany = view.findViewById(R.id.leadCompany)
        leadEndDate = view.findViewById(R.id.leadEndDate)
        userImage = view.findViewById(R.id.userImage)
        userName = view.findViewById(R.id.userName)
        ownerImage = view.findViewById(R.id.ownerImage)
        ownerName = view.findViewById(R.id.ownerName)
        attachOwnerButton = view.findViewById(R.id.attachOwnerButton)
        acceptOwnerButton = view.findViewById(R.id.acceptOwnerButton)
        rejectOwnerButton = view.findViewById(R.id.rejectOwnerButton)
        wonButton = view.findViewById(R.id.wonButton)
        lostButton = view.findViewById(R.id.lostButton)
        noContent = view.findViewById(R.id.noContent)
        contentList = view.findViewById(R.id.contentList)
        noInternetConnection = view.findViewById(R.id.noInternetConnection)
        titleNoTimeline = view.findViewById(R.id.titleNoTimeline)
        descriptionNoTimeline = view.findViewById(R.id.descriptionNoTimeline)
        timelineRefresh = view.findViewById(R.id.timelineRefresh)
        timeline = view.findViewById(R.id.timeline)

        // All seven views share onClick, which tells them apart by view id.
        listOf(userImage, ownerImage, attachOwnerButton, acceptOwnerButton, rejectOwnerButton, wonButton, lostButton)
            .forEach { it.setOnClickListener(this) }

        timelineRefresh.setOnRefreshListener(this)
        timelineRefresh.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2,
                R.color.refresh_progress_3)

        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        titleNoTimeline.text = getString(R.string.no_timeline_title)
        descriptionNoTimeline.text = getString(R.string.no_timeline_description)

        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Shows the lead and keeps the presenter on it. The timeline is set up and loaded the first
     * time only; later leads, after an owner or status change, only refresh the header.
     */
    override fun initList(lead: Lead) {
        this.lead = lead
        getPresenter()?.updateLead(lead)
        showLead(lead)

        // A null adapter marks the first call. Later calls after owner or status changes keep the
        // loaded events and only redraw the header.
        if (mAdapter == null) {
            // The adapter is given a game holding only the lead's game id.
            val game = Game()
            game._id = lead.game
            mAdapter = GameEventListAdapter(context, ArrayList(), game, this, this)
            timeline.setHasFixedSize(true)
            timeline.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            timeline.adapter = mAdapter
            getPresenter()?.loadList(0, 30, false)
        }
    }

    private fun showLead(lead: Lead) {
        leadStatus.text = when (lead.status) {
            Lead.Status.NO_OWNER.status -> getString(R.string.lead_status_no_owner)
            Lead.Status.WAITING_OWNER.status -> getString(R.string.lead_status_waiting_owner)
            Lead.Status.IN_PROGRESS.status -> getString(R.string.lead_status_in_progress)
            Lead.Status.LOST.status -> getString(R.string.lead_status_lost)
            Lead.Status.WON.status -> getString(R.string.lead_status_won)
            else -> "-"
        }
        leadCompany.text = lead.company ?: ""
        leadEndDate.text = getString(R.string.end_date, Utils.formatDate(lead.endDate))
        showUser(lead.user, userImage, userName)
        showUser(lead.owner, ownerImage, ownerName)

        // The creator decides on an owner who asked for the lead; the owner closes it as won or
        // lost; anyone may take a lead that has no owner.
        val me = UiCacheMemory.USER_ME?._id
        // With no cached user, both flags are false. A lead with no owner then still offers
        // attachOwnerButton, and the creator and owner actions stay hidden.
        val isCreator = me != null && me == lead.user?._id
        val isOwner = me != null && me == lead.owner?._id
        // Example: the current user created a WAITING_OWNER lead, so accept and reject show and
        // attach stays hidden. The creator is never offered to take their own lead.
        attachOwnerButton.visibility = visibleIf(lead.status == Lead.Status.NO_OWNER.status && !isCreator)
        acceptOwnerButton.visibility = visibleIf(lead.status == Lead.Status.WAITING_OWNER.status && isCreator)
        // Reject always shows together with accept, and lost together with won.
        rejectOwnerButton.visibility = acceptOwnerButton.visibility
        wonButton.visibility = visibleIf(lead.status == Lead.Status.IN_PROGRESS.status && isOwner)
        lostButton.visibility = wonButton.visibility
    }

    private fun showUser(user: User?, image: CircleImageView, name: AppTextView) {
        // A missing user shows "-", and the image falls back to ic_no_user_image as the
        // placeholder and error drawable.
        name.text = user?.username ?: "-"
        Glide.with(this)
            .load(user?.image?.thumb)
            .placeholder(R.drawable.ic_no_user_image)
            .error(R.drawable.ic_no_user_image)
            .into(image)
    }

    private fun visibleIf(visible: Boolean) = if (visible) View.VISIBLE else View.GONE

    override fun onClick(v: View?) {
        val lead = this.lead ?: return
        when (v?.id) {
            R.id.userImage -> lead.user?.let { openChatWith(it) }
            R.id.ownerImage -> lead.owner?.let { openChatWith(it) }
            R.id.attachOwnerButton -> getPresenter()?.attachOwner()
            R.id.acceptOwnerButton -> getPresenter()?.confirmLeadOwner(CONFIRM_ACCEPT)
            R.id.rejectOwnerButton -> getPresenter()?.confirmLeadOwner(CONFIRM_REJECT)
            // The loader is shown before the status request, and the presenter's answer must clear
            // it.
            R.id.wonButton -> { setLoader(true); getPresenter()?.setLeadStatus(Lead.Status.WON.status) }
            R.id.lostButton -> { setLoader(true); getPresenter()?.setLeadStatus(Lead.Status.LOST.status) }
        }
    }

    private fun openChatWith(user: User) {
        // Users without an id, and the current user, get no chat.
        if (user._id.isNullOrEmpty() || user._id == UiCacheMemory.USER_ME?._id) return
        getPresenter()?.createChatGroup(user)
    }

    override fun sendToChatGroup(chatGroup: ChatGroup) {
        startActivity(ChatMessagesListActivity.startIntent(context, chatGroup))
        animNewNavigationView()
    }

    /**
     * The lead changed: the list screen is told to reload on return, and the timeline reloads
     * with the new events.
     */
    override fun setChangeSuccess() {
        PopupSnackBar.snackBarSuccessful(view, getString(R.string.successfully_updated))
        // RESULT_OK reaches the screen that opened this one, which reloads its lead list on
        // return.
        activity?.setResult(Activity.RESULT_OK)
        onRefresh()
    }

    override fun showNoContent(isOnline: Boolean) {
        noContent.visibility = View.VISIBLE
        contentList.visibility = View.GONE
        noInternetConnection.visibility = if (isOnline) View.GONE else View.VISIBLE
    }

    override fun showList() {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        noInternetConnection.visibility = View.GONE
        // The first page is asked for only while no events are shown, so coming back online does
        // not reload a filled timeline.
        if ((mAdapter?.itemCount ?: 0) == 0) getPresenter()?.loadList(0, 30, false)
    }

    override fun addToList(eventList: ArrayList<GameEvent>, total: Int) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        totalEvents = total
        // Appends a page, while setList below replaces the whole list after a refresh.
        mAdapter?.addItems(eventList)
    }

    override fun setList(eventList: ArrayList<GameEvent>, total: Int) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        totalEvents = total
        mAdapter?.update(eventList)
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
        val index = mAdapter?.getList()?.indexOfFirst { it._id == gameEvent._id } ?: -1
        // An event no longer in the list is ignored.
        if (index != -1) mAdapter?.setItem(index, gameEvent)
    }

    override fun onRefresh() {
        getPresenter()?.loadList(0, 30, true)
    }

    override fun onItemClick(view: View, position: Int, item: GameEvent) {
    }

    override fun onItemLongClick(view: View, position: Int, item: GameEvent) {
    }

    override fun onScroll(view: View, position: Int) {
    }

    override fun onScrollEnd(view: View, position: Int, last: GameEvent) {
        val count = mAdapter?.itemCount ?: 0
        // Example: with totalEvents 50 and 30 shown, offset 30 is requested and marked. Scroll
        // ends that come while it is in flight skip because the count is still 30. Nothing is
        // requested once all 50 are shown.
        if (count < totalEvents && count != requestedStart) {
            requestedStart = count
            getPresenter()?.loadList(count, 21, false)
        }
    }

    override fun onClickLike(gameEvent: GameEvent, position: Int, view: View?) {
        getPresenter()?.addLike(gameEvent)
    }

    override fun onClickComments(gameEvent: GameEvent, position: Int, view: View?) {
        CommentsListActivity.startIntent(activity, gameEvent)
        activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
    }
}
