/*
 * Runs the lead timeline screen: it keeps the current lead, pages through the lead's events and
 * sends like, chat-group, owner and status requests through the managers. Each request runs on the
 * computation scheduler, calls back on the UI scheduler and is held in one CompositeDisposable
 * that unsubscribe clears. onViewInit creates and registers a SocketCommentBroadcast and listens
 * to it, and any comment received reloads the first page. subscribe and unsubscribe re-register
 * and unregister that receiver, guarded by a flag. On failure, a no-internet error shows offline
 * no-content instead of an error message.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_crosselling.crosselling_detail.lead_list.lead_timeline

import android.content.IntentFilter
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.core.kit.domain.entity.Comment
import pt.talvenor.bravon.core.kit.domain.entity.GameEvent
import pt.talvenor.bravon.core.kit.domain.entity.Lead
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.manager.chatGroup.ChatGroupManager
import pt.talvenor.bravon.core.kit.domain.manager.gameEvent.GameEventManager
import pt.talvenor.bravon.core.kit.domain.manager.lead.LeadManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.domain.service.sockets.comments.OnSocketCommentListener
import pt.talvenor.bravon.core.kit.domain.service.sockets.comments.SocketCommentBroadcast
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider
import pt.talvenor.bravon.kit.ui.views._basic.context

/**
 * The lead argument is not a property itself; it only seeds the lead property below.
 */
class LeadTimelinePresenter(private val mView: LeadTimelineContract.View,
                            lead: Lead,
                            private val leadManager: LeadManager,
                            private val gameEventManager: GameEventManager,
                            private val chatGroupManager:  ChatGroupManager,
                            private val mSchedulerProvider: BaseSchedulerProvider) : LeadTimelineContract.Presenter, OnSocketCommentListener {

    /**
     * Readable through the contract but replaced only by updateLead and by a successful
     * confirmLeadOwner.
     */
    override var lead: Lead = lead
        private set

    /**
     * Cleared, not disposed, on unsubscribe, so requests made after a later subscribe are still
     * tracked.
     */
    private val mSubscriptions = CompositeDisposable()

    /**
     * Null until onViewInit, so subscribe and unsubscribe do nothing to the receiver before then.
     */
    private var mSocketCommentBroadcast: SocketCommentBroadcast? = null

    /**
     * True while the receiver is registered; it stops subscribe from registering it twice and
     * unsubscribe from unregistering it when it is not registered.
     */
    private var mReceiverRegistered = false

    init {
        Preconditions.checkNotNull(mView)
        Preconditions.checkNotNull(mSchedulerProvider, "schedulerProvider cannot be null")
        mView.setPresenter(this)
    }

    override fun subscribe() {
        if (mReceiverRegistered) return
        mSocketCommentBroadcast?.let {
            // With no context the let block returns early and the flag stays false, so a later
            // subscribe tries again.
            LocalBroadcastManager.getInstance(mView.context ?: return@let).registerReceiver(
                    it,
                    IntentFilter(SocketCommentBroadcast.BROADCAST_ACTION)
            )
            mReceiverRegistered = true
        }
    }

    override fun onViewInit() {
        mView.initList(lead)

        // Init and add socket broadcasts
        mSocketCommentBroadcast = SocketCommentBroadcast()
        // Needs a non-null view context here; a null one throws.
        LocalBroadcastManager.getInstance(mView.context!!).registerReceiver(
                mSocketCommentBroadcast!!,
                IntentFilter(SocketCommentBroadcast.BROADCAST_ACTION)
        )
        // The listener is added once; because subscribe re-registers this same receiver object, it
        // survives unsubscribe and subscribe cycles.
        mSocketCommentBroadcast?.addOnSocketCommentListener(this)
        mReceiverRegistered = true
    }

    override fun unsubscribe() {
        // Pending requests are disposed before the receiver is detached.
        mSubscriptions.clear()
        if (mReceiverRegistered) {
            mSocketCommentBroadcast?.let {
                // If the context is null, the flag stays true and the next unsubscribe tries
                // again.
                LocalBroadcastManager.getInstance(mView.context ?: return@let).unregisterReceiver(it)
                mReceiverRegistered = false
            }
        }
    }

    override fun onConnectivityChange(isOnline: Boolean) {
        if (isOnline)
            mView.showList()
        else
            mView.showNoContent(false)
    }

    override fun loadList(index: Int, offset: Int, forceRefresh: Boolean) {
        // The refreshing state is cleared in both callbacks.
        mView.setRefreshing(true)

        // Needs the lead id and passes the fixed sort value "-date".
        mSubscriptions.add(leadManager.timeline(lead._id!!, index, offset, "-date")
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ArrayList<GameEvent>> {
                    override fun onResponse(responseCode: Int, events: ArrayList<GameEvent>, total: Int, timeServer: Long) {
                        Log.e("TEST", "gameEventManager.list(" + total + "): " + events.size)
                        mView.setRefreshing(false)
                        // A total of 0 shows online no-content even when appending; otherwise
                        // forceRefresh picks replace or append. The socket reload loadList(0, 30,
                        // true) ends in setList with the newest page.
                        if (total > 0) {
                            if (forceRefresh)
                                mView.setList(events, total)
                            else
                                mView.addToList(events, total)
                        } else {
                            mView.showNoContent(true)
                        }
                    }

                    // Offline errors show no-content with isOnline false rather than an error
                    // message.
                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setRefreshing(false)
                        if (!error.equals(AppError.ERROR_NO_INTERNET)) {
                            mView.showError(error)
                        } else {
                            mView.showNoContent(false)
                        }
                    }
                })))
    }

    override fun addLike(gameEvent: GameEvent) {
        // The loader is hidden in both callbacks.
        mView.setLoader(true)

        mSubscriptions.add(gameEventManager.addLike(gameEvent._id!!)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<GameEvent> {
                    override fun onResponse(responseCode: Int, data: GameEvent, total: Int, timeServer: Long) {
                        mView.setLoader(false)
                        // The view receives the event as returned by the server.
                        mView.likeSuccess(data)
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false)
                        if (!error.equals(AppError.ERROR_NO_INTERNET)) {
                            mView.showError(error)
                        } else {
                            mView.showNoContent(false)
                        }
                    }
                })))
    }

    ////////////////////////////////////////////////////////////
    // Socket
    ////////////////////////////////////////////////////////////

    override fun onCommentReceived(comment: Comment) {
        // The comment itself is not read; any comment reloads 30 events from index 0 with a forced
        // refresh.
        loadList(0, 30, true)
    }

    override fun createChatGroup(user: User) {
        mView.setLoader(true)

        // The body carries a single member id, and a null user id is sent as an empty string.
        val body = ChatGroup.CreateBody(null, null, listOf(user._id ?: ""))
        mSubscriptions.add(chatGroupManager.create(body)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ChatGroup> {
                    override fun onResponse(responseCode: Int, data: ChatGroup, total: Int, timeServer: Long) {
                        mView.setLoader(false)
                        mView.sendToChatGroup(data)
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false)
                        if (!error.equals(AppError.ERROR_NO_INTERNET)) {
                            mView.showError(error)
                        } else {
                            mView.showNoContent(false)
                        }
                    }
                })))
    }

    /**
     * Only replaces the stored lead; the view is not refreshed here.
     */
    override fun updateLead(lead: Lead) {
        this.lead = lead
    }

    override fun attachOwner() {
        mView.setLoader(true)

        mSubscriptions.add(leadManager.attachOwner(lead._id!!)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<Lead> {
                    override fun onResponse(responseCode: Int, data: Lead, total: Int, timeServer: Long) {
                        mView.setLoader(false)
                        // The returned lead goes to the view, and the stored lead stays as it was
                        // until updateLead is called.
                        mView.initList(data)
                        mView.setChangeSuccess()
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false)
                        mView.setRefreshing(false)
                        if (!error.equals(AppError.ERROR_NO_INTERNET)) {
                            mView.showError(error)
                        } else {
                            mView.showNoContent(false)
                        }
                    }
                })))
    }

    override fun confirmLeadOwner(confirmation: String) {
        mView.setLoader(true)

        mSubscriptions.add(leadManager.confirmLeadOwner(lead._id!!, confirmation)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<Lead> {
                    override fun onResponse(responseCode: Int, data: Lead, total: Int, timeServer: Long) {
                        // Stored first, so later timeline, owner and status requests use the
                        // confirmed lead.
                        lead = data
                        mView.setLoader(false)
                        mView.initList(data)
                        mView.setChangeSuccess()
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setRefreshing(false)
                        mView.setLoader(false)
                        if (!error.equals(AppError.ERROR_NO_INTERNET)) {
                            mView.showError(error)
                        } else {
                            mView.showNoContent(false)
                        }
                    }
                })))
    }

    override fun setLeadStatus(status: String) {
        mSubscriptions.add(leadManager.setStatus(lead._id!!, status)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<Lead> {
                    override fun onResponse(responseCode: Int, data: Lead, total: Int, timeServer: Long) {
                        mView.setLoader(false)
                        // As with attachOwner, the returned lead refreshes the view without
                        // replacing the stored one.
                        mView.initList(data)
                        mView.setChangeSuccess()
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false)
                        mView.setRefreshing(false)
                        if (!error.equals(AppError.ERROR_NO_INTERNET)) {
                            mView.showError(error)
                        } else {
                            mView.showNoContent(false)
                        }
                    }
                })))
    }
}
