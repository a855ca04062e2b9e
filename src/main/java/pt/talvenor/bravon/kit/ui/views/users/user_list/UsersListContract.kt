/*
 * Defines the view and presenter interfaces for the users list, plus a callback for trophy types.
 * The presenter pushes pages and search results of chat groups to the view through initList,
 * setList and setSearchResults. Rating, trophy and tip actions report back through the matching
 * success methods, and failures go through the base view.
 */
package pt.talvenor.bravon.kit.ui.views.users.user_list

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.core.kit.domain.entity.Trophy
import pt.talvenor.bravon.core.kit.domain.entity.TrophyCustom
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class UsersListContract {

    interface View : BaseView<Presenter> {

        fun initList(users: ArrayList<ChatGroup>, totalUsers: Int)

        fun addToList(users: ArrayList<ChatGroup>, totalUsers: Int)

        fun setList(users: ArrayList<ChatGroup>, totalUsers: Int)

        fun setSearchResults(query: String, users: ArrayList<ChatGroup>)

        fun showBotAssistant(chatGroupBot: ChatGroup?)

        fun sendToChatGroup(chatGroup: ChatGroup)

        fun setRefreshing(enabled: Boolean)

        fun showList()

        fun updateChatGroup(chatGroup: ChatGroup)

        fun rakingUserSuccess(user: User)

        fun sendTrophySuccess(trophy: Trophy)

        fun tipUserSuccess(user: User)

        fun showNoContent(isOnline: Boolean)

    }

    interface Presenter : BasePresenter {

        /**
         * In UsersListPresenter, forceRefresh replaces the current list with the returned page;
         * without it the page is appended.
         */
        fun loadList(
            search: String?,
            index: Int,
            offset: Int,
            forceRefresh: Boolean
        )

        fun searchQuery(query: String, index: Int, offset: Int)

        /**
         * Selection only decides whether the presenter toggles the loader around paged loads.
         */
        fun setViewSelected(isSelected: Boolean)

        fun onViewDestroyed()

        fun getBotAssistant(): ChatGroup?

        fun rakingUser(rating: Float, review: String?, user: User)

        fun createTrophy(user: User, custom: TrophyCustom?, message: String?)

        fun getTrophyTypesList(listener: OnGetTrophyTypesListListener)

        fun tipUser(coins: Int, user: User)

    }

    /**
     * Used by getTrophyTypesList, which calls it only when the types load succeeds.
     */
    interface OnGetTrophyTypesListListener {
        fun onGetList(trophyTypesList: ArrayList<TrophyCustom>)
    }
}
