/*
 * Calls each BravonKitUI entry point a host app uses and collects the names of those that fail.
 * Intents go through opened() and fragments through shown(), and works() wraps every check so one
 * throw does not stop the rest. The single assertion then lists every broken call. After the
 * screens have run, the test checks that the UI cache holds the current user and zero totals, and
 * that clearCache empties them.
 */
package pt.talvenor.bravon.jobs

import android.content.Intent
import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pt.talvenor.bravon.core.kit.domain.entity.Candidate
import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.example.HostedKit
import pt.talvenor.bravon.kit.BravonKitUI
import pt.talvenor.bravon.kit.domain.entity.WallFilters
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity
import pt.talvenor.bravon.kit.ui.views.users.WhoIsWhoChatSuperviewFragment
import pt.talvenor.bravon.kit.ui.views.users.profile.poster.UserProfilePosterFragment
import pt.talvenor.bravon.kit.ui.views.users.profile.user_main_profile.UserMainProfileFragment
import pt.talvenor.bravon.kit.ui.views.wall.WallFragment
import pt.talvenor.bravon.kit.ui.views.wall.add_event.AddEventFragment

/**
 * J34: every BravonKitUI call a host app makes: each intent opens its screen, each fragment shows
 * in the host's activity, and clearCache empties the kit's UI cache.
 */
@RunWith(RobolectricTestRunner::class)
class J34HostCallsTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun everyCallGivesAWorkingScreen() {
        HostedKit.start()
        HostedKit.logIn()
        // This user is built locally rather than loaded from the server, and is passed to each
        // profile call.
        val me = User("u1").apply { username = "ana"; firstName = "Ana"; lastName = "Silva" }
        val game = Game("g1").apply { name = "Spring sales" }
        // Each entry is a lambda, so the BravonKitUI call itself runs inside works(). A throw
        // while creating the Intent then counts as a failure under that name instead of aborting
        // the test.
        val intents = mapOf<String, () -> Intent>(
            "startChatGroupManageActivity" to { BravonKitUI.startChatGroupManageActivity(app) },
            "startLessonModuleListActivity" to { BravonKitUI.startLessonModuleListActivity(app, Course("c1").apply { name = "Selling" }, game) },
            "startCandidateDetailActivity" to { BravonKitUI.startCandidateDetailActivity(app, Candidate(), game) },
            "startAddEventActivity" to { BravonKitUI.startAddEventActivity(app) },
            "startAddEventGameActivity" to { BravonKitUI.startAddEventGameActivity(app) },
            "startAddEventWallActivity" to { BravonKitUI.startAddEventWallActivity(app) },
            "startSurveyCreateActivity" to { BravonKitUI.startSurveyCreateActivity(app) },
            "startSurveyEventCreateActivity" to { BravonKitUI.startSurveyEventCreateActivity(app) })
        // The setter entries pass in a fragment built by its own newInstance. The three
        // AddEventFragment entries differ only in the number 0, 1 or 2 given to it.
        val fragments = mapOf<String, () -> Fragment>(
            "instantiateAuthWelcomeView" to { BravonKitUI.instantiateAuthWelcomeView(app) },
            "instantiateLoginView" to { BravonKitUI.instantiateLoginView(app, didOpenFromWelcome = false) },
            "instantiateSignUpView" to { BravonKitUI.instantiateSignUpView(app) },
            "instantiateWallView" to { BravonKitUI.instantiateWallView(app) },
            "instantiateWallView(custom)" to { BravonKitUI.instantiateWallView(app, WallFilters.ALL, false, false, false, false, false) },
            "instantiateWallTabsGroupView" to { BravonKitUI.instantiateWallTabsGroupView(app) },
            "instantiateWhoIsWhoView" to { BravonKitUI.instantiateWhoIsWhoView() },
            "instantiateGameListView" to { BravonKitUI.instantiateGameListView(app) },
            "instantiateProfileView" to { BravonKitUI.instantiateProfileView(app, null) },
            "instantiateWalletView" to { BravonKitUI.instantiateWalletView(app) },
            "instantiateUserProfileView" to { BravonKitUI.instantiateUserProfileView(app, me) },
            "instantiateUserMetricsView" to { BravonKitUI.instantiateUserMetricsView(app, me) },
            "instantiateUserProfilePosterView" to { BravonKitUI.instantiateUserProfilePosterView(app) },
            "instantiateUserListView" to { BravonKitUI.instantiateUserListView(app) },
            "instantiateUserGroupsList" to { BravonKitUI.instantiateUserGroupsList(app) },
            "setAddEventView(context)" to { BravonKitUI.setAddEventView(app) },
            "setAddEventGameView(context)" to { BravonKitUI.setAddEventGameView(app) },
            "setAddEventWallView(context)" to { BravonKitUI.setAddEventWallView(app) },
            "setWallView" to { BravonKitUI.setWallView(WallFragment.newInstance(), app) },
            "setWhoIsWhoView" to { BravonKitUI.setWhoIsWhoView(WhoIsWhoChatSuperviewFragment.newInstance()) },
            "setProfileView" to { BravonKitUI.setProfileView(UserMainProfileFragment.newInstance(me), app, me) },
            "setUserProfilePosterView" to { BravonKitUI.setUserProfilePosterView(UserProfilePosterFragment.newInstance(), app) },
            "setAddEventView" to { BravonKitUI.setAddEventView(AddEventFragment.newInstance(0), app) },
            "setAddEventGameView" to { BravonKitUI.setAddEventGameView(AddEventFragment.newInstance(1), app) },
            "setAddEventWallView" to { BravonKitUI.setAddEventWallView(AddEventFragment.newInstance(2), app) })

        // filterNot keeps the entries whose check failed, and their names from both maps join into
        // one set. Keys must stay distinct: mapOf keeps only the last call for a repeated key, so
        // the other call would go untested.
        val broken = intents.filterNot { (name, call) -> works(name) { opened(call()) } }.keys +
            fragments.filterNot { (name, call) -> works(name) { shown(call()) } }.keys
        // Comparing with an empty list makes the failure message print every broken name at once.
        assertEquals(emptyList<String>(), broken.toList())

        // The screens above filled the cache: the user, and the wall, game types and chat groups loaded.
        assertEquals(listOf(0, 0, 0), listOf(UiCacheMemory.LIST_WALL_TOTAL, UiCacheMemory.LIST_GAME_TYPES_TOTAL, UiCacheMemory.LIST_CHAT_GROUPS_TOTAL))
        // USER_ME must be set by this point, so the null after clearCache shows that it was
        // cleared.
        assertNotNull(UiCacheMemory.USER_ME)
        BravonKitUI.clearCache()
        assertNull(UiCacheMemory.USER_ME)
        // After clearCache the three totals read -1, where the screens above left 0.
        assertEquals(listOf(-1, -1, -1), listOf(UiCacheMemory.LIST_WALL_TOTAL, UiCacheMemory.LIST_GAME_TYPES_TOTAL, UiCacheMemory.LIST_CHAT_GROUPS_TOTAL))
    }

    /**
     * Launches the intent, lets it run for 300 ms, and passes when the activity is still open with
     * some fragment's view on screen. An activity that is not a BasicActivity throws on the cast,
     * which works() counts as a failure.
     */
    private fun opened(intent: Intent): Boolean {
        val screen = HostedKit.open(intent)
        HostedKit.settle(300)
        return !screen.isFinishing && (screen as BasicActivity).supportFragmentManager.fragments.any { it.view?.isShown == true }
    }

    /** The fragment shown in an activity of the host's, as a host app shows it. */
    private fun shown(fragment: Fragment): Boolean {
        // Each fragment gets a fresh BasicActivity, brought through create, start and resume by
        // setup, so no two fragments share a host.
        val host = Robolectric.buildActivity(BasicActivity::class.java).setup().get()
        host.replaceFragment(fragment, "kit", "Host", 0)
        HostedKit.settle(300)
        // Passes only when the fragment has reached resumed and its view is on screen after the
        // settle.
        return fragment.isResumed && fragment.view?.isShown == true
    }

    /**
     * Catches any Throwable, assertion errors included. It prints the name and error to standard
     * error and answers false, so the loop goes on.
     */
    private fun works(name: String, check: () -> Boolean): Boolean =
        try {
            check()
        } catch (e: Throwable) {
            System.err.println("$name: $e")
            false
        }
}
