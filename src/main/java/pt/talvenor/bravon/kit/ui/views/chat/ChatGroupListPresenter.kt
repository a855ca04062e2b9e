/*
 * Drives the chat group list: each load or search cancels any running request, fetches chat groups
 * of type group newest first, and either replaces or appends the view's list while caching the
 * total and first page in UiCacheMemory. Deletions run through a CompositeDisposable that
 * unsubscribe clears. onViewInit must precede onViewDestroyed, because it creates and registers
 * the local broadcast receiver whose socket updates reach onReceiveChatGroup, and teardown
 * unregisters it. The isViewSelected flag gates every loader call.
 */
package pt.talvenor.bravon.kit.ui.views.chat

import android.content.IntentFilter
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.manager.chatGroup.ChatGroupManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.domain.service.sockets.chat_group.OnSocketChatGroupListener
import pt.talvenor.bravon.core.kit.domain.service.sockets.chat_group.SocketChatGroupBroadcast
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider
import pt.talvenor.bravon.kit.ui.views._basic.context

/**
 * Listens to user actions from the UI ([ChatGroupListFragment]), retrieves the data and updates the
 * UI as required.
 */
class ChatGroupListPresenter(mView: ChatGroupListContract.View,
                             private var isViewSelected: Boolean,
                             private val mAuthTokenManager: AuthTokenManager,
                             private val chatGroupManager: ChatGroupManager,
                             schedulerProvider: BaseSchedulerProvider)

    : ChatGroupListContract.Presenter, OnSocketChatGroupListener {

    /**
     * Assigned only in onViewInit; onViewDestroyed before that throws because the lateinit is
     * uninitialized.
     */
    private lateinit var mSocketChatGroupBroadcast: SocketChatGroupBroadcast

    private val mView: ChatGroupListContract.View = Preconditions.checkNotNull(mView)
    private val mSchedulerProvider: BaseSchedulerProvider =
        Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
    private val mSubscriptions = CompositeDisposable()
    /**
     * Kept apart from mSubscriptions so a newer load can dispose only the previous list request.
     */
    private var lastRequestSearchObserver: DisposableAPIObserver<ArrayList<ChatGroup>>? = null
    private var ownerId: String


    init {
        this.mView.setPresenter(this)
        // With no token or no user, ownerId becomes an empty string and is still handed to
        // initList.
        ownerId = mAuthTokenManager.token?.user ?: ""
    }

    override fun subscribe() {}

    override fun unsubscribe() {
        mSubscriptions.clear()
    }


    override fun onViewInit() {
        mView.initList(ownerId, ArrayList(), 0)

        mSocketChatGroupBroadcast = SocketChatGroupBroadcast()
        val intentFilter = IntentFilter(SocketChatGroupBroadcast.BROADCAST_ACTION)
        // The receiver is registered before this presenter is added as its listener, so broadcasts
        // arriving in between reach no listener.
        LocalBroadcastManager.getInstance(mView.context).registerReceiver(mSocketChatGroupBroadcast, intentFilter)
        mSocketChatGroupBroadcast.addOnSocketChatListener(this)
    }

    /**
     * Offline shows the no-connectivity state; coming back online only shows the list again and
     * starts no reload.
     */
    override fun onConnectivityChange(isOnline: Boolean) {
        if (isOnline) mView.showList() else mView.showNoContent(false)
    }

    override fun setViewSelected(isSelected: Boolean) {
        isViewSelected = isSelected
    }

    override fun onViewDestroyed() {
        lastRequestSearchObserver?.dispose()
        mSocketChatGroupBroadcast.removeOnSocketChatListener(this)
        LocalBroadcastManager.getInstance(mView.context).unregisterReceiver(mSocketChatGroupBroadcast)
    }

    /**
     * Pull-to-refresh and searches pass forceRefresh true, so they rely on the refresh indicator
     * rather than the loader.
     */
    override fun loadList(search: String?, index: Int, offset: Int, forceRefresh: Boolean) {
        Log.e("CHAT", "1.loadList(index: $index, offset:$offset)")
        if (!forceRefresh) {
            if (isViewSelected) mView.setLoader(true)
        }

        // Cancel a previous request that is still running
        if (lastRequestSearchObserver != null && !lastRequestSearchObserver!!.isDisposed) {
            lastRequestSearchObserver!!.dispose()
        }

        // A null or empty search is sent as null; results are ordered by descending createdAt.
        lastRequestSearchObserver = chatGroupManager
            .list("group", if (search.isNullOrEmpty()) null else search, index, offset, "-createdAt")
            .subscribeOn(mSchedulerProvider.computation())
            .observeOn(mSchedulerProvider.ui())
            .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ArrayList<ChatGroup>> {
                override fun onResponse(responseCode: Int, data: ArrayList<ChatGroup>, total: Int, timeServer: Long) {
                    Log.e("CHAT", "2.loadList(index: $index, offset:$offset, total:$total): ${data.size}")
                    val chatGroupList = ArrayList<ChatGroup>()
                    for (cg in data) chatGroupList.add(cg)

                    // The cached total is overwritten on each success, including searches and
                    // later pages.
                    UiCacheMemory.LIST_CHAT_GROUPS_TOTAL = total
                    if (total > 0) {

                        if (forceRefresh) {
                            mView.setList(data, total)
                            mView.setRefreshing(false)

                        } else {
                            mView.addToList(data, total)
                            if (isViewSelected) mView.setLoader(false)
                        }

                        // Only the first page is cached, so index 0 acts as the first-page marker;
                        // a search with index 0 also replaces this cache.
                        if (index == 0) UiCacheMemory.LIST_CHAT_GROUPS = data
                    } else {
                        // With total 0, a forced load still calls setList so an earlier list is
                        // cleared before the empty state shows.
                        if (forceRefresh) {
                            mView.setList(data, total)
                            mView.setRefreshing(false)
                        } else if (isViewSelected) mView.setLoader(false)

                        mView.showNoContent(true)
                    }
                }

                // Errors stop whichever indicator the request started, mirroring the forceRefresh
                // branch that started it.
                override fun onError(responseCode: Int, error: AppError) {
                    if (!forceRefresh) {
                        if (isViewSelected) mView.setLoader(false)
                    } else {
                        mView.setRefreshing(false)
                    }

                    // A missing connection shows the offline empty state instead of an error
                    // message.
                    if (error != AppError.ERROR_NO_INTERNET) mView.showError(error)
                    else mView.showNoContent(false)
                }
            }))
    }

    /**
     * Searches always use the replace path, so results replace the list rather than appending to
     * it.
     */
    override fun searchQuery(query: String, index: Int, offset: Int) {
        loadList(query, index, offset, true)
    }

    /**
     * Deletions are added to mSubscriptions, so unsubscribe cancels pending ones, but a new delete
     * does not cancel an earlier one.
     */
    override fun deleteChatGroup(id: String) {
        if (isViewSelected) mView.setLoader(true)

        mSubscriptions.add(chatGroupManager
            .remove(id)
            .subscribeOn(mSchedulerProvider.computation())
            .observeOn(mSchedulerProvider.ui())
            .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ChatGroup> {
                override fun onResponse(responseCode: Int, data: ChatGroup, total: Int, timeServer: Long) {
                    if (isViewSelected) mView.setLoader(false)
                    mView.deleteSuccess(data)
                }

                override fun onError(responseCode: Int, error: AppError) {
                    if (isViewSelected) mView.setLoader(false)

                    if (error != AppError.ERROR_NO_INTERNET) mView.showError(error)
                    else mView.showNoContent(false)
                }
            })))
    }


    /**
     * Socket updates for types other than group are ignored.
     */
    override fun onReceiveChatGroup(chatGroup: ChatGroup) {
        if (chatGroup.type == "group") mView.updateChatGroup(chatGroup)
    }

}
