/*
 * Walks the Who's who list on the main screen and the actions in a person's options dialog.
 * whoIsWho seeds the API from j23.json, signs in and opens the list for each test. Actions that
 * post (rating, trophy, tip) are checked twice: by the confirmation on the main screen, and by the
 * last entry of the matching API list that list reads. latestDialog waits until a view known to
 * belong to the expected dialog is shown, then returns it. letMessagesGo runs after each test to
 * run out the main looper's delayed work.
 */
package pt.talvenor.bravon.jobs

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pt.talvenor.bravon.example.ExampleHost
import pt.talvenor.bravon.example.HostedKit
import pt.talvenor.bravon.example.HostedKit.texts
import pt.talvenor.bravon.example.HostedKit.views
import pt.talvenor.bravon.kit.R

/**
 * J23: Who's who lists people (the bot apart); a person's options open their profile (info,
 * skills, media), compare, rate, give a trophy and, for admins with the wallet on, tip coins.
 */
@RunWith(RobolectricTestRunner::class)
class J23PeopleTest {

    /** Lets a shown message bar time out, so Material's shared queue does not hold the next test's. */
    @After
    fun letMessagesGo() {
        // Advances the main looper's clock by four seconds and runs every task due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
    }

    /**
     * Set by whoIsWho, not by a setUp method, and read only by list, so list works only after
     * whoIsWho has run in the same test.
     */
    private lateinit var api: String

    @Test
    fun whoIsWhoListsPeopleAndOpensAProfile() {
        val main = whoIsWho()
        // The tab labels and a count are on screen once the list has loaded.
        assertTrue(texts(main).containsAll(listOf("users", "Groups", "(3)")))

        val options = moreOptions(main)
        // The dialog's texts are read from its own window, since it is not part of the main
        // screen's views.
        assertTrue(texts(options.window!!.decorView).contains("eva @ Acme"))
        // With the default account the tip button is present but disabled; anAdminTipsCoins shows
        // it enabled for the other account.
        assertFalse(options.findViewById<View>(R.id.offerTipButton).isEnabled)
        options.findViewById<View>(R.id.viewProfileButton).performClick()

        val profile = HostedKit.follow(main)!!
        assertTrue(HostedKit.await {
            texts(profile).containsAll(listOf("Info", "Metrics", "Soft skills", "Hard skills", "eva", "User", "(3)",
                "Acme", "+351 910 000 000", "Sales lead", "chess, running", "6", "Retail, Banking", "Patient", "Impatient", "Negotiation"))
        })
        // The profile's media pager holds two pages for this person.
        assertEquals(2, profile.findViewById<ViewPager>(R.id.userMediaPager).adapter!!.count)
    }

    @Test
    fun searchingListsThePeopleItNames() {
        val main = whoIsWho()
        assertTrue(texts(main).contains("bruno @ Zeta"))
        // Takes the first Toolbar in the main screen whose menu has the search item;
        // firstNotNullOf throws if none does.
        val search = views(main.window.decorView).filterIsInstance<Toolbar>().firstNotNullOf { it.menu.findItem(R.id.actionSearch) }
        (search.actionView as SearchView).setQuery("bru", false)
        // The search is accepted only when the other person is gone and the searched one stays.
        assertTrue(HostedKit.await { "eva @ Acme" !in texts(main) && "bruno @ Zeta" in texts(main) })
    }

    @Test
    fun compareShowsBothPeople() {
        val main = whoIsWho()
        moreOptions(main).findViewById<View>(R.id.compareButton).performClick()
        // The dialog is recognised by a view only the compare dialog has.
        val compare = latestDialog(R.id.trophiesUser2)
        val shown = listOf(R.id.trophiesUser1, R.id.trophiesUser2, R.id.challengesUser1, R.id.challengesUser2, R.id.experienceUser2)
            .map { compare.findViewById<TextView>(it).text.toString() }
        // The order is trophies for both people, challenges for both, then the second person's
        // experience; the values are the seeded ones.
        assertEquals(listOf("1", "4", "3", "2", "6"), shown)
    }

    @Test
    fun ratingAPersonSendsTheRating() {
        val main = whoIsWho()
        moreOptions(main).findViewById<View>(R.id.rateButton).performClick()
        val rate = latestDialog(R.id.ratingBar)
        // A rating of 4 with a review, after which submit must become enabled.
        rate.findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        rate.findViewById<EditText>(R.id.ratingReview).setText("Great help")
        val submit = rate.findViewById<View>(R.id.submitButton)
        assertTrue(HostedKit.await { submit.isEnabled })
        submit.performClick()

        assertTrue(HostedKit.await { texts(main).any { it.contains("Rating sent.") } })
        val rating = list("/rating/list").last().asJsonObject
        // The owner is the rated person, u3, and the rating is compared as its JSON text, 4.0.
        assertEquals(listOf("u3", "Great help", "4.0"), listOf("owner", "comment", "rating").map { rating[it].asString })
    }

    @Test
    fun givingACustomTrophySendsItsType() {
        val main = whoIsWho()
        moreOptions(main).findViewById<View>(R.id.giveTrophyButton).performClick()
        val give = latestDialog(R.id.trophyListView)
        val types = give.findViewById<RecyclerView>(R.id.trophyListView)
        // Two trophy types are listed, and the test waits for the adapter to report them.
        assertTrue(HostedKit.await { types.adapter?.itemCount == 2 })
        assertTrue(texts(give.window!!.decorView).contains("Stimulus trophy"))
        // The second type is scrolled to and awaited before its text is read, since
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        types.scrollToPosition(1)
        assertTrue(HostedKit.await { types.findViewHolderForAdapterPosition(1) != null })
        assertTrue(texts(give.window!!.decorView).contains("Team player"))
        // Picking the second type, a custom one, decides what the trophy posted below carries.
        types.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        give.findViewById<EditText>(R.id.ratingReview).setText("Thanks for the help")
        give.findViewById<View>(R.id.submitButton).performClick()

        assertTrue(HostedKit.await { texts(main).any { it.contains("Trophy sent.") } })
        val trophy = list("/trophy/list").last().asJsonObject
        // A custom trophy is sent with type custom and the custom trophy's id, tc1, alongside the
        // owner and the message.
        assertEquals(listOf("custom", "tc1", "u3", "Thanks for the help"),
            listOf("type", "trophyCustom", "owner", "message").map { trophy[it].asString })
    }

    @Test
    fun anAdminTipsCoins() {
        // Signs in with the second seeded account, for which the tip button is enabled.
        val main = whoIsWho("rui@example.com", "secret2")
        val options = moreOptions(main)
        assertTrue(options.findViewById<View>(R.id.offerTipButton).isEnabled)
        options.findViewById<View>(R.id.offerTipButton).performClick()
        val tip = latestDialog(R.id.tipCoinsAmount)
        tip.findViewById<EditText>(R.id.tipCoinsAmount).setText("5")
        val submit = tip.findViewById<View>(R.id.submitButton)
        assertTrue(HostedKit.await { submit.isEnabled })
        submit.performClick()

        assertTrue(HostedKit.await { texts(main).any { it.contains("Tip sent.") } })
        // Tips are listed per receiving user, here u3, and the last one holds the 5 coins typed.
        assertEquals(5, list("/coins/tip/u3/list").last().asJsonObject["coins"].asInt)
    }

    private fun whoIsWho(email: String = "ana@example.com", password: String = "secret1"): Activity {
        // Seeding again on each call starts every test from the same data; the returned URL is
        // kept for list.
        api = HostedKit.start("src/test/resources/seeds/j23.json").url()
        HostedKit.logIn(email, password)
        // The launcher opens first, and follow gives the main screen it starts.
        val main = HostedKit.follow(HostedKit.open(ExampleHost.launcherIntent(RuntimeEnvironment.getApplication())))!!
        main.findViewById<View>(R.id.navigation_persons).performClick()
        // Returns only once the list shows the person the other helpers look for.
        assertTrue(HostedKit.await { texts(main).contains("eva @ Acme") })
        return main
    }

    @Test
    fun tappingAPersonsImageOpensTheirProfile() {
        val main = whoIsWho()
        evaRow(main).findViewById<View>(R.id.userImageLayout).performClick()
        val profile = HostedKit.follow(main)!!
        assertTrue(HostedKit.await { texts(profile).containsAll(listOf("eva", "Acme", "Sales lead")) })
    }

    private fun evaRow(main: Activity): View {
        // The person's row is found from their label and climbed to by the itemLayout id; without
        // a match, first throws.
        var row = views(main.window.decorView).first { it is TextView && it.text.toString() == "eva @ Acme" }
        while (row.id != R.id.itemLayout) row = row.parent as View
        return row
    }

    private fun moreOptions(main: Activity): Dialog {
        // The more-options button of that row opens the options dialog, which is recognised by its
        // view-profile button.
        evaRow(main).findViewById<View>(R.id.moreOptions).performClick()
        return latestDialog(R.id.viewProfileButton)
    }

    private fun latestDialog(viewId: Int): Dialog {
        // getLatestDialog can still return an earlier dialog, so the wait is for a view id found
        // only in the expected one.
        assertTrue(HostedKit.await { ShadowDialog.getLatestDialog()?.findViewById<View>(viewId)?.isShown == true })
        return ShadowDialog.getLatestDialog()
    }

    private fun list(path: String): JsonArray =
        JsonParser.parseString(URL(api + path).readText()).asJsonObject["data"].asJsonArray
}
