/*
 * Backs the chat group detail screen. It keeps the current ChatGroup, shows it on the view, loads
 * the group's members page by page through ChatGroupManager, and can remove a member. Each request
 * runs on the computation scheduler and reports on the UI scheduler. Each request also goes into
 * one CompositeDisposable, which unsubscribe clears so pending results are dropped.
 * chatGroupEditSuccess swaps in an edited group, and later loads and removals use that group.
 */
package pt.talvenor.bravon.kit.ui.views.chat.chatGroupDetail

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.manager.chatGroup.ChatGroupManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

/**
 * chatGroup is a var because chatGroupEditSuccess replaces it. The constructor must run after the
 * view exists, because init calls setPresenter on it.
 */
class ChatGroupDetailPresenter(private val mView: ChatGroupDetailContract.View,
                               private var chatGroup: ChatGroup,
                               private val chatGroupManager: ChatGroupManager,
                               private val authTokenManager: AuthTokenManager,
                               private val mSchedulerProvider: BaseSchedulerProvider)
    : ChatGroupDetailContract.Presenter {

    /**
     * clear() in unsubscribe disposes the pending requests but keeps this container usable, so
     * later loads can still add to it.
     */
    private val mSubscriptions: CompositeDisposable = CompositeDisposable()

    // ************************************* INIT ************************************** //
    init {
        mView.setPresenter(this)
    }

    override fun onViewInit() {
        mView.showGroupInfo(chatGroup)

        // The list starts empty with total 0; members appear only after the view calls
        // loadMembersList.
        mView.initMembersList(ArrayList(), 0)
    }

    /**
     * Nothing loads on subscribe; the view has to request the first page itself.
     */
    override fun subscribe() {}

    override fun unsubscribe() {
        mSubscriptions.clear()
    }

    override fun onConnectivityChange(isOnline: Boolean) {}

    // ************************************* CHAT GROUP ************************************** //
    override fun isChatGroupOwner(): Boolean {
        // With no token the left side is null, and with no owner or owner id the right side is
        // false. Either gap makes the check return false instead of throwing.
        val loggedUserId = authTokenManager.getToken()?.user
        return loggedUserId == (chatGroup.owner?._id ?: false)
    }

    override fun getChatGroup(): ChatGroup? {
        return this.chatGroup
    }

    /**
     * Later member loads and removals use this group's _id.
     */
    override fun chatGroupEditSuccess(group: ChatGroup) {
        this.chatGroup = group
        mView.showGroupInfo(group)
    }

    // ************************************* CHAT GROUP MEMBERS ************************************** //
    override fun loadMembersList(index: Int, offset: Int, forceRefresh: Boolean) {
        // Picks the indicator. Index 0 or a forced refresh shows the refresh spinner, and any
        // other index shows the loader. For example, index 20 without force uses setLoader(true),
        // while index 20 with force uses setRefreshing(true).
        if (index == 0 || forceRefresh)
            mView.setRefreshing(true)
        else
            mView.setLoader(true)

        // The group must have an _id, or the !! throws before any request is made.
        mSubscriptions.add(
                chatGroupManager.getChatGroupUsers(this.chatGroup._id!!, null, index, offset, "username")
                        .subscribeOn(mSchedulerProvider.computation())
                        .observeOn(mSchedulerProvider.ui())
                        .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ArrayList<User>> {

                            override fun onResponse(responseCode: Int, data: ArrayList<User>, total: Int, timeServer: Long) {
                                // Repeats the start condition so that the same indicator that was
                                // switched on is switched off.
                                if (index == 0 || forceRefresh)
                                    mView.setRefreshing(false)
                                else
                                    mView.setLoader(false)

                                // Only a positive total shows members. A forced refresh replaces
                                // the list, and any other load appends, so index 0 without force
                                // still appends. A total of 0 shows the empty-content message
                                // instead.
                                if (total > 0) {
                                    if (forceRefresh)
                                        mView.setMembersList(data, total)
                                    else
                                        mView.addToMembersList(data, total)
                                } else mView.showNoContent(true)
                            }

                            override fun onError(responseCode: Int, error: AppError) {
                                if (index == 0 || forceRefresh)
                                    mView.setRefreshing(false)
                                else
                                    mView.setLoader(false)

                                // No internet shows no error and passes false to showNoContent.
                                // Every other error is shown and passes true.
                                if (error != AppError.ERROR_NO_INTERNET) {
                                    mView.showError(error)
                                    mView.showNoContent(true)
                                } else mView.showNoContent(false)
                            }
                        }))
        )
    }

    override fun removeUserFromGroup(user: User) {
        mView.setLoader(true)
        // Unlike loadMembersList, a missing group or user id does not throw here; an empty string
        // is sent instead.
        val chatGroupId = chatGroup._id ?: ""
        val userId = user._id ?: ""
        mSubscriptions.add(chatGroupManager.removeChatGroupMember(chatGroupId, userId)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ChatGroup> {
                    override fun onResponse(responseCode: Int, data: ChatGroup, total: Int, timeServer: Long) {
                        mView.setLoader(false)
                        // The view is told which user to drop; the group held here is left as it
                        // was.
                        mView.onUserRemoved(user)
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        // On failure the loader is turned off and the error is shown; the member
                        // list is not touched.
                        mView.setLoader(false)
                        mView.showError(error)
                    }
                })))
    }
}
