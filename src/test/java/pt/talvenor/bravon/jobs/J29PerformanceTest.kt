/*
 * Shows the user metrics fragment in a bare AppCompatActivity and checks what it renders from the
 * j29 seed. The first test needs the logged user cached in UiCacheMemory.USER_ME, so it opens the
 * launcher and waits for the main screen to set it before building the view. The second test
 * passes a User made from the id "u2" instead. row climbs from a label to its list item so a
 * rating's detail can be opened.
 */
package pt.talvenor.bravon.jobs

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.example.ExampleHost
import pt.talvenor.bravon.example.HostedKit
import pt.talvenor.bravon.example.HostedKit.texts
import pt.talvenor.bravon.example.HostedKit.views
import pt.talvenor.bravon.kit.BravonKitUI
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.views.performance.ratings.UserDetailRatingsActivity

/** J29: my performance metrics (month, week, best day), my ratings and results; a rating opens its detail. */
@RunWith(RobolectricTestRunner::class)
class J29PerformanceTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun metricsShowStatsRatingsAndResultsAndARatingOpensItsDetail() {
        HostedKit.start("src/test/resources/seeds/j29.json")
        HostedKit.logIn()
        // After the kit's start the main screen holds the logged user, whom the host shows.
        HostedKit.follow(HostedKit.open(ExampleHost.launcherIntent(app)))!!
        // instantiateUserMetricsView below is given USER_ME, so the test waits until the main
        // screen has set it.
        assertTrue(HostedKit.await { UiCacheMemory.USER_ME != null })
        val metrics = host(BravonKitUI.instantiateUserMetricsView(app, UiCacheMemory.USER_ME!!))

        // Waits for ratings and results from the seed together, so both lists have loaded before
        // the layout checks.
        assertTrue(HostedKit.await { texts(metrics).containsAll(listOf("My ratings", "rui", "My results", "Sales Sprint", "1st", "( 12 sales )", "60 Points")) })
        // For this seed both the best month and the best week layouts are visible.
        assertEquals(View.VISIBLE, metrics.findViewById<View>(R.id.layoutBestMonth).visibility)
        assertEquals(View.VISIBLE, metrics.findViewById<View>(R.id.layoutBestWeek).visibility)

        row(metrics, "rui").performClick()
        // follow returns the activity started by clicking the rating row.
        val detail = HostedKit.follow(metrics)!!
        assertEquals(UserDetailRatingsActivity::class.java, detail.javaClass)
        assertTrue(HostedKit.await { texts(detail).containsAll(listOf("rui", "\u275D Clear demo")) })
    }

    @Test
    fun anotherUsersMetricsShowThatUsersStats() {
        HostedKit.start("src/test/resources/seeds/j29.json")
        HostedKit.logIn()
        // Only the id is set on this User; "90 Points" differs from the logged user's "60 Points",
        // which shows the view loaded u2's stats.
        val metrics = host(BravonKitUI.instantiateUserMetricsView(app, User("u2")))
        assertTrue(HostedKit.await { "90 Points" in texts(metrics) })
    }

    /** Shows [fragment] as a host app's activity does. */
    private fun host(fragment: Fragment): Activity {
        // A plain AppCompatActivity is built and started, then commitNow adds the fragment at once
        // so its view exists when host returns.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity
    }

    private fun row(activity: Activity, text: String): View {
        // The first shown text view with [text] is climbed to the item view whose parent is the
        // RecyclerView.
        var view = views(activity.window.decorView).first { it is TextView && it.isShown && it.text.toString() == text }
        while (view.parent !is RecyclerView) view = view.parent as View
        return view
    }
}
