/*
 * Opens the crosselling game "Partner leads" from the games tab and checks its leads screen
 * against the j14 seed and the served API. The country filter and add-lead screens are started for
 * a result. closeWithResult taps save, waits for the screen to finish and hands its result to the
 * caller through Robolectric, standing in for the system. Leads are reached by adapter position
 * through leadRow, where position 0 is the header row holding the filters control. Server state is
 * read back through list with the base URL kept in setUp.
 */
package pt.talvenor.bravon.jobs

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pt.talvenor.bravon.example.ExampleHost
import pt.talvenor.bravon.example.HostedKit
import pt.talvenor.bravon.example.HostedKit.texts
import pt.talvenor.bravon.example.HostedKit.views
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.games.game_crosselling.crosselling_detail.CrossellingGameDetailsActivity
import pt.talvenor.bravon.kit.ui.views.games.game_crosselling.crosselling_detail.lead_list.lead_timeline.LeadTimelineActivity

/** J14: a crosselling game from the game list: its leads, the country filter, adding a lead and a lead's timeline. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1280dp")
class J14CrossellingTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var api: String

    @Before
    fun setUp() {
        api = HostedKit.start("src/test/resources/seeds/j14.json").url()
        HostedKit.logIn()
    }

    @Test
    fun leadsListFilteredByCountryKeepsTheFilterWhenReopened() {
        val detail = openGame()
        // Both lead texts must be present before any filter is applied.
        assertTrue(HostedKit.await { texts(detail).containsAll(listOf("Leads", "No owner", "In progress")) })

        val filters = openFilters(detail)
        assertTrue(HostedKit.await { texts(filters).containsAll(listOf("Portugal", "Spain")) })
        // Tapping the Spain row selects it in the filter screen.
        countryRow(filters, "Spain").performClick()
        // Saves the filter and delivers its result, so the detail reloads its leads.
        closeWithResult(detail, filters)
        // With only Spain selected, the "No owner" lead disappears while the "In progress" lead
        // stays.
        assertTrue(HostedKit.await { !texts(detail).contains("No owner") })
        assertTrue(texts(detail).contains("In progress"))

        val again = openFilters(detail)
        assertTrue(HostedKit.await { texts(again).contains("Spain") })
        // A reopened filter screen must show the saved choice. The checkbox's enabled flag marks a
        // selected country: Spain enabled, Portugal not.
        assertTrue(countryRow(again, "Spain").findViewById<View>(R.id.checkBox).isEnabled)
        assertFalse(countryRow(again, "Portugal").findViewById<View>(R.id.checkBox).isEnabled)
    }

    @Test
    fun addLeadWithCountryAndEndDate() {
        val detail = openGame()
        assertTrue(HostedKit.await { texts(detail).contains("No owner") })
        detail.findViewById<View>(R.id.addLeadFab).performClick()
        val add = HostedKit.follow(detail)!!
        add.findViewById<EditText>(R.id.organization).setText("Gallia SARL")
        // Opens the country picker dialog. The row is found by climbing from the "France" text to
        // the view with id languageLayout.
        add.findViewById<View>(R.id.editNationality).performClick()
        assertTrue(HostedKit.await { dialogViews().any { it is TextView && it.text.toString() == "France" } })
        var row = dialogViews().first { it is TextView && it.text.toString() == "France" }
        while (row.id != R.id.languageLayout) row = row.parent as View
        row.performClick()
        // Lets pending main-thread work run after the selection before Done is tapped.
        HostedKit.settle(200)
        dialogViews().first { it.id == R.id.done }.performClick()
        // The picked country must be written into the nationality field.
        assertTrue(HostedKit.await { add.findViewById<EditText>(R.id.nationality).text.toString() == "France" })

        add.findViewById<View>(R.id.editDate).performClick()
        HostedKit.settle(200)
        // Assumes the most recent dialog is the date picker just opened. Its positive button
        // accepts whatever date it opened on.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(HostedKit.await { add.findViewById<EditText>(R.id.date).text.isNotEmpty() })

        // Saving the add screen hands the new lead back to the detail.
        closeWithResult(detail, add)
        val leads = list("/game/lead/list")
        // The seed holds 3 leads, so 4 on the server means exactly one was added. Index 3 is taken
        // as the new one because it is listed last.
        assertEquals(4, leads.size())
        val created = leads[3].asJsonObject
        assertEquals("Gallia SARL", created["company"].asString)
        assertEquals("g2", created["game"].asString)
        assertEquals("FR", created["country"].asJsonObject["code"].asString)
        // Adapter position 4 is the new lead, since position 0 is the filter header and the 3
        // seeded leads take positions 1 to 3. Scrolling on every poll keeps the row laid out until
        // a "-" text appears.
        assertTrue(HostedKit.await { detail.findViewById<RecyclerView>(R.id.leadList).scrollToPosition(4); texts(detail).contains("-") })
    }

    @Test
    fun leadOpensItsTimeline() {
        val detail = openGame()
        assertTrue(HostedKit.await { texts(detail).contains("No owner") })
        // Position 1 is the first lead below the header. The click goes to its card view.
        leadRow(detail, 1).findViewById<View>(R.id.leadCardView).performClick()
        val timeline = HostedKit.follow(detail)!!
        assertTrue(timeline is LeadTimelineActivity)
        assertTrue(HostedKit.await { texts(timeline).containsAll(listOf("Acme Lda", "No owner", "rui", "Met at the fair")) })
    }

    @Test
    fun theLeadsOwnerMarksItWon() {
        val detail = openGame()
        assertTrue(HostedKit.await { texts(detail).contains("In progress") })
        // Position 3 is the third lead, the one the test expects the logged-in user to own, so its
        // won button is offered.
        leadRow(detail, 3).findViewById<View>(R.id.leadCardView).performClick()
        val timeline = HostedKit.follow(detail)!!
        val won = timeline.findViewById<View>(R.id.wonButton)
        assertTrue(HostedKit.await { won.isShown })
        won.performClick()
        // After the click the status must read Won and the button must hide.
        assertTrue(HostedKit.await { texts(timeline).contains("Won") && !won.isShown })
    }

    private fun openGame(): Activity {
        val main = HostedKit.follow(HostedKit.open(ExampleHost.launcherIntent(app)))!!
        main.findViewById<View>(R.id.navigation_games).performClick()
        assertTrue(HostedKit.await { texts(main).contains("Partner leads") })
        var row = views(main.window.decorView).first { it is TextView && it.text.toString() == "Partner leads" }
        // Climbs to the direct child of gameList so the click hits the game's row.
        while ((row.parent as View).id != R.id.gameList) row = row.parent as View
        row.performClick()
        val detail = HostedKit.follow(main)!!
        assertTrue(detail is CrossellingGameDetailsActivity)
        return detail
    }

    private fun openFilters(detail: Activity): Activity {
        // The filters control lives in the header row at position 0.
        leadRow(detail, 0).findViewById<View>(R.id.filters).performClick()
        return HostedKit.follow(detail)!!
    }

    /** Taps the screen's save and hands its result back to [caller], as the system does when it closes. */
    private fun closeWithResult(caller: Activity, screen: Activity) {
        // Takes the record of the activity the caller started for result. receiveResult needs that
        // intent to route the result back to the matching request. This consumes the record, so
        // one call per opened screen.
        val started = shadowOf(caller).nextStartedActivityForResult
        val toolbar = screen.findViewById<Toolbar>(R.id.toolbar)
        // Save may be disabled until the form is ready, so the test waits for it to be enabled.
        assertTrue(HostedKit.await { toolbar.menu.findItem(R.id.actionSave)?.isEnabled == true })
        toolbar.menu.performIdentifierAction(R.id.actionSave, 0)
        assertTrue(HostedKit.await { screen.isFinishing })
        // Delivers the screen's result code and data to the caller as the system would after the
        // screen finishes.
        shadowOf(caller).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    private fun leadRow(detail: Activity, position: Int): View {
        val list = detail.findViewById<RecyclerView>(R.id.leadList)
        // Waits until the row at that position is bound. Rows off screen or not yet loaded give
        // null.
        assertTrue(HostedKit.await { list.findViewHolderForAdapterPosition(position) != null })
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun countryRow(screen: Activity, name: String): View {
        var row = views(screen.window.decorView).first { it is TextView && it.text.toString() == name }
        // Climbs from the country's text to the view with id languageLayout, the row that takes
        // the click.
        while (row.id != R.id.languageLayout) row = row.parent as View
        return row
    }

    /**
     * GETs the path on the served API and returns the array under "data" in the response object.
     */
    private fun list(path: String): JsonArray =
        JsonParser.parseString(URL(api + path).readText()).asJsonObject["data"].asJsonArray

    private fun dialogViews(): List<View> =
        ShadowDialog.getShownDialogs().filter(Dialog::isShowing).flatMap { views(it.window!!.decorView) }
}
