/*
 * Covers two trophy flows against a server seeded from j30.json, logged in before each test. One
 * hosts the metrics fragment for user u1 and opens a trophy group's detail. The other opens the
 * users list, goes through a row's options dialog to the give-trophy dialog, checks its
 * validation, and reads the sent trophy back from the server. dialogView searches fragments at any
 * depth, and row waits for its text before climbing to the list item.
 */
package pt.talvenor.bravon.jobs

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.example.HostedKit
import pt.talvenor.bravon.example.HostedKit.texts
import pt.talvenor.bravon.example.HostedKit.views
import pt.talvenor.bravon.kit.BravonKitUI
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.trophy.TrophyDetailActivity
import pt.talvenor.bravon.kit.ui.views.users.user_list.UsersListActivity

/** J30: a trophy group's detail opened from my trophies; a trophy given to a user from the users list. */
@RunWith(RobolectricTestRunner::class)
class J30TrophiesTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Server base URL, used to read back the sent trophy.
     */
    private lateinit var api: String

    @Before
    fun setUp() {
        api = HostedKit.start("src/test/resources/seeds/j30.json").url()
        HostedKit.logIn()
    }

    @Test
    fun myStimulusTrophiesOpenTheirDetail() {
        val metrics = host(BravonKitUI.instantiateUserMetricsView(app, User("u1")))
        assertTrue(HostedKit.await { "2 trophies" in texts(metrics.window.decorView) })
        // The "2x" label sits in the trophy group's row, and clicking that row opens the detail.
        row(metrics.window.decorView, "2x").performClick()

        val detail = HostedKit.follow(metrics)!!
        assertEquals(TrophyDetailActivity::class.java, detail.javaClass)
        assertTrue(HostedKit.await {
            texts(detail.window.decorView).containsAll(listOf("Stimulus trophy", "You have 2 of these trophies", "rui", "\u275D Great pitch", "\u275D Thanks for the help"))
        })
    }

    @Test
    fun givingATrophyNeedsAChoiceThenSendsIt() {
        val users = HostedKit.open(Intent(app, UsersListActivity::class.java)) as FragmentActivity
        assertTrue(HostedKit.await { "rui" in texts(users.window.decorView) })
        row(users.window.decorView, "rui").findViewById<View>(R.id.moreOptions).performClick()
        // The options dialog is the one tagged "loading"; its give-trophy button opens the second
        // dialog.
        dialogView(users, "loading").findViewById<View>(R.id.giveTrophyButton).performClick()

        val give = dialogView(users, "DialogGiveTrophyFragment")
        val trophies = give.findViewById<RecyclerView>(R.id.trophyListView)
        // Waits for both trophy rows before submitting, so the empty-choice check runs on a filled
        // list.
        assertTrue(HostedKit.await { trophies.adapter?.itemCount == 2 && "Stimulus trophy" in texts(give) })
        give.findViewById<View>(R.id.submitButton).performClick()
        // Checked without waiting: submitting with no trophy chosen shows the message at once.
        assertTrue("Please choose a trophy." in texts(give))

        // Scrolls so the second row is laid out and shown, since row only matches shown views.
        trophies.scrollToPosition(1)
        row(give, "Team spirit").performClick()
        give.findViewById<EditText>(R.id.ratingReview).setText("Always helps")
        give.findViewById<View>(R.id.submitButton).performClick()
        assertTrue(HostedKit.await { texts(users.window.decorView).any { it.contains("Trophy sent.") } })
        // single() fails unless the server holds exactly one trophy, so nothing was sent by the
        // first, refused submit.
        val sent = JsonParser.parseString(URL("$api/trophy/list").readText()).asJsonObject["data"].asJsonArray.single().asJsonObject
        // The sent trophy is of custom type, owned by u2, with trophyCustom tc1 and the typed
        // review as its message.
        assertEquals(listOf("custom", "u2", "tc1", "Always helps"),
            listOf("type", "owner", "trophyCustom", "message").map { sent[it].asString })
    }

    /** Shows [fragment] as a host app's activity does. */
    private fun host(fragment: Fragment): Activity {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity
    }

    /** The view of the dialog fragment shown under [tag] somewhere in [activity]'s fragments. */
    private fun dialogView(activity: FragmentActivity, tag: String): View {
        // Depth-first: a DialogFragment with the tag and a created view matches; otherwise its
        // child fragments are searched, giving null when nothing matches.
        fun find(fragments: List<Fragment>): DialogFragment? = fragments.firstNotNullOfOrNull {
            (it as? DialogFragment)?.takeIf { d -> d.tag == tag && d.view != null } ?: find(it.childFragmentManager.fragments)
        }
        assertTrue(HostedKit.await { find(activity.supportFragmentManager.fragments) != null })
        // Searches again after the wait, because await only reports success.
        return find(activity.supportFragmentManager.fragments)!!.view!!
    }

    private fun row(root: View, text: String): View {
        assertTrue(HostedKit.await { views(root).any { it is TextView && it.isShown && it.text.toString() == text } })
        // The first shown matching text view is climbed to the view whose parent is the
        // RecyclerView.
        var view = views(root).first { it is TextView && it.isShown && it.text.toString() == text }
        while (view.parent !is RecyclerView) view = view.parent as View
        return view
    }
}
