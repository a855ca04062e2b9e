/*
 * Checks the main screen reached by starting the j07 seed, logging in and following the launcher.
 * The tests cover the bottom bar's items and the fragment each one shows, topic messages across
 * tabs, and the games badge. shown reads the fragment in R.id.container, and badges walks the view
 * tree for QBadgeView instances; both are read again after each tap or wait.
 */
package pt.talvenor.bravon.jobs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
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
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.academy.AcademyFragment
import pt.talvenor.bravon.kit.ui.views.games.GameListFragment
import pt.talvenor.bravon.kit.ui.views.users.profile.user_main_profile.UserMainProfileFragment
import pt.talvenor.bravon.kit.ui.views.wall.WallFragment
import q.rorbin.badgeview.QBadgeView

/** J7: the main screen's bottom menu (configured items the services allow), its topic messages and badges. */
@RunWith(RobolectricTestRunner::class)
class J07MainScreenTest {

    private fun main(): AppCompatActivity {
        HostedKit.start("src/test/resources/seeds/j07.json")
        HostedKit.logIn()
        return HostedKit.follow(HostedKit.open(ExampleHost.launcherIntent(RuntimeEnvironment.getApplication()))) as AppCompatActivity
    }

    @Test
    fun menuHoldsTheAllowedItemsAndEachOpensItsScreen() {
        val main = main()
        val menu = main.findViewById<BottomNavigationView>(R.id.main_bottom_bar).menu
        // The titles and their order are what the seeded configuration allows; the games item is
        // titled Performance.
        assertEquals(listOf("Wall", "Performance", "Academy", "Me"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        assertEquals(WallFragment::class.java, shown(main))
        // The map ends with the wall item, so after visiting the other three tabs the loop
        // finishes back on the starting tab.
        mapOf(R.id.navigation_games to GameListFragment::class.java, R.id.navigation_academy to AcademyFragment::class.java,
            R.id.navigation_profile to UserMainProfileFragment::class.java, R.id.navigation_wall to WallFragment::class.java)
            .forEach { (item, screen) ->
                main.findViewById<View>(item).performClick()
                HostedKit.settle(200)
                assertEquals(screen, shown(main))
            }
    }

    @Test
    fun topicMessagesShowOnTheirTabs() {
        val main = main()
        val list = main.findViewById<ViewGroup>(R.id.topicMessagesList)
        // The message is awaited on the default tab, then checked again after switching to
        // Academy, where the big quote layout is also visible.
        assertTrue(HostedKit.await { texts(list).contains("Share a win today") })
        main.findViewById<View>(R.id.navigation_academy).performClick()
        HostedKit.settle(200)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.bigQuoteLayout).visibility)
        assertTrue(texts(list).contains("Share a win today"))
    }

    @Test
    fun gamesBadgeSitsOnTheGamesItemWhenAServiceIsOff() {
        val main = main()
        assertTrue(HostedKit.await { badges(main.window.decorView).isNotEmpty() })
        // single() also asserts that the whole window holds exactly one badge.
        val badge = badges(main.window.decorView).single()
        // The badge's parent has to contain the games item, which places the badge in that item's
        // container.
        assertTrue((badge.parent as ViewGroup).findViewById<View>(R.id.navigation_games) != null)
        val canvas = Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888))
        // Drawing onto a 200 by 200 bitmap lets the shadow canvas record the text; the first text
        // drawn is the badge count, 3.
        badge.draw(canvas)
        assertEquals("3", shadowOf(canvas).getDrawnTextEvent(0).text)
    }

    /**
     * Null when the container holds no fragment.
     */
    private fun shown(main: AppCompatActivity): Class<*>? = main.supportFragmentManager.findFragmentById(R.id.container)?.javaClass

    /**
     * Searches depth-first and returns a QBadgeView without looking at its children.
     */
    private fun badges(view: View): List<QBadgeView> = when (view) {
        is QBadgeView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { badges(view.getChildAt(it)) }
        else -> emptyList()
    }
}
