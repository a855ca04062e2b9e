/*
 * Checks a course's lesson modules against the j19 seed. Each test builds a Course with id c1 and
 * opens its module list through BravonKitUI, as a host would, with the purchase status under test.
 * For a free course, a module opens its lessons and a quiz is answered. The summary dialog's
 * result is handed back to the lessons screen, which then starts the congrats screen. The grid is
 * reached through the menu. For an unpaid course, tapping a module must start nothing. rowOf
 * climbs from a shown text to the RecyclerView's item view.
 */
package pt.talvenor.bravon.jobs

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.example.HostedKit
import pt.talvenor.bravon.example.HostedKit.texts
import pt.talvenor.bravon.example.HostedKit.views
import pt.talvenor.bravon.kit.BravonKitUI
import pt.talvenor.bravon.kit.R

/** J19: a course's module list and grid, a module's lessons, a quiz answered and the trophy's congrats; an unpaid course stays shut. */
@RunWith(RobolectricTestRunner::class)
class J19LessonsTest {

    @Before
    fun setUp() {
        HostedKit.start("src/test/resources/seeds/j19.json")
        HostedKit.logIn()
    }

    @Test
    fun moduleLessonsQuizAnsweredEarnsTheTrophy() {
        // A free course, so its modules can be opened.
        val modules = openModules(Course.PURCHASE_TYPE.FREE.type)
        rowOf(modules, "Opening a sale").performClick()
        val lessons = HostedKit.follow(modules)!!
        assertTrue(HostedKit.await { texts(lessons).containsAll(listOf("Quiz 1", "Quiz 2")) })

        rowOf(lessons, "Quiz 2").performClick()
        val quiz = HostedKit.follow(lessons)!!
        assertTrue(HostedKit.await { "Greeting" in texts(quiz) && "What comes first?" in texts(quiz) })
        // Answers the single question with "Greeting", the answer the test expects to be correct.
        rowOf(quiz, "Greeting").performClick()
        HostedKit.settle()
        // Advances the main looper's clock by 4 seconds so work posted with a delay runs, such as
        // showing the summary dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        val summary = ShadowDialog.getLatestDialog()
        // The summary must report 1 question and 1 correct answer.
        assertEquals("1", summary.findViewById<TextView>(R.id.total).text.toString())
        assertEquals("1", summary.findViewById<TextView>(R.id.correct).text.toString())
        summary.findViewById<View>(R.id.okBtn).performClick()
        // Closing the summary must finish the quiz with RESULT_OK.
        assertTrue(quiz.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(quiz).resultCode)

        // Delivers the quiz's result to the lessons screen, using the intent that started the
        // quiz, as the system would.
        shadowOf(lessons).receiveResult(quiz.intent, shadowOf(quiz).resultCode, shadowOf(quiz).resultIntent)
        // The lessons screen is expected to respond by starting the trophy's congrats screen.
        val congrats = HostedKit.follow(lessons)!!
        assertTrue(HostedKit.await { texts(congrats).containsAll(listOf("Sales trophy", "You finished your first course level.")) })
        val rows = lessons.findViewById<RecyclerView>(R.id.listGames).adapter!!
        // After the quiz, the lessons list must hold 2 rows that both use the same view type.
        assertTrue(HostedKit.await { rows.itemCount == 2 && rows.getItemViewType(1) == rows.getItemViewType(0) })
    }

    @Test
    fun gridShowsTheCourseModules() {
        val modules = openModules(Course.PURCHASE_TYPE.FREE.type)
        shadowOf(modules).clickMenuItem(R.id.action_go_to_grid)
        val grid = HostedKit.follow(modules)!!
        // Expects some text ending in a 00:10:00 duration on the grid.
        assertTrue(HostedKit.await { texts(grid).any { it.endsWith("00:10:00") } })
    }

    @Test
    fun unpaidCourseKeepsItsModulesShut() {
        // An unpaid course; its modules must stay shut.
        val modules = openModules(Course.PURCHASE_TYPE.UNPAID.type)
        rowOf(modules, "Opening a sale").performClick()
        // Gives any click handling 500 ms to start an activity, so the null check below is
        // meaningful.
        HostedKit.settle(500)
        assertNull(shadowOf(modules).peekNextStartedActivity())
    }

    private fun openModules(purchaseStatus: String): Activity {
        // The course is built in the test. Only its id, name and purchase status are set.
        val course = Course("c1").apply { name = "Selling basics"; this.purchaseStatus = purchaseStatus }
        val modules = HostedKit.open(BravonKitUI.startLessonModuleListActivity(RuntimeEnvironment.getApplication(), course, null))
        assertTrue(HostedKit.await { texts(modules).containsAll(listOf("Opening a sale", "Sales trophy")) })
        return modules
    }

    /** The list row that shows [text]. */
    private fun rowOf(activity: Activity, text: String): View {
        var view = views(activity.window.decorView).first { it is TextView && it.isShown && it.text.toString() == text }
        // Climbs until the parent is the RecyclerView, so the returned view is the list's item
        // view. The cast fails if there is none.
        while (view.parent !is RecyclerView) view = view.parent as View
        return view
    }
}
