/*
 * Opens the Academy tab of the launched host app against the j18 seed, waits for the "Sales"
 * category and its "Selling basics" course, and taps the course. It then checks that the followed
 * detail screen shows its Modules, Info and Rewards labels, a module with its description, and the
 * rewards.
 */
package pt.talvenor.bravon.jobs

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pt.talvenor.bravon.example.ExampleHost
import pt.talvenor.bravon.example.HostedKit
import pt.talvenor.bravon.example.HostedKit.texts
import pt.talvenor.bravon.example.HostedKit.views
import pt.talvenor.bravon.kit.R

/** J18: the Academy tab lists courses by category; a course opens its detail (modules, info, rewards). */
@RunWith(RobolectricTestRunner::class)
class J18AcademyTest {

    @Test
    fun academyListsCoursesByCategoryAndOpensCourseDetail() {
        HostedKit.start("src/test/resources/seeds/j18.json")
        HostedKit.logIn()
        val main = HostedKit.follow(HostedKit.open(ExampleHost.launcherIntent(RuntimeEnvironment.getApplication())))!!
        // Selects the Academy item of the main screen's bottom navigation instead of the games
        // tab.
        main.findViewById<View>(R.id.navigation_academy).performClick()
        assertTrue(HostedKit.await { texts(main).containsAll(listOf("Sales", "Selling basics")) })

        var course = views(main.window.decorView).first { it is TextView && it.text.toString() == "Selling basics" }
        // Climbs from the course name to its courseLayout, the view that takes the click. The cast
        // fails if none exists.
        while (course.id != R.id.courseLayout) course = course.parent as View
        course.performClick()

        val detail = HostedKit.follow(main)!!
        assertTrue(HostedKit.await {
            // Expects the tab labels, the "Opening a sale" module and its text, and the rewards
            // "Certificate" and "1 trophies".
            texts(detail).containsAll(listOf("Modules", "Info", "Rewards", "Opening a sale",
                "How to open and close a sale.", "Certificate", "1 trophies"))
        })
    }
}
