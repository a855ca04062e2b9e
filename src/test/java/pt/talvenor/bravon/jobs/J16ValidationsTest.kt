package pt.talvenor.bravon.jobs

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import java.net.URL
import org.junit.Assert.assertEquals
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

/** J16: validations: the admin approves a score and rejects a journey task; each leaves its list and reaches the server. */
@RunWith(RobolectricTestRunner::class)
class J16ValidationsTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var api: String

    @Before
    fun setUp() {
        api = HostedKit.start("src/test/resources/seeds/j16.json").url()
        HostedKit.logIn("rui@example.com", "secret2")
    }

    @Test
    fun approveScoreThenRejectTask() {
        val screen = HostedKit.open(Intent(app, ValidationsListActivity::class.java))
        assertTrue(HostedKit.await { texts(screen).containsAll(listOf("ana", "eva", "Calls made")) })

        row(screen, R.id.scoreValidationList, "ana").findViewById<View>(R.id.acceptButton).performClick()
        assertTrue(HostedKit.await { !texts(screen).contains("ana") })
        assertTrue(texts(screen).contains("eva"))
        assertEquals("{}", data("/game/score/s1/approved"))

        screen.findViewById<ViewPager>(R.id.whoIsWhoChatPager).currentItem = 1
        assertTrue(HostedKit.await { texts(screen).containsAll(listOf("Onboarding", "Meet the team")) })
        row(screen, R.id.scoreValidationList, "Meet the team").findViewById<View>(R.id.rejectButton).performClick()
        assertTrue(HostedKit.await { !texts(screen).contains("Meet the team") })
        assertEquals("{}", data("/journey/step/t1/rejected"))
    }

    private fun data(path: String): String =
        com.google.gson.JsonParser.parseString(URL(api + path).readText()).asJsonObject["data"].toString()

    private fun row(activity: Activity, listId: Int, text: String): View {
        var row = views(activity.window.decorView).first { it is TextView && it.isShown && it.text.toString() == text }
        while ((row.parent as View).id != listId) row = row.parent as View
        return row
    }
}
