/*
 * Tests the comments screen of event e1 under the j10 seed. openComments logs in, builds a plain
 * host activity and lets CommentsListActivity.startIntent start the screen from it. messages reads
 * the comments the server holds for an event, and row finds a comment's list row by its message.
 * The first test sends a comment and checks its row; the second checks which comments offer delete
 * and that deleting one removes it both on the server and on the screen.
 */
package pt.talvenor.bravon.jobs

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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

/** J10: an event's comments: the list, a new comment sent, and the user's own comment deleted. */
@RunWith(RobolectricTestRunner::class)
class J10CommentsTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun listsTheEventsCommentsAndSendsANewOne() {
        val screen = openComments("e1")
        assertTrue(HostedKit.await { texts(screen).containsAll(listOf("Well done", "Thanks")) })
        // The list is limited to e1, so the text Other post must not appear.
        assertTrue("Other post" !in texts(screen))

        screen.findViewById<EditText>(R.id.commentText).setText("See you there")
        // The typed text is settled before Send is clicked.
        HostedKit.settle(500)
        screen.findViewById<View>(R.id.commentButtonSend).performClick()
        assertTrue(HostedKit.await { "See you there" in texts(screen) })
        assertTrue(messages("e1").contains("See you there"))
        val mine = row(screen, "See you there")
        // The new comment is shown under the logged-in user's name, ana, with a non-blank date.
        assertEquals("ana", mine.findViewById<TextView>(R.id.commentUserName).text.toString())
        assertTrue(mine.findViewById<TextView>(R.id.commentDate).text.isNotBlank())
        mine.findViewById<View>(R.id.commentsMoreOptions).performClick()
        // The user's own new comment offers a delete action in its menu.
        assertNotNull(ShadowPopupMenu.getLatestPopupMenu().menu.findItem(R.id.actionDelete))
    }

    @Test
    fun onlyTheUsersOwnCommentCanBeDeleted() {
        val screen = openComments("e1")
        assertTrue(HostedKit.await { texts(screen).containsAll(listOf("Well done", "Thanks")) })
        row(screen, "Well done").findViewById<View>(R.id.commentsMoreOptions).performClick()
        // The menu for Well done has no delete item, while the menu for Thanks has one and is used
        // to delete it.
        assertNull(ShadowPopupMenu.getLatestPopupMenu().menu.findItem(R.id.actionDelete))

        row(screen, "Thanks").findViewById<View>(R.id.commentsMoreOptions).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.actionDelete))
        // The deletion is awaited on the server and on the screen together.
        assertTrue(HostedKit.await { "Thanks" !in messages("e1") && "Thanks" !in texts(screen) })
    }

    private fun openComments(eventId: String): Activity {
        HostedKit.start("src/test/resources/seeds/j10.json")
        HostedKit.logIn()
        // A fully set-up plain Activity is the context startIntent starts from, and follow then
        // returns the started screen.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        CommentsListActivity.startIntent(host, GameEvent(eventId))
        return HostedKit.follow(host)!!
    }

    /** The messages the stand-in holds for the event. */
    private fun messages(eventId: String): List<String> {
        val token = Injection.provideAuthTokenManager(app).getToken()!!.token
        // The event id goes in the event query parameter, and the token comes from the login done
        // in openComments.
        val connection = URL(HostedKit.start().url() + "/comment/list?event=$eventId").openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", "Bearer $token")
        val data = JsonParser.parseString(connection.inputStream.reader().readText()).asJsonObject["data"] as JsonArray
        return data.map { it.asJsonObject["message"].asString }
    }

    /**
     * A row is an item view directly inside a RecyclerView that has the more-options button and a
     * TextView with exactly the message; first throws if no row matches.
     */
    private fun row(activity: Activity, message: String): View =
        views(activity.window.decorView).first { v -> v.findViewById<View>(R.id.commentsMoreOptions) != null && v.parent is androidx.recyclerview.widget.RecyclerView && views(v).any { it is TextView && it.text.toString() == message } }
}
