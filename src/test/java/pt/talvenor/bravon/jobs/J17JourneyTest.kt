/*
 * Opens the "Onboarding" journey from the games tab against the j17 seed and checks its steps
 * screen. Steps are folding cells. cell climbs from a step's number text to its folding_cell, and
 * the test reads each cell's lock and go-to-step button. Before anything is done, progress reads
 * 0% and Step 2 is locked. Expanding Step 1 and tapping its button completes its task. With one of
 * two steps done, progress reads 50%, Step 1's button is disabled and Step 2's lock hides.
 */
package pt.talvenor.bravon.jobs

import android.app.Activity
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import pt.talvenor.bravon.example.ExampleHost
import pt.talvenor.bravon.example.HostedKit
import pt.talvenor.bravon.example.HostedKit.texts
import pt.talvenor.bravon.example.HostedKit.views
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.journey.JourneyStepsListActivity

/** J17: a journey opened from the Performance tab lists its steps; a task step marked as done shows as done and opens the next step. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1280dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class J17JourneyTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun journeyStepsListAndTaskMarkedDone() {
        // The single test sets up the seed and login itself instead of in a @Before method.
        HostedKit.start("src/test/resources/seeds/j17.json")
        HostedKit.logIn()
        val main = HostedKit.follow(HostedKit.open(ExampleHost.launcherIntent(app)))!!
        main.findViewById<View>(R.id.navigation_games).performClick()
        assertTrue(HostedKit.await { texts(main).contains("Onboarding") })
        var card = views(main.window.decorView).first { it is TextView && it.text.toString() == "Onboarding" }
        // Climbs to the direct child of listJourneys, the journey card, so the click hits it.
        while ((card.parent as View).id != R.id.listJourneys) card = card.parent as View
        card.performClick()

        val steps = HostedKit.follow(main)!!
        assertTrue(steps is JourneyStepsListActivity)
        assertTrue(HostedKit.await {
            texts(steps).containsAll(listOf("Onboarding", "Your first weeks with us.", "0%", "Step 1", "Task", "Step 2"))
        })
        // Step 2 starts locked: its trophy lock is shown and its button cannot be used.
        assertTrue(cell(steps, "Step 2").findViewById<View>(R.id.trophyLocker).isShown)
        assertFalse(cell(steps, "Step 2").findViewById<View>(R.id.goToStepButton).isEnabled)

        val step = cell(steps, "Step 1")
        // Clicking the cell unfolds it, showing Step 1's task title and description.
        step.performClick()
        assertTrue(HostedKit.await { texts(steps).containsAll(listOf("Meet the team", "Say hello to everyone.")) })
        step.findViewById<View>(R.id.goToStepButton).performClick()
        // Runs pending work before polling for the progress change.
        HostedKit.settle()
        // With 1 of 2 steps done, progress must read 50%.
        assertTrue(HostedKit.await { "50%" in texts(steps) })
        assertFalse(cell(steps, "Step 1").findViewById<View>(R.id.goToStepButton).isEnabled)
        assertFalse(cell(steps, "Step 2").findViewById<View>(R.id.trophyLocker).isShown)
    }

    /** The folding cell of the step whose number reads [number]. */
    private fun cell(steps: Activity, number: String): View {
        var cell = views(steps.window.decorView).first { it is TextView && it.text.toString() == number }
        // Climbs from the number text to its folding_cell. If there is none, the cast fails at the
        // top of the window.
        while (cell.id != R.id.folding_cell) cell = cell.parent as View
        return cell
    }
}
