/*
 * Declares the interfaces binding the lead timeline screen. View receives event lists, refresh and
 * no-content states, lead updates and navigation to a chat group. Presenter keeps the current lead
 * and exposes paging, liking, chat creation and the owner and status actions.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_crosselling.crosselling_detail.lead_list.lead_timeline

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.core.kit.domain.entity.GameEvent
import pt.talvenor.bravon.core.kit.domain.entity.Lead
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class LeadTimelineContract {

    interface View : BaseView<Presenter> {

        fun showList()

        fun showNoContent(isOnline: Boolean)

        /**
         * The presenter calls setList on a forced refresh and addToList otherwise, both with the
         * server total.
         */
        fun setList(eventList: ArrayList<GameEvent>, total: Int)

        fun setRefreshing(enabled: Boolean)

        fun addToList(eventList: ArrayList<GameEvent>, total: Int)

        fun likeSuccess(gameEvent: GameEvent)

        /**
         * Called on view init and after each server change that returns a lead.
         */
        fun initList(lead: Lead)

        fun setChangeSuccess()

        fun sendToChatGroup(chatGroup: ChatGroup)
    }

    interface Presenter : BasePresenter {

        val lead: Lead

        fun updateLead(lead: Lead)

        fun loadList(index: Int, offset: Int, forceRefresh: Boolean)

        fun addLike(gameEvent: GameEvent)

        fun createChatGroup(user: User)

        fun attachOwner()

        fun confirmLeadOwner(confirmation: String)

        fun setLeadStatus(status: String)
    }
}
