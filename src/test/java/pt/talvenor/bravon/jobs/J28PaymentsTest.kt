/*
 * Exercises payment method choice, checkout and card adding against a server seeded from j28.json,
 * with the card service failing so nothing gets paid. Robolectric does not hand activity results
 * back by itself, so checkout takes each for-result request, follows the started activity and
 * forwards its result through receiveResult. Outcomes are checked on screen and by reading the
 * seeded server's lists through api. letMessagesGo runs after every test to clear the snackbar
 * queue.
 */
package pt.talvenor.bravon.jobs

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.stripe.android.view.CardMultilineWidget
import com.stripe.android.view.PaymentRelayActivity
import java.net.URL
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pt.talvenor.bravon.core.kit.domain.entity.CreditCard
import pt.talvenor.bravon.core.kit.domain.entity.InAppProduct
import pt.talvenor.bravon.example.ExampleHost
import pt.talvenor.bravon.example.HostedKit
import pt.talvenor.bravon.example.HostedKit.texts
import pt.talvenor.bravon.example.HostedKit.views
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.views.payments.PaymentCheckoutActivity
import pt.talvenor.bravon.kit.ui.views.payments.methods.PaymentMethodsActivity
import pt.talvenor.bravon.kit.ui.views.payments.methods.card.PaymentAddCardActivity

/** J28: checkout with a card picked from my payment methods, and a card added; the card service answers unpaid. */
@RunWith(RobolectricTestRunner::class)
class J28PaymentsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Base URL of the seeded server, set before each test and used by get and the list reads.
     */
    private lateinit var api: String

    @Before
    fun setUp() {
        api = HostedKit.start("src/test/resources/seeds/j28.json").url()
        HostedKit.logIn()
    }

    /** Lets a message bar shown by one test go, as Material's one snackbar queue outlives the test. */
    @After
    fun letMessagesGo() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
    }

    @Test
    fun paymentMethodsListTheSavedCardsAndReturnThePickedOne() {
        val methods = HostedKit.open(PaymentMethodsActivity.initIntent(app))
        // Picking a row finishes the methods screen at once, so isFinishing is checked without
        // waiting.
        row(methods, "4242").performClick()
        assertTrue(methods.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(methods).resultCode)
        // The picked card comes back as a parcelable under CREDIT_CARD, and its id and brand must
        // match the seeded card shown as 4242.
        val card = shadowOf(methods).resultIntent.getParcelableExtra<CreditCard>(PaymentMethodsActivity.CREDIT_CARD)!!
        assertEquals(listOf("card_1", "Visa"), listOf(card.id, card.brand))
    }

    @Test
    fun checkoutWithAPickedCardStaysUnpaid() {
        // After the kit's start the main screen holds the logged user, whom checkout bills.
        HostedKit.follow(HostedKit.open(ExampleHost.launcherIntent(app)))!!
        assertTrue(HostedKit.await { UiCacheMemory.USER_ME != null })
        // Amounts are in cents: total 1500 is shown as "€ 15.00" below. Price 1220 and tax 23 are
        // set too, but only the total is checked on screen.
        val poster = InAppProduct().apply { productType = InAppProduct.TYPE.POSTER.key; product = "poster"; price = 1220; tax = 23; total = 1500 }
        val checkout = HostedKit.open(PaymentCheckoutActivity.initIntent(app, poster, null))
        assertTrue(HostedKit.await { texts(checkout).containsAll(listOf("€ 15.00", "Printed and sent to your address.", "Rua Augusta 10, 1100-053, Lisboa, Portugal")) })

        checkout.findViewById<View>(R.id.cardLayoutView).performClick()
        // Takes the for-result request before following, so its intent can route the methods
        // screen's result back to checkout.
        val pick = shadowOf(checkout).nextStartedActivityForResult
        val methods = HostedKit.follow(checkout)!!
        row(methods, "4242").performClick()
        // Forwards the methods screen's result to checkout, which then shows the card as "Visa
        // 4242".
        shadowOf(checkout).receiveResult(pick.intent, shadowOf(methods).resultCode, shadowOf(methods).resultIntent)
        assertTrue(HostedKit.await { "Visa 4242" in texts(checkout) })

        checkout.findViewById<View>(R.id.checkoutButton).performClick()
        // get reads the server's capture_payment record; a card_1 payment method shows that
        // checkout sent the picked card.
        assertTrue(HostedKit.await { get("/order/capture_payment")?.get("paymentMethod")?.asString == "card_1" })
        // The card service's answer comes back through Stripe's relay screen.
        assertTrue(HostedKit.await { shadowOf(checkout).peekNextStartedActivityForResult()?.intent?.component?.className == PaymentRelayActivity::class.java.name })
        // The same hand-off as for the card pick: the relay's result is delivered to checkout by
        // hand.
        val confirm = shadowOf(checkout).nextStartedActivityForResult
        val relay = HostedKit.follow(checkout)!!
        shadowOf(checkout).receiveResult(confirm.intent, shadowOf(relay).resultCode, shadowOf(relay).resultIntent)
        assertTrue(HostedKit.await { texts(checkout).any { it.contains("IOException during API request to Stripe") } })
        // Checkout stays open after the card service's error, and the user's poster print list on
        // the server stays empty.
        assertFalse(checkout.isFinishing)
        assertTrue(URL("$api/user/u1/poster/print/list").readText().contains("\"data\":[]"))
    }

    @Test
    fun addingACardIsRefusedByTheCardService() {
        val methods = HostedKit.open(PaymentMethodsActivity.initIntent(app))
        methods.findViewById<View>(R.id.addCreditCardButton).performClick()
        val add = HostedKit.follow(methods)!!
        assertTrue(add is PaymentAddCardActivity)

        val card = add.findViewById<CardMultilineWidget>(R.id.cardInputWidget)
        card.findViewById<EditText>(com.stripe.android.R.id.et_add_source_card_number_ml).setText("4000056655665556")
        card.findViewById<EditText>(com.stripe.android.R.id.et_add_source_expiry_ml).setText("1230")
        card.findViewById<EditText>(com.stripe.android.R.id.et_add_source_cvc_ml).setText("123")
        card.findViewById<EditText>(com.stripe.android.R.id.et_add_source_postal_ml).setText("10001")
        // card is non-null only once the widget accepts all four fields, so the save below sends a
        // complete card.
        assertTrue(card.card != null)
        add.findViewById<View>(R.id.saveCardButton).performClick()

        assertTrue(HostedKit.await { texts(add).any { it.contains("IOException during API request to Stripe") } })
        assertFalse(add.isFinishing)
        // The list total stays at 1, so the refused card was not added next to the seeded one.
        assertEquals(1, JsonParser.parseString(URL("$api/credit-card/list").readText()).asJsonObject["total"].asInt)
    }

    /**
     * Fetches [path] from the server and returns its "data" object, or null when the answer has
     * none.
     */
    private fun get(path: String) =
        JsonParser.parseString(URL(api + path).readText()).asJsonObject["data"]?.asJsonObject

    /**
     * Waits for [text] on screen, then climbs from the first shown matching text view to its
     * RecyclerView item.
     */
    private fun row(activity: Activity, text: String): View {
        assertTrue(HostedKit.await { text in texts(activity) })
        var view = views(activity.window.decorView).first { it is TextView && it.isShown && it.text.toString() == text }
        while (view.parent !is RecyclerView) view = view.parent as View
        return view
    }
}
