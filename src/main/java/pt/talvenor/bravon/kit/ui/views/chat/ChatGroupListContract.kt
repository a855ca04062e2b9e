/*
 * Declares the contract between the chat group list screen and its presenter: the view takes list
 * replacement, appending, single-item updates, refresh, loader and empty-state calls, while the
 * presenter takes load, search, delete and selection or teardown calls from the view.
 */
package pt.talvenor.bravon.kit.ui.views.chat

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class ChatGroupListContract {

    interface View : BaseView<Presenter> {

        fun initList(userId: String, groups: ArrayList<ChatGroup>, total: Int)
        fun setList(groups: ArrayList<ChatGroup>, total: Int)
        fun addToList(groups: ArrayList<ChatGroup>, total: Int)
        fun updateChatGroup(chatGroup: ChatGroup)

        fun deleteSuccess(chatGroup: ChatGroup)

        fun setSearchResults(query: String, users: ArrayList<ChatGroup>)

        fun setRefreshing(enabled: Boolean)

        // For an empty list (online) or a network connectivity problem (offline)
        fun showNoContent(isOnline: Boolean)
        fun showList()
    }

    interface Presenter : BasePresenter {
        fun setViewSelected(isSelected: Boolean)
        fun onViewDestroyed()

        /**
         * forceRefresh chooses replacing the list with setList and ending the refresh spinner,
         * rather than appending with addToList and ending the loader.
         */
        fun loadList(search: String?, index:Int, offset:Int, forceRefresh: Boolean)
        fun searchQuery(query: String, index:Int, offset:Int)
        fun deleteChatGroup(id: String)
    }

}
