/*
 * Drives two course journeys through the kit's own activities against an API seeded from j20.json.
 * Each test builds a Course locally, opens the activity for it and clicks through to the next
 * activity. It then checks that activity's type, its text or the API's lists. setUp must run
 * before each test: start seeds the API and logIn opens the session. rowOf turns a shown label
 * into the list row that takes the click.
 */
package pt.talvenor.bravon.jobs

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.InAppProduct
import pt.talvenor.bravon.example.HostedKit
import pt.talvenor.bravon.example.HostedKit.texts
import pt.talvenor.bravon.example.HostedKit.views
import pt.talvenor.bravon.kit.BravonKitUI
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.academy.courseDetail.CourseDetailActivity
import pt.talvenor.bravon.kit.ui.views.certificate.UserCertificatePreviewActivity
import pt.talvenor.bravon.kit.ui.views.payments.PaymentCheckoutActivity

/** J20: a course certificate previewed and its print bought at checkout; a course bought in-app stays unpaid. */
@RunWith(RobolectricTestRunner::class)
class J20CertificateTest {

    /**
     * A getter, so each use calls getApplication again rather than holding a value from when the
     * instance was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        HostedKit.start("src/test/resources/seeds/j20.json")
        HostedKit.logIn()
    }

    @Test
    fun certificatePreviewOpensCheckoutWithThePrintPrice() {
        // FREE status is set on the locally built course; the module list is started for it, and
        // the test waits for the certificate row to appear before clicking.
        val course = Course("c1").apply { name = "Selling basics"; purchaseStatus = Course.PURCHASE_TYPE.FREE.type }
        val modules = HostedKit.open(BravonKitUI.startLessonModuleListActivity(app, course, null))
        assertTrue(HostedKit.await { "Your certificate" in texts(modules) })
        // The click goes to the row item under the RecyclerView, found by climbing up from its
        // label.
        rowOf(modules, "Your certificate").performClick()

        // The !! fails the test when the module list started no activity.
        val preview = HostedKit.follow(modules)!!
        assertTrue(preview is UserCertificatePreviewActivity)
        preview.findViewById<View>(R.id.printCertificateButton).performClick()

        val checkout = HostedKit.follow(preview)!!
        assertTrue(checkout is PaymentCheckoutActivity)
        // Awaited, so a price filled in after checkout opens still passes.
        assertTrue(HostedKit.await { "€ 15.00" in texts(checkout) })
    }

    @Test
    fun buyingACourseInAppLeavesItUnpaid() {
        val course = Course("c2").apply {
            // UNPAID together with a Google SKU makes this a course sold in-app.
            name = "Advanced selling"; purchaseStatus = Course.PURCHASE_TYPE.UNPAID.type
            inAppProduct = InAppProduct().apply { googleSKU = "course_c2" }
        }
        val detail = HostedKit.open(CourseDetailActivity.initIntent(app, course, null))
        val buy = detail.findViewById<View>(R.id.buyButton)
        assertEquals(View.VISIBLE, buy.visibility)
        buy.performClick()
        // Lets pending work run before the button and the API are checked again.
        HostedKit.settle()

        assertEquals(View.VISIBLE, buy.visibility)
        // Compared as raw text, so the API must answer with a compact empty array for its data.
        assertTrue(URL("${HostedKit.start().url()}/academy/course/purchase/list").readText().contains("\"data\":[]"))
    }

    private fun rowOf(activity: Activity, text: String): View {
        // Only a shown TextView with exactly this text matches; with none, first throws
        // NoSuchElementException.
        var view = views(activity.window.decorView).first { it is TextView && it.isShown && it.text.toString() == text }
        // Climbs until the parent is a RecyclerView. A label outside any list reaches the decor
        // view, whose parent is not a View, so the cast throws.
        while (view.parent !is RecyclerView) view = view.parent as View
        return view
    }
}
