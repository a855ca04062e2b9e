/*
 * Declares the contract between the main screen's presenter and view, along with the small holder
 * classes they pass around. The presenter keeps a BadgeMenuItems and a TopicItems, set and read
 * through its accessors. The view receives navigation action ids and answers with fragments,
 * badges, topic updates and games. TopicItems turns an action id into a chapter string or a cached
 * topic group by finding the matching TopicItem.
 */
package pt.talvenor.bravon.kit.ui.views.main

import pt.talvenor.bravon.core.kit.domain.entity.BadgeAPI
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.TopicMessage
import pt.talvenor.bravon.core.kit.domain.entity.TopicMessageGroup
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView
import pt.talvenor.bravon.kit.ui.views._basic.FragmentMenuTab

class MainViewContract {

    /**
     *  Business Logic
     */
    interface Presenter: BasePresenter {
        fun getBadgeMenuItems(): BadgeMenuItems
        fun setBadgeMenuItems(badgeItems: BadgeMenuItems)
        fun getTopicItems(): TopicItems
        fun setTopicItems(tItems: TopicItems)
        fun getUser(): User?
        fun onViewInit(defaultMenuTab: Int)
        fun onNavigationItemSelected(actionId: Int): Boolean
        fun setBadges()
        fun onViewDestroyed()
        fun setTopicMessageUseful(topic: TopicMessage, isUseful: Boolean, chapter: String)
        fun getGame(gameId : String )
    }

    /**
     * Presentation Logic
     */
    interface View: BaseView<Presenter> {
        /**
         * Each tab getter takes the selected action id and may return null, so callers must handle
         * a missing fragment.
         */
        fun getFragmentTab1(actionId: Int): FragmentMenuTab?
        fun getFragmentTab2(actionId: Int): FragmentMenuTab?
        fun getFragmentTab3(actionId: Int): FragmentMenuTab?
        fun getFragmentTab4(actionId: Int): FragmentMenuTab?
        fun getFragmentTab5(actionId: Int): FragmentMenuTab?
        fun setBadges(selected: Int, badgeAPI: BadgeAPI)
        fun showTopicMessages(actionId: Int?)
        fun setNavigationBarFragment(actionId: Int)
        fun setNavigationBarIcon(actionId: Int)
        fun shouldShowCenterIcon():  Boolean
        fun topicMessageStatusUpdated(topic: TopicMessage, isUseful: Boolean, chapter: String)
        fun showGame(game:Game?)
    }

    /**
     * Links a menu position to a navigation action id; isCenter defaults to false, so only items
     * built with true are marked as the center one.
     */
    class BadgeMenuItem(
        var idx: Int,
        var actionId: Int,
        var isCenter: Boolean = false
    )

    /**
     * The five slots are independent and each is null until assigned, so readers must handle a
     * missing item.
     */
    class BadgeMenuItems{
        var total: BadgeMenuItem? = null
        var validations: BadgeMenuItem? = null
        var wall: BadgeMenuItem? = null
        var games: BadgeMenuItem? = null
        var chat: BadgeMenuItem? = null
    }

    class TopicItem(
        var idx: Int,
        var actionId: Int,
        var topicType: TopicMessageGroup.CHAPTER
    )

    /**
     * Items keep insertion order and duplicates are allowed; both lookups below resolve duplicates
     * by taking the last added item with the action id.
     */
    class TopicItems{
        var items = ArrayList<TopicItem>()

        fun addItem(item: TopicItem){
            this.items.add(item)
        }

        /**
         * Returns an empty string when no item matches, when actionId is null (no stored Int
         * equals null), or when the matched chapter has no chapter text. For example, if action 7
         * is added as WALL and later as PERFORM, PERFORM's chapter text is returned.
         */
        fun getTopicChapter( actionId: Int?): String {
            val item: TopicItem? = this.items.findLast { item -> item.actionId == actionId}
            return if(item != null){
                item.topicType.chapter ?: ""
            }else{
                ""
            }
        }

        /**
         * Maps the matched item's chapter to a topic group in UiCacheMemory, read at call time so
         * it reflects the current cache; WALLET resolves to TOPICS_ACADEMY. No match, a null
         * actionId or any other chapter gives null.
         */
        fun getTopicData(actionId: Int?): TopicMessageGroup?{

            val item: TopicItem? = this.items.findLast { item -> item.actionId == actionId}

            return when (item?.topicType) {
                TopicMessageGroup.CHAPTER.WALL -> UiCacheMemory.TOPICS_WALL
                TopicMessageGroup.CHAPTER.WHOSWHO -> UiCacheMemory.TOPICS_WHOSWHO
                TopicMessageGroup.CHAPTER.PERFORM -> UiCacheMemory.TOPICS_PERFORM
                TopicMessageGroup.CHAPTER.WALLET -> UiCacheMemory.TOPICS_ACADEMY
                else -> null
            }
        }
    }
}
