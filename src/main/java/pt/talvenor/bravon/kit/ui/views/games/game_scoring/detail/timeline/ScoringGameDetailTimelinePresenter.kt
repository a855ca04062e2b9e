/*
 * Presents one game's event timeline: it pages events from GameEventManager newest first, sends
 * likes, and reloads the first page whenever a comment broadcast arrives. Both requests run on the
 * computation scheduler and report back on the ui scheduler to the same view. The requests share
 * mSubscriptions, so unsubscribe cancels any that are still pending. The comment receiver exists
 * only after onViewInit creates it, so subscribe registers nothing before that.
 * mReceiverRegistered makes sure each register is matched by one unregister.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_scoring.detail.timeline

import android.content.IntentFilter
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Comment
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.GameEvent
import pt.talvenor.bravon.core.kit.domain.manager.gameEvent.GameEventManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.domain.service.sockets.comments.OnSocketCommentListener
import pt.talvenor.bravon.core.kit.domain.service.sockets.comments.SocketCommentBroadcast
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

/**
 * The presenter also acts as the comment listener, so socket comments arrive at onCommentReceived.
 */
class ScoringGameDetailTimelinePresenter(mView: ScoringGameDetailTimelineContract.View, private val game: Game,
                                         private val gameEventManager: GameEventManager,
                                         schedulerProvider: BaseSchedulerProvider)
    : ScoringGameDetailTimelineContract.Presenter, OnSocketCommentListener{

    private val mView: ScoringGameDetailTimelineContract.View
    private val mSchedulerProvider: BaseSchedulerProvider
    private val mSubscriptions: CompositeDisposable
    private var mSocketCommentBroadcast : SocketCommentBroadcast? = null
    /**
     * True only between a register and its matching unregister; both helpers check it so neither
     * call happens twice in a row.
     */
    private var mReceiverRegistered = false

    init {
        this.mView = Preconditions.checkNotNull(mView)
        this.mSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")

        mSubscriptions = CompositeDisposable()
        // The view is handed the presenter only after every field is set, so it can call back
        // straight away.
        this.mView.setPresenter(this)
    }

    override fun subscribe() {
        registerCommentReceiver()
    }

    override fun unsubscribe() {
        // clear disposes pending list and like requests, so their callbacks no longer reach the
        // view; the composite can still accept new requests later.
        this.mSubscriptions.clear()
        unregisterCommentReceiver()
    }

    override fun onViewInit() {
        this.mView.initList(game)
        // Any previous receiver must be unregistered first; otherwise the flag stays true, the new
        // receiver is never registered and the old one stays attached.
        unregisterCommentReceiver()
        this.mSocketCommentBroadcast = SocketCommentBroadcast()
        registerCommentReceiver()
        // The listener is added after registration; each comment then triggers onCommentReceived.
        mSocketCommentBroadcast?.addOnSocketCommentListener(this)
    }

    override fun onConnectivityChange(isOnline: Boolean) {
        // false is used for connectivity cases, while an empty result passes true.
        if(isOnline)
            this.mView.showList()
        else
            this.mView.showNoContent(false)
    }

    /**
     * game._id must be non-null, or !! throws before any request is made; index and offset go to
     * the manager unchanged, sorted by "-date".
     */
    override fun loadList(index: Int, offset: Int, forceRefresh: Boolean) {
        mView.setRefreshing(true)
        mSubscriptions.add(gameEventManager.list(game._id!!, index, offset, "-date")
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object: APIResultCallback<ArrayList<GameEvent>>{
                    override fun onResponse(responseCode: Int, data: ArrayList<GameEvent>, total: Int, timeServer: Long) {
                        Log.e("TEST", "gameEventManager.list(${total}): ${data.size}")
                        mView.setRefreshing(false)
                        // The server's total decides, not data.size; forceRefresh replaces the
                        // list and otherwise the page is appended, so loadList(0, 30, true)
                        // replaces the list with a fresh first page.
                        if(total > 0) {
                            if(forceRefresh)
                                mView.setList(data, total)
                            else
                                mView.addToList(data, total)
                        }
                        else
                            mView.showNoContent(true)
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setRefreshing(false)
                        // Losing the connection shows the no-content state instead of an error.
                        if(error != AppError.ERROR_NO_INTERNET)
                            mView.showError(error)
                        else
                            mView.showNoContent(false)
                    }
                })))
    }

    override fun addLike(gameEvent: GameEvent) {
        mView.setLoader(true)
        // gameEvent._id must be non-null; this uses the loader, not the refresh indicator.
        mSubscriptions.add(gameEventManager.addLike(gameEvent._id!!)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object: APIResultCallback<GameEvent>{
                    override fun onResponse(responseCode: Int, data: GameEvent, total: Int, timeServer: Long) {
                        mView.setLoader(false)
                        // The view gets the event as the server returned it after the like.
                        mView.likeSuccess(data)
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false)
                        if(error != AppError.ERROR_NO_INTERNET)
                            mView.showError(error)
                        else
                            mView.showNoContent(false)
                    }
                })))
    }

    override fun onCommentReceived(comment: Comment) {
        // The comment's content is ignored; any comment reloads the first 30 events and replaces
        // the list.
        loadList(0, 30, true)
    }

    private fun registerCommentReceiver() {
        // There is nothing to register until onViewInit has created the broadcast.
        val receiver = mSocketCommentBroadcast ?: return
        if (mReceiverRegistered) return
        // Only intents with BROADCAST_ACTION reach the receiver; the view's context is used to get
        // the LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this.mView.getContext()).registerReceiver(receiver,
                IntentFilter(SocketCommentBroadcast.BROADCAST_ACTION))
        mReceiverRegistered = true
    }

    private fun unregisterCommentReceiver() {
        val receiver = mSocketCommentBroadcast ?: return
        // An unregistered receiver is left alone, so repeated unsubscribe calls do nothing.
        if (!mReceiverRegistered) return
        LocalBroadcastManager.getInstance(this.mView.getContext()).unregisterReceiver(receiver)
        mReceiverRegistered = false
    }
}
