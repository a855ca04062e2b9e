/*
 * Opens the scoring game "Calls made" from the games tab and checks its detail screen against the
 * j13 seed and the served API. openGame walks from the list text up to the row and follows the
 * activity it starts. The first test then pages through the detail's ViewPager, likes a timeline
 * entry and opens the info screen through the toolbar menu. The second confirms a pending score in
 * a dialog. It then polls the server until the score list reports it, using the base URL kept in
 * setUp.
 */
package pt.talvenor.bravon.jobs

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonParser
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import pt.talvenor.bravon.example.ExampleHost
import pt.talvenor.bravon.example.HostedKit
import pt.talvenor.bravon.example.HostedKit.texts
import pt.talvenor.bravon.example.HostedKit.views
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.games.game_scoring.detail.ScoringGameDetailActivity
import pt.talvenor.bravon.kit.ui.views.games.game_scoring.detail.info.ScoringGameDetailInfoActivity

/** J13: a scoring game opened from the game list: its numbers, leaderboard, timeline, stats, info and a score. */
@RunWith(RobolectricTestRunner::class)
class J13ScoringGameTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var api: String

    @Before
    fun setUp() {
        // The base URL is kept so tests can read the server's state directly over HTTP.
        api = HostedKit.start("src/test/resources/seeds/j13.json").url()
        HostedKit.logIn()
    }

    @Test
    fun detailShowsLeaderboardTimelineStatsAndInfo() {
        val detail = openGame()
        // The texts checked are the game's numbers and leaderboard entries on the first page.
        assertTrue(HostedKit.await { texts(detail).containsAll(listOf("Calls made", "12", "calls", "40%", "rui", "ana", "20")) })

        val pager = detail.findViewById<ViewPager>(R.id.gameDetailPager)
        // The second page holds the timeline; the test expects "Double points this week" there.
        pager.currentItem = 1
        assertTrue(HostedKit.await { texts(detail).contains("Double points this week") })
        // Reads the text of every shown TextView with the given id, so the check below can demand
        // exactly one visible match.
        fun shown(id: Int) = views(detail.window.decorView).filter { it.id == id && it.isShown }.map { (it as TextView).text.toString() }
        views(detail.window.decorView).first { it.id == R.id.buttonLike && it.isShown }.performClick()
        // Liking must turn the count into exactly one shown "1" and the button into exactly one
        // shown "Liked".
        assertTrue(HostedKit.await { shown(R.id.numberLikes) == listOf("1") && shown(R.id.buttonLike) == listOf("Liked") })
        // The third page holds the stats.
        pager.currentItem = 2
        assertTrue(HostedKit.await { texts(detail).containsAll(listOf("Total calls 12", "7 calls")) })

        // tapMenu waits for the info item to be enabled before invoking it.
        tapMenu(detail, R.id.actionInfo)
        val info = HostedKit.follow(detail)!!
        assertTrue(info is ScoringGameDetailInfoActivity)
        assertTrue(HostedKit.await { texts(info).containsAll(listOf("Make more calls than anyone.", "A day off")) })
    }

    @Test
    fun scoreConfirmedReachesTheServer() {
        val detail = openGame()
        val score = detail.findViewById<TextView>(R.id.scoreButton)
        assertTrue(HostedKit.await { score.isShown })
        // The label carries the number of scores awaiting validation, 1 in this seed.
        assertEquals("Validate scores (1)", score.text.toString())
        score.performClick()
        assertTrue(HostedKit.await { dialogView(R.id.okButton) != null })
        dialogView(R.id.okButton)!!.performClick()
        // Each poll re-reads the score list with a blocking GET, so the wait passes only once the
        // server has stored the score and its total is 1.
        assertTrue(HostedKit.await {
            JsonParser.parseString(URL("$api/game/g1/score/list").readText()).asJsonObject["total"].asInt == 1
        })
    }

    private fun openGame(): Activity {
        val main = HostedKit.follow(HostedKit.open(ExampleHost.launcherIntent(app)))!!
        main.findViewById<View>(R.id.navigation_games).performClick()
        assertTrue(HostedKit.await { texts(main).contains("Calls made") })
        var row = views(main.window.decorView).first { it is TextView && it.text.toString() == "Calls made" }
        // Climbs from the matching TextView to the direct child of gameList, the list's row, so
        // the click lands on the row. If no ancestor's parent has that id, the cast fails at the
        // top of the window.
        while ((row.parent as View).id != R.id.gameList) row = row.parent as View
        row.performClick()
        val detail = HostedKit.follow(main)!!
        assertTrue(detail is ScoringGameDetailActivity)
        return detail
    }

    private fun tapMenu(activity: Activity, id: Int) {
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        // Menu items may exist but stay disabled until the screen loads, so the test waits for the
        // enabled item. Flags 0 asks for no special handling.
        assertTrue(HostedKit.await { toolbar.menu.findItem(id)?.isEnabled == true })
        toolbar.menu.performIdentifierAction(id, 0)
    }

    /**
     * Searches every dialog Robolectric has recorded as shown, keeps those still showing, and
     * returns the first view with the id, or null.
     */
    private fun dialogView(id: Int): View? =
        ShadowDialog.getShownDialogs().filter(Dialog::isShowing).mapNotNull { it.findViewById<View>(id) }.firstOrNull()
}
