/*
 * Drives the comments list of event e1 through reporting one comment. After a seeded start and
 * log-in, a bare host Activity starts the list, the comment's row opens its overflow menu and
 * Report is chosen. While the reason is empty, Send must stay disabled and a tap must leave the
 * server with no report. Once a reason is typed, Send enables, the report screen closes, and the
 * server's report list holds that reason with comment c1. reports() reads that list over HTTP with
 * the logged-in user's token, and row() finds the list row that shows a given message.
 */
package pt.talvenor.bravon.jobs

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import pt.talvenor.bravon.core.kit.domain.entity.GameEvent
import pt.talvenor.bravon.example.HostedKit
import pt.talvenor.bravon.example.HostedKit.texts
import pt.talvenor.bravon.example.HostedKit.views
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views.comments.CommentsListActivity

/** J32: another user's comment reported from the comments list, with the reason typed. */
@RunWith(RobolectricTestRunner::class)
class J32ReportTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun reportsAComment() {
        HostedKit.start("src/test/resources/seeds/j32.json")
        HostedKit.logIn()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        CommentsListActivity.startIntent(host, GameEvent("e1"))
        // follow(host) gives the activity that the start launched; the !! fails the test at once
        // if it gives null.
        val screen = HostedKit.follow(host)!!
        assertTrue(HostedKit.await { "Buy cheap coins here" in texts(screen) })

        row(screen, "Buy cheap coins here").findViewById<View>(R.id.commentsMoreOptions).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // Robolectric shows no menu to tap, so the Report click goes straight to the latest
        // popup's item listener.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.actionReport))
        assertTrue(HostedKit.await { screen.findViewById<View>(R.id.reportText)?.isShown == true })
        assertTrue(texts(screen).containsAll(listOf("rui", "Buy cheap coins here")))

        // An empty reason leaves Send disabled: tapping it sends nothing and the report screen stays.
        HostedKit.settle(500)
        // The half-second settle lets the screen finish setting up before Send is checked as
        // disabled.
        assertFalse(screen.findViewById<View>(R.id.actionSend).isEnabled)
        screen.findViewById<View>(R.id.actionSend).performClick()
        HostedKit.settle(500)
        assertEquals(0, reports().size())
        assertTrue(screen.findViewById<View>(R.id.reportText).isShown)

        screen.findViewById<EditText>(R.id.reportText).setText("Spam")
        assertTrue(HostedKit.await { screen.findViewById<View>(R.id.actionSend).isEnabled })
        screen.findViewById<View>(R.id.actionSend).performClick()
        assertTrue(HostedKit.await { screen.findViewById<View>(R.id.reportText) == null })
        val report = reports()[0] as JsonObject
        assertEquals("Spam", report["reason"].asString)
        assertEquals("c1", report["comment"].asString)
        assertTrue("Buy cheap coins here" in texts(screen))
    }

    /** The reports the stand-in holds. */
    private fun reports(): JsonArray {
        // This needs a logged-in user: with no token the !! throws.
        val token = Injection.provideAuthTokenManager(app).getToken()!!.token
        // HttpURLConnection's inputStream throws on an error status, so a failed list read fails
        // the test.
        val connection = URL(HostedKit.start().url() + "/report/list").openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", "Bearer $token")
        return JsonParser.parseString(connection.inputStream.reader().readText()).asJsonObject["data"] as JsonArray
    }

    /**
     * A row is a direct child of a RecyclerView that holds a TextView whose text equals message
     * exactly; first throws when no view matches.
     */
    private fun row(activity: Activity, message: String): View =
        views(activity.window.decorView).first { v -> v.parent is RecyclerView && views(v).any { it is TextView && it.text.toString() == message } }
}
