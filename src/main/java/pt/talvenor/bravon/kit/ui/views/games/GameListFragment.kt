/*
 * Shows two lists for the signed-in user: a horizontal, paged row of journeys and a vertical list
 * of games grouped by type, both filled by a presenter through the GameListContract view
 * callbacks. onViewCreated binds the views, sets their first visibility from a connectivity check
 * and asks for the validation badge. initJourneyList and initList each build their adapter and
 * then ask the presenter to load data, and the add, set and update callbacks then change those
 * adapters. The options menu forwards search text to the presenter, and admins also get a
 * score-validation action with a count badge. Game taps open a screen chosen by game type, and
 * scoring a game asks for confirmation first.
 */
package pt.talvenor.bravon.kit.ui.views.games

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import pt.talvenor.bravon.core.kit.domain.entity.BadgeAPI
import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.GameType
import pt.talvenor.bravon.core.kit.domain.entity.Journey
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.domain.entity.JourneyGameGroupListItem
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.adapter.game.GamesGropedByTypeListAdapter
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.journey.JourneyListAdapter
import pt.talvenor.bravon.kit.ui.animantions.CircularPagerIndicatorDecoration
import pt.talvenor.bravon.kit.ui.animantions.PlusOneAnimation
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.dialog.DialogPopupConfirmationFragment
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views.academy.courseDetail.CourseDetailActivity
import pt.talvenor.bravon.kit.ui.views.games.game_candidate.candidate_list.CandidateListActivity
import pt.talvenor.bravon.kit.ui.views.games.game_crosselling.crosselling_detail.CrossellingGameDetailsActivity
import pt.talvenor.bravon.kit.ui.views.games.game_scoring.detail.ScoringGameDetailActivity
import pt.talvenor.bravon.kit.ui.views.games.validations.ValidationsListActivity
import pt.talvenor.bravon.kit.ui.views.journey.JourneyStepsListActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.detail.UserDetailActivity

/**
 * The fragment is itself the refresh, search-text, menu-expand and game-click listener, so it is
 * passed as "this" to the widgets and to the games adapter.
 */
class GameListFragment : BaseFragment<GameListContract.Presenter>(), GameListContract.View, SwipeRefreshLayout.OnRefreshListener, GamesGropedByTypeListAdapter.OnClickGameGroupedItemListener, SearchView.OnQueryTextListener, MenuItem.OnActionExpandListener {

    /**
     * Returning true lets the search action view expand.
     */
    override fun onMenuItemActionExpand(item: MenuItem?) : Boolean {
        return true
    }

    /**
     * Submitting does nothing because results are already requested on every text change.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return true
    }

    /**
     * Closing the search sends an empty query so the presenter can return the unfiltered list, and
     * returning true lets the collapse go ahead.
     */
    override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
        getPresenter()?.searchQuery("")
        return true
    }

    /**
     * A null text is sent as an empty query, the same as closing the search.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        getPresenter()?.searchQuery(newText ?: "")
        return true
    }
    /**
     * These views are bound in onViewCreated, and reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var noContent : View
    lateinit var contentList : ConstraintLayout
    lateinit var noInternetConnection : AppTextView
    lateinit var listJourneys : RecyclerView
    lateinit var listGames: RecyclerView
    lateinit var listGamesRefresh: SwipeRefreshLayout
    /**
     * Set only in initList. showNoContent, addToList, setList, updateListItem and setSearchResults
     * all read it, so initList must run before any of them or they throw.
     */
    private lateinit var mGamesGroupsAdapter : GamesGropedByTypeListAdapter

    /**
     * Null until initJourneyList runs, so journey callbacks before that do nothing through the
     * safe calls.
     */
    private var mJourneyListAdapter : JourneyListAdapter? = null
    /**
     * Found only in onPrepareOptionsMenu for admins. For other users both stay null and setBadge
     * changes nothing.
     */
    private var scoreValidationBadge : FrameLayout? = null
    private var scoreValidationBadgeNumber : TextView? = null
    /**
     * Stays -1 until initList or a later list callback stores the total sent with a page.
     */
    private var totalGames = -1

    companion object {
        val TAG : String = GameListFragment::class.java.name

        fun newInstance(): GameListFragment {
            val args = Bundle()
            val fragment = GameListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are never
        // called.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_games_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        noContent = view.findViewById(R.id.noContentLayout)
        contentList = view.findViewById(R.id.contentList)
        noInternetConnection = view.findViewById(R.id.noInternetConnection)

        listJourneys = view.findViewById(R.id.listJourneys)
        listGames = view.findViewById(R.id.listGames)
        listGamesRefresh = view.findViewById(R.id.listGamesRefresh)
        // Offline at creation shows the no-content view and hides the list. Online does the
        // reverse.
        noContent.visibility = if (Utils.isOnline(context)) View.GONE else View.VISIBLE
        contentList.visibility = if (Utils.isOnline(context)) View.VISIBLE else View.GONE


        listGamesRefresh.setOnRefreshListener(this)

        listGamesRefresh.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3)

        getPresenter()?.loadBadge()

        // The journey row is hidden when the presenter is missing or reports the journey service
        // as unavailable.
        listJourneys.visibility = if(getPresenter()?.isJourneyServiceAvailable()==true) View.VISIBLE else View.GONE

        super.onViewCreated(view, savedInstanceState)
    }


    /**
     * Admins get the score-validation menu and others the plain search menu. Both menus must
     * contain actionSearch with a SearchView, because the cast below throws if the item or its
     * action view is missing.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        if(getPresenter()?.isAdmin() == true) {
            inflater.inflate(R.menu.menu_score_validation, menu)
        }else {
            inflater.inflate(R.menu.menu_search, menu)
        }

        val itemSearch = menu.findItem(R.id.actionSearch)
        itemSearch?.setOnActionExpandListener(this)
        val searchView = itemSearch?.actionView as SearchView
        searchView.queryHint = getString(R.string.search_user_list)
        searchView.setOnQueryTextListener(this)
        // Not iconified means the query field opens already expanded, not as a search icon.
        searchView.setIconified(false)

    }


    /**
     * For admins, the badge views are looked up again each time the menu is prepared, and they
     * start hidden and blank until setBadge fills them. The click listener on the custom action
     * layout sends taps to onOptionsItemSelected, since the layout takes the clicks instead of the
     * menu item.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        if(getPresenter()?.isAdmin() == true) {
            val actionGameTypeFilter = menu.findItem(R.id.actionScoreValidation)
            val actionItem = menu.findItem(R.id.actionScoreValidation)
            val layout = actionItem?.actionView as FrameLayout
            scoreValidationBadge = layout.findViewById<View>(R.id.scoreValidationBadge) as FrameLayout
            scoreValidationBadgeNumber = layout.findViewById<View>(R.id.scoreValidationBadgeNumber) as TextView
            scoreValidationBadge?.visibility = View.GONE
            scoreValidationBadgeNumber?.text = ""
            layout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onOptionsItemSelected(actionGameTypeFilter)
                }
            })
        }

        super.onPrepareOptionsMenu(menu)
    }

    /**
     * The validation action opens the validations list, and every item still goes through super
     * for the return value.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.actionScoreValidation -> {
                ValidationsListActivity.startIntent(context)
                animNewPopupView()
            }

        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The no-content view shows only when both adapters report zero items. A journey adapter that
     * does not exist yet compares as not empty, so it keeps that view hidden. When online, the
     * games are cleared after this check. For example, 0 journeys and 5 games leaves no-content
     * hidden, then empties the games list. The offline message shows only when isOnline is false.
     */
    override fun showNoContent(isOnline : Boolean) {
        Log.e("GAMES", "mJourneyListAdapter?.itemCount: ${mJourneyListAdapter?.itemCount}")
        Log.e("GAMES", "mGamesGroupsAdapter?.itemCount: ${mGamesGroupsAdapter.itemCount}")
        noContent.visibility = if(mJourneyListAdapter?.itemCount == 0  && mGamesGroupsAdapter.itemCount==0) View.VISIBLE else View.GONE
        contentList.visibility = View.VISIBLE
        if(isOnline) {
            mGamesGroupsAdapter.update(ArrayList())
        }
        noInternetConnection.visibility = if(isOnline) View.GONE else View.VISIBLE
    }

    override fun showList() {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
    }

    /**
     * Must run once per view. A second call adds a second indicator decoration, and attaching a
     * new PagerSnapHelper to a RecyclerView that already has one throws IllegalStateException.
     * Only a non-empty list reveals the content, and an empty one leaves the current visibility as
     * it is.
     */
    override fun initJourneyList(list: ArrayList<Journey>) {
        if(list.size > 0) {
            noContent.visibility = View.GONE
            contentList.visibility = View.VISIBLE
        }
        Log.e("JOURNEY", "initJourneyList(): ${list.size}")
        mJourneyListAdapter = JourneyListAdapter(context = context,list = list, mOnActionListAdapterListener = object : OnListTypeAdapterListener<Journey> {
            override fun onItemClick(view: View, position: Int, item: Journey) {
                // A tap loads the full journey by id. The steps screen opens only if the fragment
                // is still added when the result arrives, and it is started for a result so
                // onActivityResult can reload the journeys afterwards.
                getPresenter()?.let { presenter ->
                    presenter.loadJourney(item._id, object : GameListContract.OnLoadJourneyListener {
                        override fun onJourneyLoaded(journey: Journey) {
                            if(isAdded) {
                                startActivityForResult(JourneyStepsListActivity.initIntent(context, journey), JourneyStepsListActivity.REQUEST_JOURNEY_STEPS)
                                animNewNavigationView()
                            }
                        }
                    })
                }

            }

            override fun onItemLongClick(view: View, position: Int, item: Journey) {
            }

            override fun onScroll(view: View, position: Int) {
            }

            override fun onScrollEnd(view: View, position: Int, last: Journey) {
            }
        })

        listJourneys.setHasFixedSize(true)
        listJourneys.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        listJourneys.adapter = mJourneyListAdapter

        // The snap helper makes the horizontal row scroll one journey at a time, and the
        // decoration draws active and inactive indicator dots under it.
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(listJourneys)
        listJourneys.addItemDecoration(CircularPagerIndicatorDecoration(ResourcesCompat.getColor(resources, R.color.indicator_app_active, null), ResourcesCompat.getColor(resources, R.color.indicator_app_inactive, null), resources.getDimension(R.dimen.circular_indicator_radius)))

        // Asks the presenter for the journeys once the adapter is in place, so replies through
        // addToJourneyList or setJourneyList have an adapter to fill.
        getPresenter()?.loadJourneyList(true)
    }

    /**
     * Appends to the current journeys. Like setJourneyList, only a non-empty list reveals the
     * content.
     */
    override fun addToJourneyList(list: ArrayList<Journey>) {
        Log.e("JOURNEY", "addToJourneyList(): ${list.size}")

        if(list.size > 0) {
            noContent.visibility = View.GONE
            contentList.visibility = View.VISIBLE
        }
        mJourneyListAdapter?.addItems(list)
    }

    /**
     * Replaces all current journeys with the given list.
     */
    override fun setJourneyList(list: ArrayList<Journey>) {
        Log.e("JOURNEY", "setJourneyList(): ${list.size}")
        if(list.size > 0) {
            noContent.visibility = View.GONE
            contentList.visibility = View.VISIBLE
        }
        mJourneyListAdapter?.update(list)
    }

    override fun updateJourneyListItem(journey: Journey) {
        mJourneyListAdapter?.setItem(journey)
    }

    /**
     * Replaces any earlier games adapter and records the total. It then requests games with 0, 30
     * and false, the same first two values that onRefresh passes to loadList.
     */
    override fun initList(list: ArrayList<JourneyGameGroupListItem>, total: Int) {
        mGamesGroupsAdapter = GamesGropedByTypeListAdapter(context, list, this)
        listGames.setHasFixedSize(true)
        listGames.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        listGames.adapter = mGamesGroupsAdapter
        totalGames = total
        getPresenter()?.loadGameList(0, 30, false)
    }

    /**
     * Appends a page of groups and always reveals the content, even when the page is empty.
     */
    override fun addToList(list: ArrayList<JourneyGameGroupListItem>, total: Int) {
        totalGames = total
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        mGamesGroupsAdapter.addItems(list)
    }

    /**
     * Replaces all groups with the given list and always reveals the content.
     */
    override fun setList(list: ArrayList<JourneyGameGroupListItem>, total: Int) {
        totalGames = total
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        mGamesGroupsAdapter.update(list)
    }

    override fun updateListItem(game: Game) {
        mGamesGroupsAdapter.updateGame(game)
    }

    /**
     * Chooses the screen from the game type key. Profiling uses the cached user, or asks the
     * presenter for it when none is cached. Candidates passes the cached user id, which may be
     * null. Crosselling passes a new User when none is cached. ELearning loads the first course,
     * using an empty id when the game has no courses. Any other key, or a null type, shows a
     * warning.
     */
    override fun onClickGame(game : Game, position: Int, view: View) {
        when(game.gameType?.type) {
            GameType.TYPE.Productivity.key ->  {
                ScoringGameDetailActivity.startIntent(activity, game)
                animNewNavigationView()
            }
            GameType.TYPE.Profiling.key ->  {
                if(UiCacheMemory.USER_ME == null) {
                    getPresenter()?.getUserMe()
                }else {
                    showUserProfile(UiCacheMemory.USER_ME!!)
                }
            }
            GameType.TYPE.Candidates.key ->  {
                CandidateListActivity.startIntent(context, game, UiCacheMemory.USER_ME?._id)
                animNewNavigationView()
            }
            GameType.TYPE.Crosselling.key ->  {
                CrossellingGameDetailsActivity.startIntent(activity, game, UiCacheMemory.USER_ME ?: User())
                animNewNavigationView()
            }
            GameType.TYPE.ELearning.key ->  {
                getPresenter()?.let {
                    // The course screen opens only if the fragment is still added when the course
                    // arrives.
                    it.loadCourse(game.courses?.firstOrNull()?._id ?: "", object : GameListContract.OnLoadCourseListener {
                            override fun onCourseLoaded(course: Course) {
                                if(isAdded) {
                                    CourseDetailActivity.startIntent(context, course, null)
                                    animNewNavigationView()
                                }
                            }
                    })
                }
            }
            else -> {
                showWarning(AppError.ERROR_GAME_TYPE_NOT_AVAILABLE_YET)
            }
        }
    }

    /**
     * The non-null assertion throws if the game has no id.
     */
    override fun onClickScore(game : Game, position: Int, view: View) {
        showScoreConfirmation(game._id!!, view)
    }

    override fun showUserProfile(user: User) {
        UserDetailActivity.startIntent(context, user)
        // The slide transition is applied right after the start call so it animates this
        // navigation.
        activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
    }

    /**
     * The query is ignored here, and the results replace everything in the games adapter.
     */
    override fun setSearchResults(query: String, list: ArrayList<JourneyGameGroupListItem>) {
        mGamesGroupsAdapter.update(list)
    }

    override fun setRefreshing(enabled: Boolean) {
        listGamesRefresh.isRefreshing = enabled
    }

    /**
     * Pull-to-refresh reloads the games and the journeys. The spinner is turned off only through
     * setRefreshing.
     */
    override fun onRefresh() {
        getPresenter()?.loadList(0, 30, true)
        getPresenter()?.loadJourneyList(true)
    }

    /**
     * Scoring happens only when the user confirms and the fragment is still added. targetView is
     * passed on to scoreGame unchanged.
     */
    override fun showScoreConfirmation(gameId: String, targetView: View) {
        DialogPopupConfirmationFragment.showInstance(childFragmentManager, getString(R.string.confirm), getString(R.string.score_message),
                getString(R.string.fake_score_warning),
                getString(R.string.submit), true, object : DialogPopupConfirmationFragment.OnDialogPopupConfirmationListener {
            override fun onConfirmationOption(status: Boolean) {
                if(isAdded) {
                    if (status) {
                        getPresenter()?.scoreGame(gameId, targetView)
                    }
                }
            }
        })
    }

    override fun showPlusOneAnimation(targetView: View)  {
        PlusOneAnimation.init(activity, targetView);
    }

    /**
     * Missing counts are treated as 0. For example, 3 validations and no task validations shows
     * "3", while a total of 0 hides the badge.
     */
    override fun setBadge(badgeAPI : BadgeAPI) {
        val number = (badgeAPI.validations ?: 0) + (badgeAPI.taskValidations ?: 0)
        if(number > 0) {
            scoreValidationBadge?.visibility = View.VISIBLE
            scoreValidationBadgeNumber?.text = number.toString()
        }else {
            scoreValidationBadge?.visibility = View.GONE
            scoreValidationBadgeNumber?.text = ""
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from the journey steps screen: reload the journeys
        if(requestCode == JourneyStepsListActivity.REQUEST_JOURNEY_STEPS) {
            getPresenter()?.loadJourneyList(true)
        }
    }
}
