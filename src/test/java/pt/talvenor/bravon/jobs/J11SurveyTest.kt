/*
 * Tests answering and creating surveys under the j11 seed. setUp starts HostedKit, keeps its url
 * in api and logs in before each test. list reads a JSON array from the server without a token,
 * row binds and returns a survey list item by position, tapMenu fires a toolbar action once it is
 * enabled, and visible searches the activity and every shown dialog for a shown view. The answer
 * test checks what the server received for survey s1, and the create test checks the stored survey
 * and its options.
 */
package pt.talvenor.bravon.jobs

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import java.net.URL
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pt.talvenor.bravon.core.kit.domain.entity.Survey
import pt.talvenor.bravon.core.kit.domain.entity.SurveyContext
import pt.talvenor.bravon.example.HostedKit
import pt.talvenor.bravon.example.HostedKit.texts
import pt.talvenor.bravon.example.HostedKit.views
import pt.talvenor.bravon.kit.BravonKitUI
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.survey.SurveyActivity

/** J11: surveys: answer one (questions from the server, answers submitted), create one. */
@RunWith(RobolectricTestRunner::class)
class J11SurveyTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var api: String

    @Before
    fun setUp() {
        api = HostedKit.start("src/test/resources/seeds/j11.json").url()
        HostedKit.logIn()
    }

    @Test
    fun answerSurveyAndSubmit() {
        // Only ids, title and description are set on these entities; the questions shown come from
        // the server.
        val survey = Survey().apply { _id = "s1"; title = "Team pulse" }
        val context = SurveyContext().apply { _id = "c1"; description = "Monthly check" }
        val screen = HostedKit.open(SurveyActivity.startIntent(app, null, survey, context))
        assertTrue(HostedKit.await { texts(screen).containsAll(listOf("Did you enjoy the week?", "What would you change?", "Monthly check")) })

        // Row 1 holds the second question, answered with a typed opinion; row 2 is the last row,
        // with the closing message and the submit button.
        row(screen, 1).findViewById<EditText>(R.id.opinion).setText("More coffee")
        assertTrue("That was the last question. Submit your answers." in texts(row(screen, 2)))
        row(screen, 2).findViewById<View>(R.id.submitSurvey).performClick()

        // Exactly one submission is expected: its first answer is yes and its second carries the
        // typed opinion.
        val submitted = HostedKit.await { list("/survey/s1/submit/list").size() == 1 }
        assertTrue(submitted)
        val answers = list("/survey/s1/submit/list")[0].asJsonObject["answers"].asJsonArray
        assertEquals("yes", answers[0].asJsonObject["answer"].asString)
        assertEquals("More coffee", answers[1].asJsonObject["opinion"].asString)

        // The OK button may sit in the activity or in a dialog, so visible searches both.
        assertTrue(HostedKit.await { visible(screen, R.id.okButton) != null })
        visible(screen, R.id.okButton)!!.performClick()
        assertTrue(HostedKit.await { screen.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun createSurveyWithTitleQuestionAnswersAndEndDate() {
        val screen = HostedKit.open(BravonKitUI.startSurveyCreateActivity(app))
        HostedKit.settle(300)
        screen.findViewById<EditText>(R.id.surveyTitle).setText("Lunch place")
        screen.findViewById<EditText>(R.id.surveyQuestion).setText("Where do we eat?")
        screen.findViewById<EditText>(R.id.surveyAnswer1).setText("Pizza")
        screen.findViewById<EditText>(R.id.surveyAnswer2).setText("Sushi")
        screen.findViewById<View>(R.id.surveyEndDateButton).performClick()
        HostedKit.settle(300)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1
        // The month is zero-based, so 5 is June, and picking day 30 of next year shows "30 / 06 /
        // <year>"; next year's date is always later than today.
        picker.datePicker.updateDate(nextYear, 5, 30)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(HostedKit.await { screen.findViewById<EditText>(R.id.surveyEndDate).text.toString() == "30 / 06 / $nextYear" })

        // Save is a toolbar menu item and is tapped only once it is enabled.
        tapMenu(screen, R.id.actionSave)
        assertTrue(HostedKit.await { screen.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The new survey is read as the first entry of /survey/list.
        val created = list("/survey/list")[0].asJsonObject
        assertEquals("Lunch place", created["title"].asString)
        val options = created["questions"].asJsonArray[0].asJsonObject["options"].asJsonArray
        assertEquals(listOf("Pizza", "Sushi"), options.map { it.asJsonObject["option"].asString })
    }

    /**
     * This request sends no Authorization header.
     */
    private fun list(path: String): JsonArray =
        JsonParser.parseString(URL(api + path).readText()).asJsonObject["data"].asJsonArray

    private fun tapMenu(activity: Activity, id: Int) {
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        assertTrue(HostedKit.await { toolbar.menu.findItem(id)?.isEnabled == true })
        // performIdentifierAction runs the item's action as a tap on it would.
        toolbar.menu.performIdentifierAction(id, 0)
    }

    private fun row(activity: Activity, position: Int): View {
        val list = activity.findViewById<RecyclerView>(R.id.surveyList)
        // The list is scrolled first because findViewHolderForAdapterPosition returns null for a
        // position with no bound holder.
        list.scrollToPosition(position)
        HostedKit.await { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * The activity's decor view is searched first, then each shown dialog's; the result is null
     * when no shown view has the id.
     */
    private fun visible(activity: Activity, id: Int): View? =
        (listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().mapNotNull { it.window?.decorView })
            .flatMap { views(it) }.firstOrNull { it.id == id && it.isShown }
}
