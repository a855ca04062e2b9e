/*
 * Checks the candidates game, reached through "Referrals" on the games tab, against the j15 seed
 * and the served API. openCandidates opens the list and checks it shows the user's own referral
 * and the add slot, but not another user's candidate. openCandidate starts a candidate's detail,
 * which the list launches for a result. The first test edits a phone number, saves it, confirms it
 * on the server and returns the result to the list. The second builds a candidate in the test and
 * opens it through BravonKitUI, as a host would, expecting no save action.
 */
package pt.talvenor.bravon.jobs

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.gson.JsonParser
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pt.talvenor.bravon.core.kit.domain.entity.Candidate
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.example.ExampleHost
import pt.talvenor.bravon.example.HostedKit
import pt.talvenor.bravon.example.HostedKit.texts
import pt.talvenor.bravon.example.HostedKit.views
import pt.talvenor.bravon.kit.BravonKitUI
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.games.game_candidate.candidate_detail.CandidateDetailActivity
import pt.talvenor.bravon.kit.ui.views.games.game_candidate.candidate_list.CandidateListActivity

/** J15: the candidates game from the game list: my referrals and free slots, a candidate edited and saved; another's candidate opened by the host is read only. */
@RunWith(RobolectricTestRunner::class)
class J15CandidatesTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var api: String

    @Before
    fun setUp() {
        api = HostedKit.start("src/test/resources/seeds/j15.json").url()
        HostedKit.logIn()
    }

    @Test
    fun myCandidateOpensEditedAndSaved() {
        val list = openCandidates()
        val detail = openCandidate(list, "Joana Reis")
        val phone = detail.findViewById<EditText>(R.id.phone)
        // The phone field fills in after the candidate loads, so the test waits for it before
        // reading any field.
        assertTrue(HostedKit.await { phone.text.toString() == "910000000" })
        assertEquals("Joana", detail.findViewById<EditText>(R.id.first_name).text.toString())
        phone.setText("930000000")

        // Taken before saving; openCandidate only peeked at this record, so it is still there.
        val started = shadowOf(list).nextStartedActivityForResult
        detail.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.actionSave, 0)
        assertTrue(HostedKit.await { detail.isFinishing })
        // A successful save must finish the detail with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
        // Reads the stored candidate back from the server to confirm the new phone reached it, not
        // just the screen.
        val stored = JsonParser.parseString(URL("$api/candidate/c1").readText()).asJsonObject["data"].asJsonObject
        assertEquals("930000000", stored["phone"].asString)
        // Hands the result to the list as the system would, after which the list must still show
        // the candidate.
        shadowOf(list).receiveResult(started.intent, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        assertTrue(HostedKit.await { texts(list).contains("Joana Reis") })
    }

    @Test
    fun candidateReferredBySomeoneElseOpensReadOnlyFromTheHost() {
        // The candidate is built in the test with referencedBy "u2", so it is not the logged-in
        // user's referral. It has no phone set.
        val pedro = Candidate().apply { _id = "c2"; game = "g4"; referencedBy = "u2"; firstName = "Pedro"; lastName = "Lima" }
        val detail = HostedKit.open(BravonKitUI.startCandidateDetailActivity(app, pedro, Game().apply { _id = "g4" }))
        assertTrue(HostedKit.await { detail.findViewById<EditText>(R.id.first_name).text.toString() == "Pedro" })
        // Gives the screen time to build its menu, so a missing save item is not just a menu that
        // is not built yet.
        HostedKit.settle(300)
        assertNull(detail.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.actionSave))
        // With no phone on the candidate, the field shows the kit's unknown string.
        assertEquals(app.getString(R.string.unknown), detail.findViewById<EditText>(R.id.phone).text.toString())
    }

    private fun openCandidates(): Activity {
        val main = HostedKit.follow(HostedKit.open(ExampleHost.launcherIntent(app)))!!
        main.findViewById<View>(R.id.navigation_games).performClick()
        assertTrue(HostedKit.await { texts(main).contains("Referrals") })
        var row = views(main.window.decorView).first { it is TextView && it.text.toString() == "Referrals" }
        while ((row.parent as View).id != R.id.gameList) row = row.parent as View
        row.performClick()
        val list = HostedKit.follow(main)!!
        assertTrue(list is CandidateListActivity)
        assertTrue(HostedKit.await { texts(list).containsAll(listOf("Referrals", "Joana Reis", "+ Add candidate")) })
        // Another user's candidate must not appear among the user's referrals.
        assertFalse(texts(list).contains("Pedro Lima"))
        return list
    }

    private fun openCandidate(list: Activity, name: String): Activity {
        var row = views(list.window.decorView).first { it is TextView && it.text.toString() == name }
        // Climbs from the name to the direct child of listGames so the click hits the row.
        while ((row.parent as View).id != R.id.listGames) row = row.parent as View
        row.performClick()
        // The detail is started for a result, so the test peeks at the record instead of following
        // it. That keeps the record for nextStartedActivityForResult in the save test.
        assertTrue(HostedKit.await { shadowOf(list).peekNextStartedActivityForResult() != null })
        val detail = HostedKit.open(shadowOf(list).peekNextStartedActivityForResult().intent)
        assertTrue(detail is CandidateDetailActivity)
        return detail
    }
}
