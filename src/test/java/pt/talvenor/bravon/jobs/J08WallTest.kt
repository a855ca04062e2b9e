/*
 * Drives the wall on the main screen for the j08 seed. openWall logs in and follows the launcher,
 * open scrolls the wall list to a card and taps its action button, and card finds a card by a text
 * it shows. The tests cover the news channel filter, the comment and like cards opening the
 * comments screen, and deleting the user's own post, which is checked again on a newly opened main
 * screen.
 */
package pt.talvenor.bravon.jobs

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import pt.talvenor.bravon.example.ExampleHost
import pt.talvenor.bravon.example.HostedKit
import pt.talvenor.bravon.example.HostedKit.texts
import pt.talvenor.bravon.example.HostedKit.views
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.comments.CommentsListActivity

/** J8: the wall on the main screen lists the cards, filters them by channel, opens an event's comments and deletes my post. */
@RunWith(RobolectricTestRunner::class)
class J08WallTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun wallListsTheCardsAndTheNewsFilterKeepsOnlyNews() {
        val main = openWall()
        assertTrue(HostedKit.await { texts(main).containsAll(listOf("Office party", "Rui Costa commented on your post")) })

        // The channel filter is an options menu item on the main activity; the comment card should
        // disappear while the news card stays.
        shadowOf(main).clickMenuItem(R.id.actionChannelNews)
        assertTrue(HostedKit.await { "Rui Costa commented on your post" !in texts(main) })
        assertTrue("Office party" in texts(main))
    }

    @Test
    fun tappingACommentOpensTheCommentsOfItsPost() {
        val main = openWall()
        val comments = open(main, "Rui Costa commented on your post")
        assertEquals(CommentsListActivity::class.java, comments.javaClass)
        assertTrue(HostedKit.await { "Well done" in texts(comments) })
    }

    @Test
    fun tappingALikeOpensTheCommentsOfTheLikedPost() {
        val main = openWall()
        // The like card also opens the comments of the post it refers to, which show the same Well
        // done comment.
        val comments = open(main, "Rui Costa liked your post")
        assertTrue(HostedKit.await { "Well done" in texts(comments) })
    }

    @Test
    fun myOwnPostIsDeletedFromItsMoreOptions() {
        val main = openWall()
        assertTrue(HostedKit.await { "Office party" in texts(main) })
        card(main, "Office party").findViewById<View>(R.id.wallMoreOptions).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.actionDelete))
        // Delete asks for confirmation in a dialog, so the OK button is awaited until it is shown
        // and then clicked.
        assertTrue(HostedKit.await { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.okButton)?.isShown == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.okButton).performClick()
        assertTrue(HostedKit.await { "Office party" !in texts(main) })

        val reloaded = HostedKit.follow(HostedKit.open(ExampleHost.launcherIntent(app)))!!
        // The new main screen loads its list again and holds two cards where there were three, so
        // the deletion reached the server.
        assertTrue(HostedKit.await { reloaded.findViewById<RecyclerView>(R.id.wallList).adapter?.itemCount == 2 })
        assertTrue("Office party" !in texts(reloaded))
    }

    private fun openWall(): Activity {
        HostedKit.start("src/test/resources/seeds/j08.json")
        HostedKit.logIn()
        return HostedKit.follow(HostedKit.open(ExampleHost.launcherIntent(app)))!!
    }

    /** Scrolls to the wall row that shows [description], taps its action button and opens what it starts. */
    private fun open(main: Activity, description: String): Activity {
        // Three cards are expected; the last one, at position 2, is scrolled into view so its row
        // is bound before card searches for it.
        assertTrue(HostedKit.await { main.findViewById<RecyclerView>(R.id.wallList).adapter?.itemCount == 3 })
        main.findViewById<RecyclerView>(R.id.wallList).scrollToPosition(2)
        assertTrue(HostedKit.await { description in texts(main) })
        card(main, description).findViewById<View>(R.id.wallEventActionButton).performClick()
        // Returns the activity that tapping the action button starts.
        return HostedKit.follow(main)!!
    }

    /**
     * A card matches only on a TextView's whole text, and first throws when no card shows it.
     */
    private fun card(main: Activity, text: String): View =
        views(main.window.decorView).first { v -> v.id == R.id.wallEventCard && views(v).any { it is TextView && it.text.toString() == text } }
}
