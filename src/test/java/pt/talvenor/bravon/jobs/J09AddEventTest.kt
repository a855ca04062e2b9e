/*
 * Tests the add-event screen from its three entry points: the wall's add button,
 * startAddEventGameActivity and startAddEventWallActivity. Each test starts HostedKit with the j09
 * seed and logs in, fills the title and message with type, picks a game or users with choose, and
 * posts with send. list then reads what the server stored under a path, using the logged-in token.
 * The last test checks the camera option's permission request in place of a post.
 */
package pt.talvenor.bravon.jobs

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.IntentFilter
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import pt.talvenor.bravon.example.ExampleHost
import pt.talvenor.bravon.example.HostedKit
import pt.talvenor.bravon.example.HostedKit.views
import pt.talvenor.bravon.kit.BravonKitUI
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views.wall.add_event.AddEventActivity

/** J9: a post added to the wall from the wall's button (mode 0), to a game (mode 1) or to chosen users (mode 2). */
@RunWith(RobolectricTestRunner::class)
class J09AddEventTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun wallButtonPostsANewsItemToTheWall() {
        HostedKit.start("src/test/resources/seeds/j09.json")
        HostedKit.logIn()
        val main = HostedKit.follow(HostedKit.open(ExampleHost.launcherIntent(app)))!!
        HostedKit.settle(500)
        main.findViewById<View>(R.id.addWallNotificationFab).performClick()
        // The add button opens its choices, and the news choice starts AddEventActivity.
        main.findViewById<View>(R.id.addNewsLayout).performClick()
        val screen = HostedKit.follow(main)!!
        assertEquals(AddEventActivity::class.java, screen.javaClass)

        type(screen, "Office party", "Friday at six")
        screen.findViewById<EditText>(R.id.eventLinkText).setText("https://example.com/party")
        send(screen)
        // A news post from the wall button is stored under /wall-event with type info, the message
        // in info and the link in url.
        val posted = list("/wall-event").first { it["title"].asString == "Office party" }
        assertEquals("info", posted["type"].asString)
        assertEquals("Office party", posted["title"].asString)
        assertEquals("Friday at six", posted["info"].asString)
        assertEquals("https://example.com/party", posted["url"].asString)
    }

    @Test
    fun gameModePostsToTheChosenGame() {
        val screen = open(BravonKitUI.startAddEventGameActivity(app))
        screen.findViewById<View>(R.id.eventOptionsGameLayout).performClick()
        // Tapping the game option opens a selection dialog, and choosing Sales Cup shows it as the
        // selected game.
        choose("Sales Cup")
        assertEquals("Sales Cup", screen.findViewById<TextView>(R.id.nameGame).text.toString())

        // An empty title is accepted in game mode; only the message is checked on the server.
        type(screen, "", "Great week")
        send(screen)
        // With a game chosen, the post goes to that game's event list for g1, and single()
        // requires it to be the only record there.
        val posted = list("/game/g1/event").single()
        assertEquals("info", posted["type"].asString)
        assertEquals("Great week", posted["info"].asString)
    }

    @Test
    fun gameModeWithoutAGameSendsOnlyAMessageAndNoLink() {
        val screen = open(BravonKitUI.startAddEventGameActivity(app))
        HostedKit.settle(500)
        // Send is disabled until a message is typed, and clicking it anyway leaves the screen
        // open.
        assertFalse(screen.findViewById<View>(R.id.actionSend).isEnabled)
        screen.findViewById<View>(R.id.actionSend).performClick()
        HostedKit.settle(300)
        assertFalse(screen.isFinishing)

        type(screen, "", "Quiet week")
        send(screen)
        // Without a chosen game the post lands under /wall-event, and because no link was typed
        // its record has no url key.
        assertFalse(list("/wall-event").first { it["info"].asString == "Quiet week" }.has("url"))
    }

    @Test
    fun wallModePostsToTheChosenUsers() {
        val screen = open(BravonKitUI.startAddEventWallActivity(app))
        screen.findViewById<View>(R.id.eventOptionsUserLayout).performClick()
        choose("rui")
        // One chosen user gives the count text "1 users"; the user shown as rui is stored as owner
        // u2.
        assertEquals("1 users", screen.findViewById<TextView>(R.id.numberOfUsers).text.toString())

        type(screen, "Hello Rui", "Welcome")
        send(screen)
        val posted = list("/wall-event").first { it["title"].asString == "Hello Rui" }
        assertEquals(listOf("u2"), posted["owners"].asJsonArray.map { it.asString })
    }

    @Test
    fun cameraAsksForTheCameraBeforeItOpens() {
        val screen = open(BravonKitUI.startAddEventWallActivity(app))
        val camera = ComponentName("example.camera", "example.camera.Capture")
        shadowOf(app.packageManager).addActivityIfNotPresent(camera)
        // A capture activity is registered so that an image-capture intent can resolve.
        shadowOf(app.packageManager).addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE))
        // Storage permissions are granted, but CAMERA is not.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        HostedKit.settle(300)

        screen.findViewById<View>(R.id.addWallEventImage).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.itemMenuCamera))
        // Choosing the camera asks for CAMERA alone, and the next activity started for result is
        // not the capture intent.
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(screen).lastRequestedPermission.requestedPermissions.toList())
        assertFalse(shadowOf(screen).nextStartedActivityForResult.intent.action == MediaStore.ACTION_IMAGE_CAPTURE)
    }

    private fun open(intent: android.content.Intent): Activity {
        HostedKit.start("src/test/resources/seeds/j09.json")
        HostedKit.logIn()
        return HostedKit.open(intent)
    }

    private fun type(screen: Activity, title: String, message: String) {
        screen.findViewById<EditText>(R.id.eventTitleText).setText(title)
        screen.findViewById<EditText>(R.id.eventMessageText).setText(message)
    }

    /** Taps Send once it is enabled and waits until the screen closes with its result. */
    private fun send(screen: Activity) {
        // Send is awaited until it is enabled, because its state follows the form contents.
        assertTrue(HostedKit.await { screen.findViewById<View>(R.id.actionSend).isEnabled })
        screen.findViewById<View>(R.id.actionSend).performClick()
        assertTrue(HostedKit.await { screen.isFinishing })
        // The screen has to close with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    /** Taps the row showing [name] in the open selection dialog, then its save button. */
    private fun choose(name: String) {
        // The wait covers both the dialog appearing and a row with the name being filled in.
        assertTrue(HostedKit.await { ShadowDialog.getLatestDialog()?.let { rows(it.window!!.decorView, name).isNotEmpty() } == true })
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        rows(dialog, name).first().performClick()
        // The screen is settled after the row tap so the selection registers before save.
        HostedKit.settle(300)
        dialog.findViewById<View>(R.id.saveButton).performClick()
        HostedKit.settle(300)
    }

    /**
     * Rows are views directly inside a RecyclerView that show the name as a TextView's whole text.
     * When a row has a gameLayout child, that child is the click target; otherwise the row itself
     * is.
     */
    private fun rows(root: View, name: String): List<View> =
        views(root).filter { v -> v.parent is RecyclerView && views(v).any { it is TextView && it.text.toString() == name } }
            .map { it.findViewById<View>(R.id.gameLayout) ?: it }

    /** The records the stand-in holds under [path]. */
    private fun list(path: String): List<JsonObject> {
        val token = Injection.provideAuthTokenManager(app).getToken()!!.token
        // The server's address comes from the result of HostedKit.start(), and each path is read
        // through its /list suffix with a bearer token.
        val connection = URL(HostedKit.start().url() + "$path/list").openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", "Bearer $token")
        // The records are the entries of the response's data array.
        return (JsonParser.parseString(connection.inputStream.reader().readText()).asJsonObject["data"] as JsonArray).map { it.asJsonObject }
    }
}
