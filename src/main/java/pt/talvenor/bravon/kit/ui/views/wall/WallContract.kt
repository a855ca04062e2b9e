/*
 * Defines the wall screen's presenter and view interfaces, plus one-method callback interfaces
 * that hand back a single loaded item. The view asks the presenter for lists, searches and single
 * items. The presenter answers either by calling view methods such as setList or addToList, or by
 * invoking the listener passed in with the request.
 */
package pt.talvenor.bravon.kit.ui.views.wall

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.Survey
import pt.talvenor.bravon.core.kit.domain.entity.WallCard
import pt.talvenor.bravon.core.kit.domain.entity.WallEvent
import pt.talvenor.bravon.kit.domain.entity.WallFilters
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

/**
 * This specifies the contract between the view and the presenter.
 */
class WallContract {

    interface Presenter : BasePresenter {

        val userId: String?

        val isAdmin: Boolean

        val isViewEmbeddedInTabs: Boolean

        /**
         * index and offset go to the list request as given. forceRefresh decides whether the
         * result replaces the list or is appended. A null or empty search means no search filter.
         */
        fun loadList(index: Int, offset: Int, forceRefresh: Boolean, types: Array<String>?, search: String?)

        fun resetWallBadge()

        val filterType: WallFilters?

        val isShowFiltersAvailable: Boolean

        val isFloatButtonAvailable: Boolean

        val isUserCreatorAvailable: Boolean

        val isListPagerSnap: Boolean

        fun loadGame(gameId: String?, listener: OnLoadGameListener)

        fun loadUserChatGroup(userReceiverId: String?, listener: OnLoaChatGroupListener)

        fun loadChatGroup(chatGroupId: String?, listener: OnLoaChatGroupListener)

        fun loadCourse(courseId: String?, listener: OnLoadCourseListener)

        fun loadSurvey(surveyId: String?, surveyContextId: String?, listener: OnLoadSurveyListener)

        fun searchQuery(query: String, index: Int, offset: Int, types: Array<String>?)

        fun deleteWallEvent(wallEvent: WallEvent?)

        fun setWallEventRead(wallEvent: WallEvent?, listener: OnWallEventReadListener)
    }

    interface View : BaseView<Presenter> {

        fun initFilters(filterType: WallFilters)

        fun filterAll()

        fun filterByNews()

        fun filterByRSS()

        fun filterByGames()

        fun filterByMagazine()

        fun filterBySurveys()

        fun openAddSurvey()

        fun openAddNewsInfoLayout()

        fun openAddSurveyEvent()

        fun expandFabMenu()

        fun collapseFabMenu()

        /**
         * initList starts the view with an empty list. setList replaces the contents after a
         * refresh, and addToList appends a further page, each with the server's total count.
         */
        fun initList(eventList: ArrayList<WallCard>, total: Int)

        fun setList(eventList: ArrayList<WallCard>, total: Int)

        fun addToList(eventList: ArrayList<WallCard>, total: Int)

        fun setSearchResults(query: String, eventList: ArrayList<WallCard>)

        fun showList()

        /**
         * isOnline tells an empty server result (true) apart from a lost connection (false).
         */
        fun showNoContent(isOnline: Boolean)

        fun setRefreshing(isRefreshing: Boolean)

        fun removeWallSuccess(wallEvent: WallEvent)
    }

    /**
     * The load listeners here are called only when their request succeeds; failures go to the
     * view's error display instead.
     */
    interface OnLoadGameListener {

        fun onGameReady(game: Game)
    }

    interface OnLoaChatGroupListener {

        fun onChatGroupReady(chatGroup: ChatGroup)
    }

    interface OnLoadCourseListener {

        fun onCourseReady(course: Course)
    }

    /**
     * Called once the read request ends, whether it succeeded or failed.
     */
    interface OnWallEventReadListener {

        fun onWallEventRead()
    }

    interface OnLoadSurveyListener {

        fun onSurveyReady(survey: Survey)
    }
}
