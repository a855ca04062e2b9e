package pt.talvenor.bravon.kit.ui.views.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.View
import android.widget.PopupMenu

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.common.base.Preconditions

import pt.talvenor.bravon.core.kit.domain.entity.BadgeAPI
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.OrganizationServiceStatus
import pt.talvenor.bravon.core.kit.domain.entity.TopicMessage
import pt.talvenor.bravon.core.kit.domain.service.sockets.SocketService
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.BravonKit
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.domain.entity.WallFilters
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.adapter.topics.TopicMessageListAdapter
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity
import pt.talvenor.bravon.kit.ui.views._basic.FragmentMenuTab
import pt.talvenor.bravon.kit.ui.views.academy.AcademyFragment
import pt.talvenor.bravon.kit.ui.views.academy.AcademyPresenter
import pt.talvenor.bravon.kit.ui.views.games.GameListFragment
import pt.talvenor.bravon.kit.ui.views.games.GameListPresenter
import pt.talvenor.bravon.kit.ui.views.mediaPreview.WebPreviewActivity
import pt.talvenor.bravon.kit.ui.views.users.WhoIsWhoChatSuperviewFragment
import pt.talvenor.bravon.kit.ui.views.users.WhoIsWhoChatSuperviewPresenter
import pt.talvenor.bravon.kit.ui.views.users.profile.user_main_profile.UserMainProfileFragment
import pt.talvenor.bravon.kit.ui.views.users.profile.user_main_profile.UserMainProfilePresenter
import pt.talvenor.bravon.kit.ui.views.wall.WallFragment
import pt.talvenor.bravon.kit.ui.views.wall.WallPresenter

import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView
import pt.talvenor.bravon.kit.ui.views._basic.fragment
import pt.talvenor.bravon.kit.ui.views._basic.tag
import pt.talvenor.bravon.kit.ui.views._basic.title

/**
 * The Main Application Activity - The Menu Tabs
 */
class MainActivity : BasicActivity(), MainViewContract.View, TopicMessageListAdapter.OnClickTopicMessageListener {

    // Private Variables
    private lateinit var bottomNavigationView: BottomNavigationView
    private lateinit var topicMessagesList: RecyclerView
    private var mainBottomCenterItem: CardView? = null
    private var mPresenter: MainViewContract.Presenter? = null
    private lateinit var mAdapterTopics: TopicMessageListAdapter
    private lateinit var bigQuoteLayout: View
    private var badgeWall: Badge? = null
    private var badgeChat: Badge? = null
    private var badgeGames: Badge? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Init the View Layout
        setContentView(R.layout.activity_main)

        // Init View Mode
        initConfig()
        setModeDefault(MODE_CLEAN)
        setActionbarMode(MODE_CLEAN)

        // Elements for the View
        bottomNavigationView = findViewById(R.id.main_bottom_bar)
        mainBottomCenterItem = findViewById(R.id.mainBottomCenterItem)
        bigQuoteLayout = findViewById(R.id.bigQuoteLayout)
        topicMessagesList = findViewById(R.id.topicMessagesList)

        // Init the Presenter
        MainViewPresenter(
                this,
                Injection.provideGameManager(applicationContext),
                Injection.provideUserManager(applicationContext),
                Injection.provideBadgeManager(applicationContext),
                Injection.provideTopicMessageManager(applicationContext),

                Injection.provideServicesConnectorManager(applicationContext),

                Injection.provideSchedulerProvider()
        )

        // Init Sockets Service
        startService(Intent(this, SocketService::class.java))

        // SetUp the Bottom Bar Navigation View with the configured Items for the Screen
        // according to the Login
        setupBottomNavigationView()

        // Init the Array Adapter for the TopicMessages
        mAdapterTopics = TopicMessageListAdapter(applicationContext, ArrayList(), "", this)

        // Init the TopicMessages RecycleView
        topicMessagesList.setHasFixedSize(true)
        // Horizontal and not reversed, so topics run left to right in list order.
        topicMessagesList.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)
        topicMessagesList.adapter = mAdapterTopics

        // Stays hidden until showTopicMessages finds visible topic data.
        bigQuoteLayout.visibility = View.GONE
    }

    /*********************************************************************************************/

    private fun setupBottomNavigationView() {

        // Need to Clear the Menu from the BottomNavigationView to avoid the duplicated ones
        bottomNavigationView.menu.clear()
        // Built fresh on every rebuild. Each entry stores the item's slot in the bar (services skipped
        // below take no slot), plus the menu item id used for badge placement.
        val badgeMenuItems = MainViewContract.BadgeMenuItems()

        // Transform the configured services to Menu Items to display inside the Bottom Bar
        val items = ArrayList<Int>()
        for (i in BravonKit.menuItems.indices) {
            val tmp = BravonKit.menuItems[i]
            // Profile/Me must be always active and work always!
            if (tmp == OrganizationServiceStatus.SERVICES.ME || UiCacheMemory.checkServiceIsEnabled(tmp, true)) {
                when (tmp) {
                    OrganizationServiceStatus.SERVICES.INBOX -> {
                        bottomNavigationView.menu
                                .add(Menu.NONE, R.id.navigation_wall, Menu.NONE, getString(R.string.wall))
                                .setIcon(R.drawable.ic_wall)
                                .setOnMenuItemClickListener { menuItem ->
                                    mPresenter!!.onNavigationItemSelected(menuItem.itemId)
                                    // Returning false lets the normal menu handling go on, so the
                                    // bar still checks the tapped item after the presenter has
                                    // been told.
                                    false
                                }
                        items.add(R.id.navigation_wall)

                        // Wall Menu Badge
                        badgeMenuItems.wall = MainViewContract.BadgeMenuItem(items.size - 1, R.id.navigation_wall)
                    }
                    OrganizationServiceStatus.SERVICES.CONNECT -> {
                        bottomNavigationView.menu
                                .add(Menu.NONE, R.id.navigation_persons, Menu.NONE, getString(R.string.whoswho))
                                .setIcon(R.drawable.ic_menu_persons_selected)
                                .setOnMenuItemClickListener { menuItem ->
                                    mPresenter!!.onNavigationItemSelected(menuItem.itemId)
                                    false
                                }
                        items.add(R.id.navigation_persons)

                        // Chat Menu Badge
                        badgeMenuItems.chat = MainViewContract.BadgeMenuItem(items.size - 1, R.id.navigation_persons)
                    }
                    OrganizationServiceStatus.SERVICES.ME -> {
                        bottomNavigationView.menu
                                .add(Menu.NONE, R.id.navigation_profile, Menu.NONE, getString(R.string.me))
                                .setIcon(R.drawable.ic_menu_profile_me)
                                .setOnMenuItemClickListener { menuItem ->
                                    mPresenter!!.onNavigationItemSelected(menuItem.itemId)
                                    false
                                }
                        items.add(R.id.navigation_profile)
                    }
                    OrganizationServiceStatus.SERVICES.PERFORM -> {
                        bottomNavigationView.menu
                                .add(Menu.NONE, R.id.navigation_games, Menu.NONE, getString(R.string.performance))
                                .setIcon(R.drawable.ic_menu_perform)
                                .setOnMenuItemClickListener { menuItem ->
                                    mPresenter!!.onNavigationItemSelected(menuItem.itemId)
                                    false
                                }
                        items.add(R.id.navigation_games)

                        // Games Menu Badge
                        badgeMenuItems.games = MainViewContract.BadgeMenuItem(items.size - 1, R.id.navigation_games)
                    }
                    OrganizationServiceStatus.SERVICES.ACADEMY -> {
                        bottomNavigationView.menu
                                .add(Menu.NONE, R.id.navigation_academy, Menu.NONE, getString(R.string.academy))
                                .setIcon(R.drawable.ic_tab_academy)
                                .setOnMenuItemClickListener { menuItem ->
                                    mPresenter!!.onNavigationItemSelected(menuItem.itemId)
                                    false
                                }
                        items.add(R.id.navigation_academy)
                    }
                    else -> {
                    }
                }
            }
        }

        // ADD the Badges to the Presenter
        mPresenter?.setBadgeMenuItems(badgeMenuItems)

        // Count the Menu Items
        val count = items.size
        // The center slot is index count / 2, e.g. 5 tabs give index 2 and 3 tabs give index 1. It
        // only counts as a center when the profile tab sits exactly there.
        val hasCenter =
                count >= 3 && bottomNavigationView.menu.getItem(count / 2).itemId == R.id.navigation_profile

        // An odd count of at least 3 is required so that one slot is truly in the middle.
        // hasCenter already implies count >= 3.
        if (count > 1 && count % 2 == 1 && hasCenter && shouldShowCenterIcon()) {
            mainBottomCenterItem?.visibility = View.VISIBLE
            // The overlay card routes to the same action as the profile tab, so both paths open
            // the same fragment.
            mainBottomCenterItem?.setOnClickListener { mPresenter!!.onNavigationItemSelected(R.id.navigation_profile) }
            changeCenterIcon(bottomNavigationView)
        } else {
            mainBottomCenterItem?.visibility = View.GONE
        }

        // items[0] throws when no service produced a tab. The first configured tab is the one
        // opened at start and after each rebuild.
        mPresenter?.onViewInit(items[0])
    }

    //Function to add the Center Icon
    private fun changeCenterIcon(bottomNavigationView: BottomNavigationView) {

        // The cast assumes the bar's first child is its menu view. It sits outside the try, so a
        // mismatch is not caught here.
        val menuView = bottomNavigationView.getChildAt(0) as BottomNavigationMenuView

        try {
            // Same middle index as count / 2 in setupBottomNavigationView, as long as the menu
            // view has one child per tab.
            val center = menuView.childCount / 2

            for (childIndex in 0 until menuView.childCount) {
                if (childIndex == center) {
                    // Center Position
                    val params = mainBottomCenterItem?.layoutParams
                    params?.let {
                        it.width = Utils.getScreenWith(this, menuView.childCount)
                    }
                    // With a null parent, the layout params of the inflated root are not applied.
                    val iconView = layoutInflater.inflate(R.layout.menu_profile_me_view, null)
                    // Removing and re-adding at the same index keeps childCount unchanged, so the
                    // loop bounds stay valid.
                    menuView.removeViewAt(childIndex)
                    menuView.addView(iconView, childIndex)
                }
            }
        } catch (e: Throwable) {
            // Any failure leaves the default center item in place and is only logged.
            Log.e("BNVHelper", "Unable to get shift mode field", e)
        }

    }

    /*********************************************************************************************/

    override fun onDestroy() {
        mPresenter?.onViewDestroyed()
        super.onDestroy()
    }

    /*********************************************************************************************/

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // onNewIntent rebuilds the whole bar, which is why the menu is cleared first. onViewInit
        // then runs again with the first tab id.
        // The badge views are bound to the old item views, so they are created again on the next update.
        badgeWall = null
        badgeChat = null
        badgeGames = null
        setupBottomNavigationView()
    }

    /**
     * Returns the application context, not the activity. The badge views are created with it.
     */
    override fun getContext(): Context = applicationContext

    override fun setPresenter(presenter: MainViewContract.Presenter) {
        // A null presenter throws at once instead of leaving mPresenter unset.
        this.mPresenter = Preconditions.checkNotNull(presenter)
    }

    override fun onResume() {
        super.onResume()
        // Badges are requested again every time the activity returns to the foreground.
        getBadges()
    }

    /*********************************************************************************************/

    // MainViewContract.View

    // Set Badges
    private fun getBadges() {
        mPresenter?.setBadges()
    }

    override fun setLoader(active: Boolean) {
    }

    /**
     * Every selection builds a new fragment and presenter through getFragmentTabN. Nothing is
     * reused between selections.
     */
    override fun setNavigationBarFragment(actionId: Int) {

        if (actionId == R.id.navigation_wall) {

            // WALL FRAGMENT
            val fragmentMenuTab = getFragmentTab1(actionId)
            replaceFragment(fragmentMenuTab.fragment, fragmentMenuTab.tag, fragmentMenuTab.title, MODE_CLEAN)

        } else if (actionId == R.id.navigation_persons) {

            // PERSONS FRAGMENT
            val fragmentMenuTab = getFragmentTab2(actionId)
            replaceFragment(fragmentMenuTab.fragment, fragmentMenuTab.tag, fragmentMenuTab.title, MODE_CLEAN)

        } else if (actionId == R.id.navigation_profile) {

            // PROFILE FRAGMENT
            setNavigationBarIcon(R.id.navigation_profile)
            val fragmentMenuTab = getFragmentTab3(actionId)
            replaceFragment(fragmentMenuTab.fragment, fragmentMenuTab.tag, fragmentMenuTab.title, MODE_CLEAN)

        } else if (actionId == R.id.navigation_games) {

            // GAMES FRAGMENT
            val fragmentMenuTab = getFragmentTab4(actionId)
            replaceFragment(fragmentMenuTab.fragment, fragmentMenuTab.tag, fragmentMenuTab.title, MODE_CLEAN)

        } else if (actionId == R.id.navigation_academy) {

            // ACADEMY FRAGMENT
            val fragmentMenuTab = getFragmentTab5(actionId)
            replaceFragment(fragmentMenuTab.fragment, fragmentMenuTab.tag, fragmentMenuTab.title, MODE_CLEAN)

        }

    }

    fun setBadgeMenuItems(badgeItems: MainViewContract.BadgeMenuItems) {
        mPresenter?.setBadgeMenuItems(badgeItems)
    }

    fun setTopicItems(tItems: MainViewContract.TopicItems) {
        mPresenter?.setTopicItems(tItems)
    }

    override fun showError(error: AppError) {

    }

    override fun showWarning(error: AppError) {

    }

    override fun getFragmentTab1(actionId: Int): FragmentMenuTab {
        // WALL FRAGMENT
        val fragment = WallFragment.newInstance()
        WallPresenter(
                fragment,
                WallFilters.ALL,
                false,
                true,
                true,
                true,
                true,

                Injection.provideWallEventManager(applicationContext),
                Injection.provideAuthTokenManager(applicationContext),
                Injection.provideBadgeManager(applicationContext),

                Injection.provideGameManager(applicationContext),
                Injection.provideChatGroupManager(applicationContext),
                Injection.provideSurveyManager(applicationContext),

                Injection.provideSchedulerProvider()
        )
        return FragmentMenuTab(fragment, WallFragment.TAG, getString(R.string.wall))
    }

    override fun getFragmentTab2(actionId: Int): FragmentMenuTab {
        // WHO IS WHO CHAT
        val fragment = WhoIsWhoChatSuperviewFragment.newInstance()
        WhoIsWhoChatSuperviewPresenter(
                fragment,
                Injection.provideSchedulerProvider()
        )
        return FragmentMenuTab(fragment, WhoIsWhoChatSuperviewFragment.TAG, getString(R.string.whoswho))
    }

    override fun getFragmentTab3(actionId: Int): FragmentMenuTab {
        // PROFILE FRAGMENT
        val user = mPresenter?.getUser()
        val fragment = UserMainProfileFragment.newInstance(user)
        UserMainProfilePresenter(
                fragment,
                user,
                Injection.provideAuthTokenManager(applicationContext),
                Injection.provideUserManager(applicationContext),
                Injection.provideUserDeviceManager(applicationContext),
                Injection.providePreferences(applicationContext),
                Injection.provideSchedulerProvider()
        )
        return FragmentMenuTab(fragment, UserMainProfileFragment.TAG, getString(R.string.profile))
    }

    override fun getFragmentTab4(actionId: Int): FragmentMenuTab {
        // GAMES FRAGMENT
        val fragment = GameListFragment.newInstance()
        GameListPresenter(
                fragment,

                Injection.provideGameManager(applicationContext),
                Injection.provideGameScoreManager(applicationContext),
                Injection.provideUserManager(applicationContext),
                Injection.provideAuthTokenManager(applicationContext),
                Injection.provideBadgeManager(applicationContext),

                Injection.provideJourneyManager(applicationContext),
                Injection.provideAcademyManager(applicationContext),

                Injection.provideSchedulerProvider()
        )
        return FragmentMenuTab(fragment, GameListFragment.TAG, getString(R.string.games))
    }

    override fun getFragmentTab5(actionId: Int): FragmentMenuTab {
        // ACADEMY FRAGMENT
        val fragment = AcademyFragment.newInstance()
        AcademyPresenter(
                fragment,
                Injection.provideAcademyManager(applicationContext),
                Injection.provideSchedulerProvider()
        )
        return FragmentMenuTab(fragment, AcademyFragment.TAG, getString(R.string.academy))
    }

    override fun setNavigationBarIcon(actionId: Int) {
        val menu = bottomNavigationView.menu
        val menuSize = menu.size()
        for (i in 0 until menuSize) {
            val menuItem = menu.getItem(i)
            // Only the matching item is checked. When no item has this id, nothing changes.
            if (menuItem.itemId == actionId) menuItem.isChecked = true
        }
    }

    override fun showTopicMessages(actionId: Int?) {

        var topics: ArrayList<TopicMessage>?
        val topicData = mPresenter?.getTopicItems()?.getTopicData(actionId)
        // With no topic items for this action, the chapter falls back to an empty string.
        val chapter = mPresenter?.getTopicItems()?.getTopicChapter(actionId) ?: ""

        // visible is compared with true, so a null flag hides the quote area.
        if (topicData != null && topicData.visible == true) {

            // Make the View Visible
            bigQuoteLayout.visibility = View.VISIBLE

            // Update and Display the Topics
            topics = topicData.topics
            // The third argument is true only when isUseful is null.
            mAdapterTopics.update(topics ?: ArrayList(), chapter, topicData.isUseful == null)
        } else {

            // Make the View GONE
            bigQuoteLayout.visibility = View.GONE

            // Update and Display the Topics
            topics = ArrayList()
            mAdapterTopics.update(topics, "", false)
        }
    }

    override fun showGame(game: Game?) {
    }

    override fun setBadges(selected: Int, badgeAPI: BadgeAPI) {

        // Get Bottom Bar Menu View
        val menu = bottomNavigationView.getChildAt(0) as BottomNavigationMenuView
        val badgeMenuItems = mPresenter?.getBadgeMenuItems()

        // Check the Number of Wall's Updates
        if (badgeMenuItems?.wall != null && (badgeAPI.wall ?: 0) > 0) {
            // Each badge view is created and bound once, on the first non-zero count. Later
            // updates only change the number.
            if (badgeWall == null) {
                // A center item badge binds to the first child of the overlay card instead of a
                // menu slot.
                badgeWall = if (badgeMenuItems?.wall?.isCenter == true) {
                    QBadgeView(getContext()).bindTarget(mainBottomCenterItem?.getChildAt(0))
                } else {
                    // idx falls back to slot 0 when missing.
                    QBadgeView(getContext()).bindTarget(menu.getChildAt(badgeMenuItems?.wall?.idx ?: 0))
                }
                badgeWall?.setBadgeBackgroundColor(R.color.colorPrimary)
                badgeWall?.setBadgeBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_badge))
                badgeWall?.setBadgeTextSize(10f, true)
                // The !! cannot fail here because the count was checked to be greater than 0
                // above.
                badgeWall?.setBadgeNumber(badgeAPI.wall!!)
            } else badgeWall?.setBadgeNumber(badgeAPI.wall!!)
            // The offset is reset on every update, whether the badge was just created or reused.
            badgeWall?.setGravityOffset(0f, 0f, false)
        } else badgeWall?.hide(true)

        // Check the Number of Chat's Updates
        if (badgeMenuItems?.chat != null && (badgeAPI.chat ?: 0) > 0) {
            if (badgeChat == null) {
                badgeChat = if (badgeMenuItems?.chat?.isCenter == true) {
                    QBadgeView(getContext()).bindTarget(mainBottomCenterItem?.getChildAt(0))
                } else {
                    QBadgeView(getContext()).bindTarget(menu.getChildAt(badgeMenuItems?.chat?.idx ?: 0))
                }
                badgeChat?.setBadgeBackgroundColor(R.color.colorPrimary)
                badgeChat?.setBadgeBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_badge))
                badgeChat?.setBadgeTextSize(10f, true)
                badgeChat?.setBadgeNumber(badgeAPI.chat!!)
            } else badgeChat?.setBadgeNumber(badgeAPI.chat!!)
            badgeChat?.setGravityOffset(0f, 0f, false)
        } else badgeChat?.hide(true)

        // Check the Number of Games' Updates
        if (badgeMenuItems?.games != null && (badgeAPI.games ?: 0) > 0) {
            if (badgeGames == null) {
                badgeGames = if (badgeMenuItems?.games?.isCenter == true) {
                    QBadgeView(getContext()).bindTarget(mainBottomCenterItem?.getChildAt(0))
                } else {
                    QBadgeView(getContext()).bindTarget(menu.getChildAt(badgeMenuItems?.games?.idx ?: 0))
                }
                badgeGames?.setBadgeBackgroundColor(R.color.colorPrimary)
                badgeGames?.setBadgeBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_badge))
                badgeGames?.setBadgeTextSize(10f, true)
                badgeGames?.setBadgeNumber(badgeAPI.games!!)
            } else badgeGames?.setBadgeNumber(badgeAPI.games!!)
            badgeGames?.setGravityOffset(0f, 0f, false)
        } else badgeGames?.hide(true)

    }

    /*********************************************************************************************/

    override fun shouldShowCenterIcon(): Boolean = true

    override fun isOnline(): Boolean = Utils.isOnline(applicationContext)

    override fun onClickBanner(v: View?, position: Int, link: String?, chapter: String) {
        startActivity(WebPreviewActivity.initIntent(applicationContext, link))
        // The animation starts after the preview activity is launched.
        animNewNavigationView()
    }

    override fun onClickUsefulButton(v: View?, position: Int, item: TopicMessage, chapter: String) {

        // The popup is anchored to the tapped view, which may be null.
        val popupMenu = PopupMenu(this, v)
        popupMenu.inflate(R.menu.popup_menu_topic_messages)
        popupMenu.setOnMenuItemClickListener { menuItem ->
            val id: Int = menuItem.itemId
            if (id == R.id.actionMoreLikeThis) {
                mPresenter?.setTopicMessageUseful(item, true, chapter)
            } else if (id == R.id.actionFewerLikeThis) {
                mPresenter?.setTopicMessageUseful(item, false, chapter)
            }
            false // True for consuming the Event
        }
        popupMenu.show()

    }

    override fun topicMessageStatusUpdated(topic: TopicMessage, isUseful: Boolean, chapter: String) {
    }

}
