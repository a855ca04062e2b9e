/*
 * Checks the games tab of the launched host app under Robolectric against the j12 seed. Each test
 * starts the kit from that seed and logs in. It then reaches the main screen through
 * openPerformance, which follows the activity the launcher starts and taps the games navigation
 * item. One test checks that games are grouped by type and that the toolbar search filters them.
 * The other checks the admin's validations badge and the screen it opens.
 */
package pt.talvenor.bravon.jobs

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pt.talvenor.bravon.example.ExampleHost
import pt.talvenor.bravon.example.HostedKit
import pt.talvenor.bravon.example.HostedKit.texts
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.games.validations.ValidationsListActivity

/** J12: games: the Performance tab lists games grouped by their type, the search filters them, the admin's validations badge. */
@RunWith(RobolectricTestRunner::class)
class J12GamesTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        HostedKit.start("src/test/resources/seeds/j12.json")
    }

    @Test
    fun performanceTabListsGamesByTypeAndSearchFiltersThem() {
        HostedKit.logIn()
        val main = openPerformance()
        // The games arrive after the tab opens, so the test waits until every expected name is on
        // screen before reading anything.
        assertTrue(HostedKit.await { texts(main).containsAll(listOf("Scoring", "Calls made", "Cross selling", "Partner leads")) })
        assertFalse(texts(main).contains("Profile"))
        val shown = texts(main)
        // Relies on texts returning strings in view-tree order, so a smaller index means the
        // Scoring group sits above the Cross selling group.
        assertTrue(shown.indexOf("Scoring") < shown.indexOf("Cross selling"))

        val search = main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.actionSearch).actionView as SearchView
        // The false argument sets the query without submitting it, so the list must filter as the
        // text changes.
        search.setQuery("cross", false)
        assertTrue(HostedKit.await { !texts(main).contains("Calls made") })
        // Partner leads stays although its own name lacks "cross", so a match on its group keeps
        // the game shown.
        assertTrue(texts(main).contains("Partner leads"))
    }

    @Test
    fun adminSeesValidationsBadgeAndOpensValidations() {
        // Logs in with the admin's credentials instead of the default account used by the other
        // test.
        HostedKit.logIn("rui@example.com", "secret2")
        val main = openPerformance()
        val badge = main.findViewById<Toolbar>(R.id.toolbar)
        // The badge may not exist until the toolbar is filled in, hence the safe call. The wait
        // passes only once the badge is found and visible.
        assertTrue(HostedKit.await { badge.findViewById<View>(R.id.scoreValidationBadge)?.isShown == true })
        // The badge number must read exactly 3 for this seed.
        assertEquals("3", badge.findViewById<TextView>(R.id.scoreValidationBadgeNumber).text.toString())

        (badge.findViewById<View>(R.id.scoreValidationBadge).parent as View).performClick()
        // follow returns whatever activity main started after the click on the badge's parent
        // view.
        assertTrue(HostedKit.follow(main) is ValidationsListActivity)
    }

    private fun openPerformance(): Activity {
        // The !! fails the test at once if opening the launcher starts no further activity.
        val main = HostedKit.follow(HostedKit.open(ExampleHost.launcherIntent(app)))!!
        main.findViewById<View>(R.id.navigation_games).performClick()
        return main
    }
}
