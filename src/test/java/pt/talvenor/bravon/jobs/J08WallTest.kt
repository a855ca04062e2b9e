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
import pt.talvenor.bravon.example.ExampleHost
import pt.talvenor.bravon.example.HostedKit
import pt.talvenor.bravon.example.HostedKit.texts
import pt.talvenor.bravon.example.HostedKit.views
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.comments.CommentsListActivity

/** J8: the wall on the main screen lists the cards, filters them by channel and opens an event's comments. */
@RunWith(RobolectricTestRunner::class)
class J08WallTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun wallListsTheCardsAndTheNewsFilterKeepsOnlyNews() {
        val main = openWall()
        assertTrue(HostedKit.await { texts(main).containsAll(listOf("Office party", "Rui Costa commented on your post")) })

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
        val comments = open(main, "Rui Costa liked your post")
        assertTrue(HostedKit.await { "Well done" in texts(comments) })
    }

    private fun openWall(): Activity {
        HostedKit.start("src/test/resources/seeds/j08.json")
        HostedKit.logIn()
        return HostedKit.follow(HostedKit.open(ExampleHost.launcherIntent(app)))!!
    }

    /** Scrolls to the wall row that shows [description], taps its action button and opens what it starts. */
    private fun open(main: Activity, description: String): Activity {
        assertTrue(HostedKit.await { main.findViewById<RecyclerView>(R.id.wallList).adapter?.itemCount == 3 })
        main.findViewById<RecyclerView>(R.id.wallList).scrollToPosition(2)
        assertTrue(HostedKit.await { description in texts(main) })
        val row = views(main.window.decorView).first { v -> v.id == R.id.wallEventCard && views(v).any { it is TextView && it.text.toString() == description } }
        row.findViewById<View>(R.id.wallEventActionButton).performClick()
        return HostedKit.follow(main)!!
    }
}
