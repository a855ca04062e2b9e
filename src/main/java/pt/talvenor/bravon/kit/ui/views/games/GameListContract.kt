/*
 * Declares the contract between the game list screen and its presenter. The presenter loads games,
 * journeys, badges, courses and the current user, and pushes results into the View interface.
 * Course and journey lookups instead return through their own listener callbacks.
 */
package pt.talvenor.bravon.kit.ui.views.games

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.BadgeAPI
import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.Journey
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.domain.entity.JourneyGameGroupListItem
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class GameListContract {

    interface View : BaseView<Presenter> {
        fun showUserProfile(user: User)
        fun showList()
        fun showNoContent(isOnline: Boolean)
        /**
         * The android view is passed through so the confirmation and the plus-one animation can be
         * tied to the tapped item.
         */
        fun showScoreConfirmation(gameId: String, targetView: android.view.View)
        fun showPlusOneAnimation(targetView: android.view.View)
        fun setBadge(badgeAPI: BadgeAPI)
        fun initList(list: ArrayList<JourneyGameGroupListItem>, total: Int)
        fun addToList(list: ArrayList<JourneyGameGroupListItem>, total: Int)
        fun setList(list: ArrayList<JourneyGameGroupListItem>, total: Int)
        fun updateListItem(game: Game)
        fun initJourneyList(list: ArrayList<Journey>)
        fun addToJourneyList(list: ArrayList<Journey>)
        fun setJourneyList(list: ArrayList<Journey>)
        fun updateJourneyListItem(journey: Journey)
        fun setSearchResults(query: String, list: ArrayList<JourneyGameGroupListItem>)
        fun setRefreshing(enabled: Boolean)
    }

    interface Presenter : BasePresenter {
        fun getBadge(): BadgeAPI?
        fun loadBadge()
        fun loadList(index: Int, offset: Int, forceRefresh: Boolean)
        fun scoreGame(gameId: String, targetView: android.view.View)
        fun setBadgeRead()
        fun searchQuery(query: String)
        /**
         * Kotlin forbids overrides from redeclaring a default, so every implementation inherits
         * false and callers may omit the argument.
         */
        fun loadJourneyList(forceRefresh: Boolean = false)
        fun isJourneyServiceAvailable(): Boolean
        /**
         * Results arrive through the given listener rather than the View, so callers can act on
         * the loaded object directly.
         */
        fun loadCourse(courseId: String?, listener: OnLoadCourseListener)
        fun loadJourney(journeyId: String?, listener: OnLoadJourneyListener)
        fun isAdmin(): Boolean
        fun loadGameList(index: Int, offset: Int, forceRefresh: Boolean)
        fun getUserMe()
    }

    /**
     * A single-method callback that loadCourse's listener parameter takes.
     */
    interface OnLoadCourseListener {
        fun onCourseLoaded(course: Course)
    }

    interface OnLoadJourneyListener {
        fun onJourneyLoaded(journey: Journey)
    }

}
