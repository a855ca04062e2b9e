/*
 * Checks two ways into the signed-in user's profile, both seeded from j24.json: the Me tab of the
 * main screen, reached through openMe, and the user detail activity opened for a locally built
 * User. The Config qualifiers fix a 411 by 891 dp screen for both tests.
 */
package pt.talvenor.bravon.jobs

import android.app.Activity
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pt.talvenor.bravon.core.kit.domain.entity.InAppProduct
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.example.ExampleHost
import pt.talvenor.bravon.example.HostedKit
import pt.talvenor.bravon.example.HostedKit.texts
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.payments.PaymentCheckoutActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.detail.UserDetailActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_media.EditUserMediaActivity

/** J24: my profile from the main menu (tabs, info, poster) and my user detail with its tabs. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class J24MyProfileTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun meTabShowsMyProfileTabsAndPosterPrintOpensCheckout() {
        val main = openMe()
        // The tabs and the info block show once the Me tab has loaded.
        assertTrue(HostedKit.await { texts(main).containsAll(listOf("Info", "Metrics", "Poster", "Wallet", "ana", "Your info")) })

        main.findViewById<View>(R.id.printPoster).performClick()
        // Waits for a started activity without taking it, then takes it on the next line. Checkout
        // itself is never created; only its intent is checked.
        assertTrue(HostedKit.await { shadowOf(main).peekNextStartedActivity() != null })
        val checkout = shadowOf(main).nextStartedActivity
        assertEquals(PaymentCheckoutActivity::class.java.name, checkout.component!!.className)
        // The poster print is sold as product p1, passed under PRODUCT_PRICE.
        assertEquals("p1", checkout.getParcelableExtra<InAppProduct>(PaymentCheckoutActivity.PRODUCT_PRICE)!!._id)
    }

    @Test
    fun myUserDetailShowsTabsAndEditsMedia() {
        HostedKit.start("src/test/resources/seeds/j24.json")
        HostedKit.logIn()
        // Only the id, username and role are set; the detail loads the rest.
        val me = User().apply { _id = "u1"; username = "ana"; role = "user" }
        val detail = HostedKit.open(UserDetailActivity.initIntent(app, me))
        assertTrue(HostedKit.await { texts(detail).containsAll(listOf("Info", "Metrics", "Soft skills", "Hard skills")) })

        detail.findViewById<View>(R.id.editMedia).performClick()
        // The media button must open the media editor.
        assertEquals(EditUserMediaActivity::class.java, HostedKit.follow(detail)!!.javaClass)
    }

    private fun openMe(): Activity {
        HostedKit.start("src/test/resources/seeds/j24.json")
        HostedKit.logIn()
        // The launcher is opened and the main screen it starts is taken by follow before the Me
        // tab is tapped.
        val main = HostedKit.follow(HostedKit.open(ExampleHost.launcherIntent(app)))!!
        main.findViewById<View>(R.id.navigation_profile).performClick()
        return main
    }
}
