/*
 * Runs the wall feed screen: a card list with pull-to-refresh, a search box, channel filters and a
 * floating menu for posting news, events or surveys. Every list load goes through the presenter,
 * which answers through initList, setList or addToList. Loads reuse the shared filterOptions,
 * lastSearchQuery and totalEvents, so changing one changes what the next refresh, search or page
 * request asks for. Views are bound in onViewCreated, but mAdapter exists only after initList.
 * Anything that touches the adapter therefore needs initList to have run first. Card clicks are
 * routed by event type, trophy type or game type to other screens, often after an async presenter
 * lookup.
 */
package pt.talvenor.bravon.kit.ui.views.wall

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import android.widget.PopupMenu

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SearchView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton

import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.GameEvent
import pt.talvenor.bravon.core.kit.domain.entity.GameType
import pt.talvenor.bravon.core.kit.domain.entity.Survey
import pt.talvenor.bravon.core.kit.domain.entity.Trophy
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.entity.UserProgressByBlock
import pt.talvenor.bravon.core.kit.domain.entity.WallCard
import pt.talvenor.bravon.core.kit.domain.entity.WallEvent
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.domain.entity.WallFilters
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.wall.WallEventCardsListAdapter
import pt.talvenor.bravon.kit.ui.adapter.wall.WallEventListAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.dialog.DialogPopupConfirmationFragment
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity
import pt.talvenor.bravon.kit.ui.views.academy.courseDetail.CourseDetailActivity
import pt.talvenor.bravon.kit.ui.views.chat.chatMessagesList.ChatMessagesListActivity
import pt.talvenor.bravon.kit.ui.views.comments.CommentsListActivity
import pt.talvenor.bravon.kit.ui.views.games.game_candidate.candidate_list.CandidateListActivity
import pt.talvenor.bravon.kit.ui.views.games.game_crosselling.crosselling_detail.CrossellingGameDetailsActivity
import pt.talvenor.bravon.kit.ui.views.games.game_scoring.detail.ScoringGameDetailActivity
import pt.talvenor.bravon.kit.ui.views.mediaPreview.WebPreviewActivity
import pt.talvenor.bravon.kit.ui.views.survey.SurveyActivity
import pt.talvenor.bravon.kit.ui.views.survey.create.SurveyCreateActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.detail.UserDetailActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_hardskills.EditUserDetailHardskillsActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_hobbies.EditUserHobbiesActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_info.EditUserDetailInfoActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_media.EditUserMediaActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_personal_info.EditUserPersonalInfoActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_social_media.EditUserSocialNetworkActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_softskills.EditUserDetailSoftSkillsActivity
import pt.talvenor.bravon.kit.ui.views.wall.add_event.AddEventActivity
import pt.talvenor.tools.cardSwipper.CardStackListener
import pt.talvenor.tools.cardSwipper.Direction

/**
 * Acts as the view of the wall contract and as the listener for the list adapter, refresh, search,
 * menu-expand, clicks and card-stack events, so most user actions enter through the overrides
 * below.
 */
class WallFragment: BaseFragment<WallContract.Presenter>()
    ,WallContract.View
    , CardStackListener
    , OnListTypeAdapterListener<WallCard>
    , SwipeRefreshLayout.OnRefreshListener
    , SearchView.OnQueryTextListener
    , MenuItem.OnActionExpandListener
    , View.OnClickListener
    , WallEventListAdapter.OnClickFeedNews
{

    // Total number of wall events reported by the last presenter answer. The starting value -1
    // means "unknown", and onScrollEnd treats it as permission to keep asking for more pages.
    private var totalEvents: Int = -1

    // Created only in initList. showList, addToList, setList, onScrollEnd, setSearchResults and
    // removeWallSuccess all read it, so none of them may run before initList.
    private lateinit var mAdapter: WallEventCardsListAdapter

    // Text currently typed in the search box, or null once the search action collapses. It is
    // passed to every loadList call, so a refresh or filter change keeps the active search.
    private var lastSearchQuery: String? = null
    // Wall event type keys the list is restricted to; null means no type restriction. It is set by
    // initFilters and the filterBy methods and is sent with every load and search.
    var filterOptions: Array<String>? = null


    // Bound in onViewCreated. Reading them before that throws, because they are lateinit.
    lateinit var loader: View
    lateinit var noContent: View
    lateinit var contentList : View
    lateinit var noInternetConnection: AppTextView

    lateinit var wallRefresh: SwipeRefreshLayout
    lateinit var wallList: RecyclerView
    private lateinit var addWallNotificationFab: FloatingActionButton

    private lateinit var addNewsLayout: View
    private lateinit var addEventLayout: View
    private lateinit var addSurveyLayout: View

    private lateinit var addNewsFab: View
    private lateinit var addEventFab: View
    private lateinit var addSurveyFab: View

    private lateinit var floatButtonArea: View
    // True between expandFabMenu and collapseFabMenu; a click on the main floating button reads it
    // to choose which of the two to run.
    private var isFabMenuOpen = false
    //animations
    private var fabOpenAnimation: Animation? = null
    private var fabCloseAnimation: Animation? = null
    private var fadeInAnimation: Animation? = null
    private var fadeOutAnimation: Animation? = null


    companion object {
        val TAG: String = WallFragment::class.java.name
        /**
         * Builds the fragment with an empty argument bundle; nothing is read back from it in this
         * class.
         */
        fun newInstance(): WallFragment{
            val bundle = Bundle()
            val fragment = WallFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu would not be invoked, and the search and filter
        // menu would never appear.
        setHasOptionsMenu(true)
        // Lets vector drawables be loaded from resources through the compat layer on older
        // platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wall, container, false)
    }

    override fun setLoader(active: Boolean) {
        super.setLoader(active)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        loader = view.findViewById(R.id.loader)
        noContent = view.findViewById(R.id.noContent)
        contentList = view.findViewById(R.id.contentList)
        noInternetConnection = view.findViewById(R.id.noInternetConnection)
        wallRefresh = view.findViewById(R.id.wallRefresh)
        wallList = view.findViewById(R.id.wallList)
        addWallNotificationFab = view.findViewById(R.id.addWallNotificationFab)

        addNewsLayout = view.findViewById(R.id.addNewsLayout)
        addEventLayout = view.findViewById(R.id.addEventLayout)
        addSurveyLayout = view.findViewById(R.id.addSurveyLayout)

        addNewsFab = view.findViewById(R.id.addNewsFab)
        addEventFab = view.findViewById(R.id.addEventFab)
        addSurveyFab = view.findViewById(R.id.addSurveyFab)

        floatButtonArea = view.findViewById(R.id.floatButtonArea)

        wallRefresh.setOnRefreshListener(this)
        wallRefresh.setColorSchemeResources(R.color.refresh_progress_1,R.color.refresh_progress_2, R.color.refresh_progress_3)

        // The add menu appears only when the wall is not embedded in tabs and the feature is
        // available. With no presenter these default to false and true, so the menu is shown.
        val isEmbeddedAsFragment = presenter?.isViewEmbeddedInTabs ?: false
        val isAvailable = presenter?.isFloatButtonAvailable ?: true
        val haveAddFloatButtonMenu = !isEmbeddedAsFragment && isAvailable

        // Click listeners are registered only in this branch, so a hidden floating button and its
        // option rows never react to clicks.
        if(haveAddFloatButtonMenu){
            addWallNotificationFab.show()
            addWallNotificationFab.setOnClickListener(this)
            addNewsLayout.setOnClickListener(this)
            addEventLayout.setOnClickListener(this)
            addSurveyLayout.setOnClickListener(this)


        }else{
            addWallNotificationFab.hide()
        }

        // Picks the starting state from a live connectivity check: offline shows the no-content
        // view, online shows the list container.
        noContent.visibility = if (Utils.isOnline(context)) View.GONE else View.VISIBLE
        contentList.visibility = if (Utils.isOnline(context)) View.VISIBLE else View.GONE

        // Animations are loaded here so expandFabMenu and collapseFabMenu have non-null animations
        // once the view exists.
        getAnimations()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // The defaults here differ from onViewCreated: with no presenter, embedded counts as true,
        // so the plain search menu is inflated instead of the filter menu.
        val isEmbeddedAsFragment = presenter?.isViewEmbeddedInTabs ?: true
        val isAvailable = presenter?.isShowFiltersAvailable ?: false
        val haveFiltersMenu = !isEmbeddedAsFragment && isAvailable

        if(haveFiltersMenu)
            inflater.inflate(R.menu.menu_wall_filters, menu)
        else
            inflater.inflate(R.menu.menu_wall_search, menu)



        // Both menu resources must provide an actionSearch item whose action view is a SearchView.
        // The non-null cast below throws if the item or its view is missing.
        val menuItem = menu.findItem(R.id.actionSearch)
        menuItem?.setOnActionExpandListener(this)

        val searchView = menuItem?.actionView as SearchView
        searchView.queryHint = getString(R.string.search_wall_list)
        searchView.setOnQueryTextListener(this)
        // Setting isIconified to false opens the text field right away instead of leaving it as an
        // icon.
        searchView.isIconified = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Menu ids are matched first. Items with any other id fall back to matching their title
        // against the channel strings. An item that matches neither does nothing here, and the
        // superclass result is returned either way.
        when(item.itemId){
            R.id.actionChannelAll -> filterAll()
            R.id.actionChannelGames -> filterByGames()
            R.id.actionChannelNews -> filterByNews()
            R.id.actionChannelMagazine -> filterByMagazine()
            R.id.actionChannelRSS -> filterByRSS()
            R.id.actionChannelSurvey -> filterBySurveys()
            else -> {
                when (item.title) {
                    getString(R.string.wall_channel_all) -> filterAll()
                    getString(R.string.wall_channel_games) -> filterByGames()
                    getString(R.string.wall_channel_news) -> filterByNews()
                    getString(R.string.wall_channel_magazines) -> filterByMagazine()
                    getString(R.string.wall_channel_rss) -> filterByRSS()
                    getString(R.string.wall_channel_survey) -> filterBySurveys()
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    // Submitting does nothing extra, because the search already runs on every text change;
    // returning true marks the submit as handled.
    override fun onQueryTextSubmit(query: String?): Boolean {
        return true
    }

    // Each keystroke stores the text and asks for the first 30 matches from offset 0 under the
    // current filter. A null text is sent as an empty query.
    override fun onQueryTextChange(newText: String?): Boolean {
        lastSearchQuery = newText
        presenter?.searchQuery(newText ?: "", 0,30, filterOptions)
        return true
    }

    override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
        return true
    }

    // Collapsing clears the stored query and reruns an empty search, so the list returns to the
    // unfiltered-by-text state while keeping the type filter.
    override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
        lastSearchQuery = null
        presenter?.searchQuery("", 0,30, filterOptions)
        return true
    }

    // Sets filterOptions only and starts no load; the next refresh, search or page request uses
    // it. ALL maps to null, meaning every type.
    override fun initFilters(filter: WallFilters){
        when(filter){
            WallFilters.ALL -> filterOptions = null
            WallFilters.NEWS -> filterOptions = arrayOf(WallEvent.TYPE.INFO.key)
            WallFilters.GAMES -> filterOptions = arrayOf(
                WallEvent.TYPE.GAME_START.key,
                WallEvent.TYPE.GAME_START.key,
                WallEvent.TYPE.RATING.key,
                WallEvent.TYPE.LIKE.key,
                WallEvent.TYPE.COMMENT.key,
                WallEvent.TYPE.TROPHY.key,
                WallEvent.TYPE.CUSTOM.key)
            WallFilters.MEDIA -> filterOptions = arrayOf(WallEvent.TYPE.MAGAZINE.key, WallEvent.TYPE.PODCAST.key, WallEvent.TYPE.VIDEO.key)
            WallFilters.RSS -> filterOptions = arrayOf(WallEvent.TYPE.NEWS.key)
            WallFilters.SURVEYS -> filterOptions = arrayOf(WallEvent.TYPE.SURVEY.key)
            WallFilters.EVENTS -> filterOptions = arrayOf(WallEvent.TYPE.EVENT.key)
        }
    }

    // Each filterBy method replaces filterOptions and reloads the first 30 items from offset 0. It
    // passes true as the third argument, as onRefresh does, and keeps the current search text.
    override fun filterAll(){
        filterOptions = null
        presenter?.loadList(0, 30, true, filterOptions, lastSearchQuery)
    }

    override fun filterByGames(){
        filterOptions = arrayOf(
            WallEvent.TYPE.GAME_START.key,
            WallEvent.TYPE.GAME_START.key,
            WallEvent.TYPE.RATING.key,
            WallEvent.TYPE.LIKE.key,
            WallEvent.TYPE.COMMENT.key,
            WallEvent.TYPE.TROPHY.key,
            WallEvent.TYPE.CUSTOM.key)
        presenter?.loadList(0, 30, true, filterOptions, lastSearchQuery)
    }

    override fun filterByNews(){
        filterOptions = arrayOf(WallEvent.TYPE.INFO.key)
        presenter?.loadList(0, 30, true, filterOptions, lastSearchQuery)
    }

    override fun filterByMagazine(){
        filterOptions = arrayOf(WallEvent.TYPE.MAGAZINE.key, WallEvent.TYPE.PODCAST.key, WallEvent.TYPE.VIDEO.key)
        presenter?.loadList(0, 30, true, filterOptions, lastSearchQuery)
    }

    override fun filterByRSS(){
        filterOptions = arrayOf(WallEvent.TYPE.NEWS.key)
        presenter?.loadList(0, 30, true, filterOptions, lastSearchQuery)
    }

    override fun filterBySurveys(){
        // This channel asks for survey, event and survey-question keys together, which is wider
        // than the SURVEYS mapping in initFilters.
        filterOptions = arrayOf(WallEvent.TYPE.SURVEY.key, WallEvent.TYPE.EVENT.key, WallEvent.TYPE.SURVEY_QUESTION.key)
        presenter?.loadList(0, 30, true, filterOptions, lastSearchQuery)
    }

    // Swaps the list for the empty state. Whether the no-internet notice shows is decided by a
    // fresh Utils.isOnline check.
    override fun showNoContent(isOnline: Boolean) {
        noContent.visibility = View.VISIBLE
        contentList.visibility = View.GONE
        noInternetConnection.visibility = if (Utils.isOnline(context)) View.GONE else View.VISIBLE
    }

    override fun showList() {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE

        // An empty adapter triggers a load of the first 30 items with false as the third argument;
        // a non-empty list is left as it is.
        if(mAdapter.itemCount == 0)
            presenter?.loadList(0, 30, false, filterOptions, lastSearchQuery)

    }

    // Asks for confirmation first. The presenter is told to delete only if the user confirms and
    // the fragment is still attached when the dialog answers. removeWallSuccess takes the event
    // when the list needs updating.
    private fun deleteWallEvent(event: WallEvent) {
        DialogPopupConfirmationFragment.showInstance(
            childFragmentManager,
            getString(R.string.remove_wall_event_title),
            getString(R.string.remove_wall_event_confirmation),
            "",
            getString(R.string.delete),
            true,
            object :
            DialogPopupConfirmationFragment.OnDialogPopupConfirmationListener {
            override fun onConfirmationOption(status: Boolean) {
                if(isAdded && status){
                    presenter?.deleteWallEvent(event)
                }
            }
        })
    }

    override fun initList(eventList: ArrayList<WallCard>, total: Int) {

        // Ratio passed to Utils.getScreenHeight to size each card when the list snaps page by
        // page; 20f / 13f is about 1.54. Without snapping the size is 0.
        val ratio = 20f / 13f
        val sizeInPixels = if(presenter?.isListPagerSnap == true) Utils.getScreenHeight(activity, ratio) else 0
        mAdapter = WallEventCardsListAdapter(context, sizeInPixels, presenter?.userId, presenter?.isUserCreatorAvailable ?: true, eventList, this, this)
        wallList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        wallList.adapter = mAdapter

        // In pager-snap mode, change animations are turned off and a PagerSnapHelper is attached,
        // so a fling settles on a single card.
        if(presenter?.isListPagerSnap == true){
            (wallList.itemAnimator as? DefaultItemAnimator)?.supportsChangeAnimations = false
            val snapHelper = PagerSnapHelper()
            snapHelper.attachToRecyclerView(wallList)
        }

        // An empty first result triggers another load of the first 30 items with false as the
        // third argument, as showList does.
        this.totalEvents = total
        if(eventList.size == 0)
            presenter?.loadList(0, 30, false, filterOptions, lastSearchQuery)
    }

    // Appends a page to the adapter and records the new total; setList below replaces the whole
    // contents instead.
    override fun addToList(eventList: ArrayList<WallCard>, total: Int) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        this.totalEvents = total
        mAdapter.addItems(eventList)
    }

    override fun setList(eventList: ArrayList<WallCard>, total: Int) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        this.totalEvents = total
        mAdapter.update(eventList)
    }

    // Card-stack callbacks are required by CardStackListener but do nothing on this screen.
    override fun onCardSwiped(direction: Direction) {

    }

    override fun onCardRewound() {
    }

    override fun onCardCanceled() {
    }

    override fun onCardAppeared(view: View, position: Int) {
    }

    override fun onCardDisappeared(view: View, position: Int) {
    }

    override fun onCardDragging(direction: Direction, ratio: Float) {}

    override fun onItemClick(view: View, position: Int, item: WallCard) {}

    override fun onItemLongClick(view: View, position: Int, item: WallCard) {}

    // The presenter marks the event as read, and only once it confirms is the adapter's listener
    // told, with the same item, to update that card.
    override fun onClickToRead(item: WallEvent, mOnWallEventReadListener: WallEventListAdapter.OnWallEventReadListener) {
        presenter?.setWallEventRead(item, object :
            WallContract.OnWallEventReadListener {
            override fun onWallEventRead() {
                mOnWallEventReadListener.onWallEventRead(item)
            }
        })
    }

    // Maps the profile block named by the event to the matching profile-edit screen. A block value
    // that matches none of these cases does nothing.
    override fun onClickProfile(item: WallEvent) {
        when(item.profileBlock){
            UserProgressByBlock.BLOCK.INFO.block -> onClickInfo()
            UserProgressByBlock.BLOCK.COMPANY.block -> onClickCompany()
            UserProgressByBlock.BLOCK.CAREER.block -> onClickCarrer()
            UserProgressByBlock.BLOCK.EXPERIENCE.block -> onClickExperience()
            UserProgressByBlock.BLOCK.HOBBIES.block -> onClickHobbies()
            UserProgressByBlock.BLOCK.SOFT_SKILLS.block -> onClickSoftSkill()
            UserProgressByBlock.BLOCK.HARD_SKILLS.block -> onClickHardSkill()
            UserProgressByBlock.BLOCK.LANGUAGES.block -> onClickLanguages()
            UserProgressByBlock.BLOCK.CONTACTS.block -> onClickContacts()
            UserProgressByBlock.BLOCK.SOCIAL_MEDIA.block -> onClickSocialNetwork()
            UserProgressByBlock.BLOCK.LEGAL_FINANCES.block -> onClickPersonalInfo()
        }
    }

    // Only the delete entry is handled, and it goes through the confirmation dialog; returning
    // false leaves the click unconsumed for the popup.
    override fun onClickMoreOptions(view: View?, item: WallEvent) {
        val popUpMenu = PopupMenu(context, view)
        popUpMenu.inflate(R.menu.popup_menu_delete)
        popUpMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(menuItem: MenuItem): Boolean {
                when (menuItem.itemId) {
                    R.id.actionDelete -> {
                        deleteWallEvent(item)
                    }
                }
                return false
            }
        })
        popUpMenu.show()
    }

    // Only NEWS events open a preview, and only when their feed URL is non-empty; other types are
    // ignored.
    override fun onClickFeedNews(item: WallEvent) {
        Log.e("WALL", "onClickFeedNews(): $item")
        if(item.type == WallEvent.TYPE.NEWS.key){
            val url = item.feed?.url
            if(!url.isNullOrEmpty()){
                startActivity(WebPreviewActivity.initIntent(context, url))
                animNewNavigationView()
            }
        }
    }

    // Opens the event's own url, not the feed url, for the listed content types, and only when
    // that URL is non-empty.
    override fun onClickSeeMore(item: WallEvent) {
        Log.e("WALL", "onClickSeeMore(): $item")
        if(item.type == WallEvent.TYPE.INFO.key
            || item.type == WallEvent.TYPE.MAGAZINE.key
            || item.type == WallEvent.TYPE.CUSTOM.key
            || item.type == WallEvent.TYPE.EVENT.key
            || item.type == WallEvent.TYPE.PODCAST.key
            || item.type == WallEvent.TYPE.VIDEO.key){
            val url = item.url
            if(!url.isNullOrEmpty()){
                startActivity(WebPreviewActivity.initIntent(context, url))
                animNewNavigationView()
            }
        }
    }

    override fun onClickSurvey(item: WallEvent) {
        Log.e("WALL", "onClickSurvey(): $item")

        // A missing survey context or end date counts as 0, which is below the current time. Such
        // a survey is therefore reported as already ended; for example, endDate null gives 0 < now
        // and the warning shows.
        if((item.surveyContext?.endDate ?: 0L) < Utils.getDateNow()){
            showWarning(AppError.ERROR_SURVEY_ALREADY_ENDED)
            return
        }

        val surveyId = item.survey?._id
        val surveyContextId = item.surveyContext?._id

        // Both the survey id and the survey-context id are required; if either is null or empty
        // the click does nothing.
        if(surveyId.isNullOrEmpty() || surveyContextId.isNullOrEmpty())
            return

        presenter?.loadSurvey(surveyId, surveyContextId,
            object :
            WallContract.OnLoadSurveyListener {
            override fun onSurveyReady(survey: Survey) {
                // A context already marked submitted stops here with a warning. A missing
                // submitted flag counts as not submitted.
                if(survey.surveyContext?.isSubmitted ?: false){
                    showWarning(AppError.ERROR_SURVEY_ALREADY_SUBMITTED)
                    return
                }

                survey.surveyContext?.let {
                    // Started for a result so that onActivityResult can reload the wall when the
                    // survey screen returns RESULT_OK under this request code.
                    startActivityForResult(SurveyActivity.startIntent(context, item.type, survey, it), SurveyActivity.SURVEY_SUBMITTED_SUCCESS);
                    animNewPopupView()
                }
            }
        })
    }

    override fun onClickGame(item: WallEvent) {
        // The game id comes from the event's game by default. TROPHY events take it from the
        // trophy's game, and LIKE events from the liked event's game.
        var gameId = item.game?._id
        if(item.type == WallEvent.TYPE.TROPHY.key){
            gameId = item.trophy?.game?._id
        }

        if(item.type == WallEvent.TYPE.LIKE.key){
            gameId = item.event?.game?._id
        }

        Log.e("WALL", "onClickGame(): $item")

        if(gameId.isNullOrEmpty())
            return

        presenter?.loadGame(gameId,
            object :
            WallContract.OnLoadGameListener {
            override fun onGameReady(game: Game) {

                // The loaded game's type chooses the screen; an unknown or missing type shows a
                // not-available warning.
                when(game.gameType?.type){
                    GameType.TYPE.Productivity.key -> {
                        ScoringGameDetailActivity.startIntent(activity, game)
                        animNewNavigationView()
                    }

                    GameType.TYPE.Profiling.key -> {
                        // Requires the cached current user. The non-null assertion throws if it
                        // has not been set.
                        val user = UiCacheMemory.USER_ME!!
                        UserDetailActivity.startIntent(context, user)
                        animNewNavigationView()
                    }

                    GameType.TYPE.Candidates.key -> {
                        CandidateListActivity.startIntent(context, game, null)
                        animNewNavigationView()
                    }

                    GameType.TYPE.Crosselling.key -> {
                        val user = UiCacheMemory.USER_ME
                        CrossellingGameDetailsActivity.startIntent(activity, game, user ?: User())
                        animNewNavigationView()
                    }

                    GameType.TYPE.ELearning.key -> {
                        // Needs the first course of the game. An empty course list makes first()
                        // throw, and a missing list or id sends an empty id to the presenter.
                        presenter?.loadCourse(game.courses?.first()?._id ?: "", object : WallContract.OnLoadCourseListener {
                            override fun onCourseReady(course: Course) {
                                // The course arrives asynchronously, so the screen is opened only
                                // if the fragment is still attached.
                                if(isAdded){
                                    CourseDetailActivity.startIntent(context, course, null)
                                    animNewNavigationView()
                                }
                            }

                        })
                    }

                    else -> showWarning(AppError.ERROR_GAME_TYPE_NOT_AVAILABLE_YET)
                }
            }

        })
    }

    override fun onClickUser(item: WallEvent) {
        Log.e("WALL", "onClickUser(): $item")
        val isTrophy = item.type == WallEvent.TYPE.TROPHY.key
        if(isTrophy){

            val type = item.trophy?.type

            // Stimulus, top-player and custom trophies open a chat with the trophy's target user,
            // through the presenter's chat-group lookup.
            if(type == Trophy.TYPE.STIMULUS.type || type == Trophy.TYPE.TOP_PLAYER.type || type == Trophy.TYPE.CUSTOM.type){
                presenter?.loadUserChatGroup(item.target?._id, object : WallContract.OnLoaChatGroupListener {
                    override fun onChatGroupReady(chatGroup: ChatGroup) {
                        startActivity(ChatMessagesListActivity.startIntent(context, chatGroup))
                        animNewNavigationView()
                    }
                })
            }else if(type == Trophy.TYPE.SCORES.type || type == Trophy.TYPE.POINTS.type || type == Trophy.TYPE.WINNER.type){
                // onClickGame sees a TROPHY event and so reads the game id from the trophy.
                onClickGame(item)
            }else if(type == Trophy.TYPE.ELEARNING_1.type
                || type == Trophy.TYPE.ELEARNING_2.type
                || type == Trophy.TYPE.ELEARNING_3.type
                || type == Trophy.TYPE.ELEARNING_4.type)
            {
                // E-learning trophies open their game when one is attached; otherwise they load
                // the trophy's course, sending an empty id if it is missing.
                if(item.trophy?.game != null){
                    onClickGame(item)
                }
                else{
                    presenter?.loadCourse(item.trophy?.course?._id ?: "",object : WallContract.OnLoadCourseListener {
                        override fun onCourseReady(course: Course) {
                            if(isAdded){
                                CourseDetailActivity.startIntent(context, course, null)
                                animNewNavigationView()
                            }
                        }
                    })
                }
            }
        }else{
            // Any non-trophy event opens a chat with its target user; a null target id is passed
            // as-is to the presenter.
            presenter?.loadUserChatGroup(item.target?._id, object : WallContract.OnLoaChatGroupListener {
                override fun onChatGroupReady(chatGroup: ChatGroup) {
                    startActivity(ChatMessagesListActivity.startIntent(context, chatGroup))
                    animNewNavigationView()
                }
            })
        }
    }

    override fun onClickChatGroup(item: WallEvent) {
        Log.e("WALL", "onClickChatGroup(): $item")
        presenter?.loadChatGroup(item.chatGroup?._id, object : WallContract.OnLoaChatGroupListener {
            override fun onChatGroupReady(chatGroup: ChatGroup) {
                startActivity(ChatMessagesListActivity.startIntent(context, chatGroup))
                animNewNavigationView()
            }
        })
    }

    override fun onClickComment(item: WallEvent) {
        Log.e("WALL", "onClickComment(): ${item.comment?._id ?: "---"}")
        Log.e("WALL", "onClickComment().event: ${item.comment?.event ?: "---"}")
        // The comments screen is keyed by the comment's event id if present, otherwise by the wall
        // event's own event id.
        CommentsListActivity.startIntent(activity, GameEvent(item.comment?.event ?: item.event?._id))
        animNewNavigationView()
    }

    override fun onClickCalendarEvent(item: WallEvent) {}

    override fun setRefreshing(enabled: Boolean) {
        wallRefresh.isRefreshing = enabled
    }

    // Pull-to-refresh reloads the first 30 items from offset 0 with the current filter and search
    // text.
    override fun onRefresh() {
        presenter?.loadList(0, 30, true, filterOptions, lastSearchQuery)
    }

    override fun onScroll(view: View, position: Int) {
    }

    override fun onScrollEnd(view: View, position: Int, last: WallCard) {
        Log.e("WALL", "onScrollEnd().position: $position")
        // Paging uses the adapter's item count as the offset and asks for 21 items. For example,
        // with total 50 and 30 items shown, it loads from 30. Once the count reaches 50 it stops;
        // while the total is -1 it always asks.
        if(mAdapter.itemCount < this.totalEvents || this.totalEvents == -1)
            presenter?.loadList(mAdapter.itemCount, 21, false, filterOptions, lastSearchQuery)
    }

    override fun setSearchResults(query: String, eventList: ArrayList<WallCard>) {
        // Search results replace the whole adapter contents; the query text is not stored here.
        mAdapter.update(eventList)
    }

    override fun onClick(v: View?) {
        // Clicks on the main floating button toggle the menu; the three option rows each open a
        // create screen.
        when(v?.id){
            R.id.addWallNotificationFab -> {
                if(isFabMenuOpen){
                    collapseFabMenu()
                }else{
                    expandFabMenu()
                }
            }

            R.id.addNewsLayout -> openAddNewsInfoLayout()
            // The event row opens the survey-creation screen with the EVENT type, not the
            // add-event screen.
            R.id.addEventLayout -> openAddSurveyEvent()
            R.id.addSurveyLayout -> openAddSurvey()
        }
    }

    // Each add action closes the menu first and starts its screen for a result. onActivityResult
    // then reloads the wall when that screen returns RESULT_OK.
    override fun openAddNewsInfoLayout() {
        collapseFabMenu()
        startActivityForResult(AddEventActivity.initIntent(activity), AddEventActivity.REQUEST_CODE_EVENT_SUBMITTED)
        animNewPopupView()
    }

    override fun openAddSurveyEvent() {
        collapseFabMenu()
        startActivityForResult(SurveyCreateActivity.initIntent(activity, WallEvent.TYPE.EVENT.key), SurveyCreateActivity.REQUEST_CODE_EVENT_CREATE)
        animNewPopupView()
    }

    override fun openAddSurvey() {
        collapseFabMenu()
        startActivityForResult(SurveyCreateActivity.initIntent(activity, WallEvent.TYPE.SURVEY.key), SurveyCreateActivity.REQUEST_CODE_SURVEY_CREATE)
        animNewPopupView()
    }

    private fun getAnimations() {
        fabOpenAnimation = AnimationUtils.loadAnimation(context, R.anim.fab_open)
        fabCloseAnimation = AnimationUtils.loadAnimation(context, R.anim.fab_close)
        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in)
        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out)

        // Only the opening animation gets the overshoot interpolator, so the rows bounce past
        // their final size when appearing.
        fabOpenAnimation?.interpolator = OvershootInterpolator(5f)
    }

    // Rotates the main button to 45 degrees over 300 ms, grows the three rows and fades in the
    // backdrop. The rows are clickable only while the menu is open.
    override fun expandFabMenu() {
        ViewCompat.animate(addWallNotificationFab).rotation(45.0F)
            .withLayer().setDuration(300).setInterpolator(OvershootInterpolator(10.0F)).start()

        addNewsLayout.startAnimation(fabOpenAnimation)
        addEventLayout.startAnimation(fabOpenAnimation)
        addSurveyLayout.startAnimation(fabOpenAnimation)
        floatButtonArea.startAnimation(fadeInAnimation)

        addNewsLayout.isClickable = true
        addEventLayout.isClickable = true
        addSurveyLayout.isClickable = true
        isFabMenuOpen = true
    }

    // Reverses expandFabMenu: rotation back to 0, rows shrink, backdrop fades out and the rows
    // stop taking clicks.
    override fun collapseFabMenu() {
        ViewCompat.animate(addWallNotificationFab).rotation(0.0F)
            .withLayer().setDuration(300).setInterpolator(OvershootInterpolator(10.0F)).start()

        addNewsLayout.startAnimation(fabCloseAnimation)
        addEventLayout.startAnimation(fabCloseAnimation)
        addSurveyLayout.startAnimation(fabCloseAnimation)
        floatButtonArea.startAnimation(fadeOutAnimation)

        addNewsLayout.isClickable = false
        addEventLayout.isClickable = false
        addSurveyLayout.isClickable = false
        isFabMenuOpen = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A RESULT_OK from any of the four create or submit screens reloads the first 30 items
        // from offset 0, keeping the filter and search text. Other results are ignored.
        if (resultCode == Activity.RESULT_OK && (requestCode == SurveyCreateActivity.REQUEST_CODE_SURVEY_CREATE || requestCode == SurveyCreateActivity.REQUEST_CODE_EVENT_CREATE)) {
            presenter?.loadList(0, 30, true, filterOptions, lastSearchQuery)
        }

        if (resultCode == Activity.RESULT_OK && requestCode == SurveyActivity.SURVEY_SUBMITTED_SUCCESS) {
            presenter?.loadList(0, 30, true, filterOptions, lastSearchQuery)
        }

        if (resultCode == Activity.RESULT_OK && requestCode == AddEventActivity.REQUEST_CODE_EVENT_SUBMITTED) {
            presenter?.loadList(0, 30, true, filterOptions, lastSearchQuery)
        }

    }

    override fun removeWallSuccess(event: WallEvent) {
        // The event leaves its card; a card left without events leaves the list.
        mAdapter.getList().firstOrNull { it.events?.remove(event) == true }?.let {
            if (it.events.isNullOrEmpty()) mAdapter.removeItem(it) else mAdapter.setItem(it)
        }
        // After the removal, an empty adapter switches the screen to the empty state.
        if(mAdapter.itemCount == 0)
            showNoContent(true)
    }

    private fun onClickUserImage() {
        // Opens the media editor with the cached current user, for a result under the media
        // editor's own request code.
        startActivityForResult(EditUserMediaActivity.startIntent(context, UiCacheMemory.USER_ME, EditUserMediaActivity.SHOW_PROFILE_AND_MEDIA), EditUserMediaActivity.REQUEST_EDIT_PROFILE)
        (activity as BasicActivity).animNewPopupView()
    }

    private fun onClickContacts() {
        // Each profile-block handler opens its editor for a result with the cached current user.
        // The host activity must be a BasicActivity, or the cast for the animation throws.
        startActivityForResult(EditUserDetailInfoActivity.initIntent(context, UiCacheMemory.USER_ME, EditUserDetailInfoActivity.GROUP_CONTACTS), EditUserDetailInfoActivity.REQUEST_CODE)
        (activity as BasicActivity).animNewPopupView()
    }
    private fun onClickLanguages() {
        startActivityForResult(EditUserDetailSoftSkillsActivity.initIntent(context, UiCacheMemory.USER_ME, EditUserDetailSoftSkillsActivity.GROUP_LANGUAGES), EditUserDetailSoftSkillsActivity.REQUEST_CODE)
        (activity as BasicActivity).animNewPopupView()
    }
    private fun onClickInfo() {
        startActivityForResult(EditUserDetailInfoActivity.initIntent(context, UiCacheMemory.USER_ME, EditUserDetailInfoActivity.GROUP_INFO), EditUserDetailInfoActivity.REQUEST_CODE)
        (activity as BasicActivity).animNewPopupView()
    }
    private fun onClickCompany() {
        startActivityForResult(EditUserDetailInfoActivity.initIntent(context, UiCacheMemory.USER_ME, EditUserDetailInfoActivity.GROUP_COMPANY), EditUserDetailInfoActivity.REQUEST_CODE)
        (activity as BasicActivity).animNewPopupView()
    }
    private fun onClickCarrer() {
        startActivityForResult(EditUserDetailSoftSkillsActivity.initIntent(context, UiCacheMemory.USER_ME, EditUserDetailSoftSkillsActivity.GROUP_CARRER), EditUserDetailSoftSkillsActivity.REQUEST_CODE)
        (activity as BasicActivity).animNewPopupView()
    }
    private fun onClickExperience() {
        startActivityForResult(EditUserDetailSoftSkillsActivity.initIntent(context, UiCacheMemory.USER_ME, EditUserDetailSoftSkillsActivity.GROUP_EXPERIENCE), EditUserDetailSoftSkillsActivity.REQUEST_CODE)
        (activity as BasicActivity).animNewPopupView()
    }
    private fun onClickHobbies() {
        startActivityForResult(EditUserHobbiesActivity.initIntent(context, UiCacheMemory.USER_ME), EditUserHobbiesActivity.REQUEST_CODE)
        (activity as BasicActivity).animNewPopupView()
    }
    private fun onClickHardSkill() {
        startActivityForResult(EditUserDetailHardskillsActivity.initIntent(context, UiCacheMemory.USER_ME), EditUserDetailHardskillsActivity.REQUEST_CODE)
        (activity as BasicActivity).animNewPopupView()
    }
    private fun onClickSoftSkill() {
        startActivityForResult(EditUserDetailSoftSkillsActivity.initIntent(context, UiCacheMemory.USER_ME, EditUserDetailSoftSkillsActivity.GROUP_SKILLS), EditUserDetailSoftSkillsActivity.REQUEST_CODE)
        (activity as BasicActivity).animNewPopupView()
    }
    private fun onClickPersonalInfo() {
        startActivityForResult(EditUserPersonalInfoActivity.initIntent(context, UiCacheMemory.USER_ME), EditUserPersonalInfoActivity.REQUEST_CODE)
        (activity as BasicActivity).animNewPopupView()
    }
    private fun onClickSocialNetwork() {
        startActivityForResult(EditUserSocialNetworkActivity.initIntent(context, UiCacheMemory.USER_ME), EditUserSocialNetworkActivity.REQUEST_CODE)
        (activity as BasicActivity).animNewPopupView()
    }

}
