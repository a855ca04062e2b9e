/*
 * Defines the contract for the chat group detail screen. The View shows the group's info, a paged
 * member list, loading states and an empty-content message. The Presenter answers ownership
 * questions, keeps the current group after an edit, loads member pages and removes members.
 * ChatGroupDetailPresenter is the implementation that drives these View calls.
 */
package pt.talvenor.bravon.kit.ui.views.chat.chatGroupDetail

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class ChatGroupDetailContract {

    interface View : BaseView<Presenter> {

        /**
         * The presenter uses this for the first page or a forced refresh; other pages use
         * setLoader from BaseView.
         */
        fun setRefreshing(enabled: Boolean)

        // ************************************* DATA ************************************** //
        fun showGroupInfo(chatGroup: ChatGroup)

        /**
         * The presenter passes true for an empty result or a non-network error, and false when
         * there is no internet.
         */
        fun showNoContent(showMessage: Boolean)

        // ************************************* MEMBER LIST ************************************** //
        fun initMembersList(list: ArrayList<User>, total: Int)

        fun showMembersList()

        /**
         * Called by the presenter only when forceRefresh is set.
         */
        fun setMembersList(list: ArrayList<User>, total: Int)

        /**
         * Called by the presenter for every loaded page that is not a forced refresh, including
         * index 0.
         */
        fun addToMembersList(list: ArrayList<User>, total: Int)

        /**
         * Called only after the server confirms the removal.
         */
        fun onUserRemoved(user: User)
    }

    interface Presenter : BasePresenter {

        fun isChatGroupOwner(): Boolean

        fun getChatGroup(): ChatGroup?

        // ************************************* RESULT LISTENER ************************************** //
        fun chatGroupEditSuccess(group: ChatGroup)

        // ************************************* MEMBERS ************************************** //
        fun loadMembersList(index: Int, offset: Int, forceRefresh: Boolean)

        /**
         * Success reaches the view as onUserRemoved; failure reaches it as showError.
         */
        fun removeUserFromGroup(user: User)
    }
}
