/*
 * Checks the wallet fragment hosted the way a host app would. openWallet starts the server from
 * j27.json, logs in, waits for the launcher to start its next screen, then adds the wallet
 * fragment to a bare AppCompatActivity and waits for the seeded values. Tests switch tabs with
 * tab, open the archive through the menu, and use row to reach a game's convert button, checking
 * conversions on the seeded server through api.
 */
package pt.talvenor.bravon.jobs

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pt.talvenor.bravon.example.ExampleHost
import pt.talvenor.bravon.example.HostedKit
import pt.talvenor.bravon.example.HostedKit.texts
import pt.talvenor.bravon.example.HostedKit.views
import pt.talvenor.bravon.kit.BravonKitUI
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.wallet.archive.WalletArchivedListActivity

/** J27: the wallet view (coin totals, game coins, coupons, vouchers), its archive, and a game's coins made a voucher. */
@RunWith(RobolectricTestRunner::class)
class J27WalletTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Base URL of the seeded server, read directly when checking the conversion list.
     */
    private lateinit var api: String
    /**
     * The activity hosting the wallet fragment, set before each test by openWallet.
     */
    private lateinit var wallet: Activity

    @Before
    fun openWallet() {
        api = HostedKit.start("src/test/resources/seeds/j27.json").url()
        HostedKit.logIn()
        // The kit's start loads the organization's services before the host shows any view.
        val loader = HostedKit.open(ExampleHost.launcherIntent(app))
        // The launcher's started activity is never followed; only the fact that it was started is
        // awaited.
        assertTrue(HostedKit.await { shadowOf(loader).peekNextStartedActivity() != null })
        wallet = host(BravonKitUI.instantiateWalletView(app))
        // All four values come from the seed, so seeing them means the wallet's data has loaded.
        assertTrue(HostedKit.await { texts(wallet).containsAll(listOf("120", "7", "Sales Sprint", "50 coins")) })
    }

    @Test
    fun walletShowsCoinsCouponsVouchersAndTheArchive() {
        tab("Coupons").performClick()
        assertTrue(HostedKit.await { "Free coffee" in texts(wallet) })
        tab("Vouchers").performClick()
        assertTrue(HostedKit.await { "ABC123" in texts(wallet) })

        // The archive opens from the wallet activity's menu item, clicked through its shadow.
        shadowOf(wallet).clickMenuItem(R.id.actionArchived)
        val archive = HostedKit.follow(wallet)!!
        assertEquals(WalletArchivedListActivity::class.java, archive.javaClass)
        assertTrue(HostedKit.await { texts(archive).containsAll(listOf("Old cinema ticket", "OLD999")) })
    }

    @Test
    fun completedGameCoinsConvertToAVoucherAndOthersWarn() {
        row("Quiz Week").findViewById<View>(R.id.convertVoucher).performClick()
        assertTrue(HostedKit.await { texts(wallet).any { it.contains("The coin game is not complete.") } })
        // Advances the main looper four seconds so the first warning's message bar is gone before
        // the second result is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))

        row("Sales Sprint").findViewById<View>(R.id.convertVoucher).performClick()
        assertTrue(HostedKit.await { texts(wallet).any { it.contains("Voucher created.") } })
        // Reads game g1's conversion list straight from the server; a total of 1 means exactly one
        // conversion was recorded.
        assertTrue(java.net.URL("$api/voucher/convert/g1/list").readText().contains("\"total\":1"))
    }

    /** Shows [fragment] as a host app's activity does. */
    private fun host(fragment: Fragment): Activity {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity
    }

    /**
     * Returns the parent of the first text view titled [title], the tab view that gets the click.
     */
    private fun tab(title: String): View =
        views(wallet.window.decorView).first { it is TextView && it.text.toString() == title }.parent as View

    /**
     * Climbs from the first shown text view with [text] to the item view whose parent is the
     * RecyclerView, so buttons inside that row can be found by id.
     */
    private fun row(text: String): View {
        var view = views(wallet.window.decorView).first { it is TextView && it.isShown && it.text.toString() == text }
        while (view.parent !is RecyclerView) view = view.parent as View
        return view
    }
}
