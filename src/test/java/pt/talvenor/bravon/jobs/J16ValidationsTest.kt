/*
 * Checks the admin's validations screen against the j16 seed. Scores sit on the first ViewPager
 * page and journey tasks on the second. row finds an item by its shown text and climbs to the
 * list's direct child, whose accept or reject button is then tapped. Both lists are found through
 * the id scoreValidationList. Reopening a fresh screen at the end shows whether the decisions were
 * stored, not just removed from the current view.
 */
package pt.talvenor.bravon.jobs

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pt.talvenor.bravon.example.HostedKit
import pt.talvenor.bravon.example.HostedKit.texts
import pt.talvenor.bravon.example.HostedKit.views
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.games.validations.ValidationsListActivity

/** J16: validations: the admin approves a score and rejects a journey task; each leaves its list, also when it is reloaded. */
@RunWith(RobolectricTestRunner::class)
class J16ValidationsTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        HostedKit.start("src/test/resources/seeds/j16.json")
        // Logs in as the admin, the account these validations are for.
        HostedKit.logIn("rui@example.com", "secret2")
    }

    @Test
    fun approveScoreThenRejectTask() {
        val screen = open()
        row(screen, R.id.scoreValidationList, "ana").findViewById<View>(R.id.acceptButton).performClick()
        // Approving must remove ana's score while eva's remains.
        assertTrue(HostedKit.await { !texts(screen).contains("ana") })
        assertTrue(texts(screen).contains("eva"))

        // The second page of the pager holds the journey tasks.
        screen.findViewById<ViewPager>(R.id.whoIsWhoChatPager).currentItem = 1
        assertTrue(HostedKit.await { texts(screen).containsAll(listOf("Onboarding", "Meet the team", "Share your goals")) })
        // The tasks page list is found under the same id as the scores list.
        row(screen, R.id.scoreValidationList, "Meet the team").findViewById<View>(R.id.rejectButton).performClick()
        assertTrue(HostedKit.await { !texts(screen).contains("Meet the team") })

        // A new screen loads its lists again, so the approved score and rejected task must be gone
        // from the loaded data too.
        val reloaded = open()
        reloaded.findViewById<ViewPager>(R.id.whoIsWhoChatPager).currentItem = 1
        assertTrue(HostedKit.await { texts(reloaded).contains("Share your goals") })
        assertTrue(texts(reloaded).none { it == "ana" || it == "Meet the team" })
    }

    /** Opens the validations and waits for the seeded scores and tasks. */
    private fun open(): Activity {
        val screen = HostedKit.open(Intent(app, ValidationsListActivity::class.java))
        // Waits for a score and a task from the seed, so callers can read both pages.
        assertTrue(HostedKit.await { texts(screen).containsAll(listOf("eva", "Calls made")) })
        return screen
    }

    private fun row(activity: Activity, listId: Int, text: String): View {
        // Only views reported as shown are matched. If no ancestor's parent has listId, the cast
        // fails at the top of the window.
        var row = views(activity.window.decorView).first { it is TextView && it.isShown && it.text.toString() == text }
        while ((row.parent as View).id != listId) row = row.parent as View
        return row
    }
}
