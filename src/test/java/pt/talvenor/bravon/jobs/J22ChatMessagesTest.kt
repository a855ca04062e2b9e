/*
 * Checks the chat message screens against an API seeded from j22.json, observing socket traffic
 * only on the Android side. Outgoing socket work shows up as service intents started on the
 * application, and incoming events are injected through the broadcast helper. The group test sends
 * and receives a message, the bot test reaches the bot chat from the main screen's persons tab,
 * and the rating test posts through a dialog. services() takes the recorded service starts off the
 * queue, so each call sees only those made since the previous call.
 */
package pt.talvenor.bravon.jobs

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import com.google.gson.JsonParser
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.core.kit.domain.entity.ChatMessage
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.service.sockets.SocketService
import pt.talvenor.bravon.core.kit.domain.service.sockets.chat.SocketChatBroadcast
import pt.talvenor.bravon.example.ExampleHost
import pt.talvenor.bravon.example.HostedKit
import pt.talvenor.bravon.example.HostedKit.texts
import pt.talvenor.bravon.example.HostedKit.views
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.chat.chatMessagesList.BotChatMessagesListActivity
import pt.talvenor.bravon.kit.ui.views.chat.chatMessagesList.ChatMessagesListActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.detail.UserDetailActivity

/**
 * J22: a chat shows the API's messages, joins its socket room, sends typed text through the socket
 * service and shows what the socket delivers; the bot chat lists the users its message names; an
 * individual chat rates the other person.
 */
@RunWith(RobolectricTestRunner::class)
class J22ChatMessagesTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var api: String

    @Before
    fun setUp() {
        api = HostedKit.start("src/test/resources/seeds/j22.json").url()
        HostedKit.logIn()
    }

    @Test
    fun groupChatShowsMessagesSendsTextAndShowsTheSocketEcho() {
        val designTeam = ChatGroup("g1").apply { type = "group"; name = "Design Team" }
        val chat = HostedKit.open(ChatMessagesListActivity.startIntent(app, designTeam))
        assertTrue(HostedKit.await { texts(chat).containsAll(listOf("Hello team", "Hi Rui", "rui")) })
        // The join is found by its OPERATION extra, and PARAM1 carries the group id. first throws
        // if no join was started.
        assertEquals("g1", services().first { it.getIntExtra(SocketService.OPERATION, 0) == SocketService.OPERATION_CHAT_GROUP_JOIN }
            .getStringExtra(SocketService.PARAM1))

        val input = chat.findViewById<EditText>(R.id.chatMessageText)
        input.setText("See you at 5")
        val send = chat.findViewById<View>(R.id.messageButtonSend)
        // Send becomes enabled only after text is present, so the test waits for it.
        assertTrue(HostedKit.await { send.isEnabled })
        send.performClick()
        // Sending goes to the socket service as an intent; the typed text is not checked through
        // the API.
        val sent = services().first { it.getIntExtra(SocketService.OPERATION, 0) == SocketService.OPERATION_CHAT_MESSAGE_TEXT }
        assertEquals("g1", sent.getStringExtra(SocketService.PARAM1))
        // The message travels as a Parcelable in PARAM2, with its type, group and text set by the
        // chat.
        val message = sent.getParcelableExtra<ChatMessage>(SocketService.PARAM2)!!
        assertEquals(listOf("message", "g1", "See you at 5"), listOf(message.type, message.group, message.text))

        val echo = ChatMessage("m3").apply { type = "message"; group = "g1"; text = "See you at 5"; sender = User("u1") }
        // The echo gets its own id, m3, so the read receipt below can be matched to it.
        SocketChatBroadcast.onReceiveChatMessage(app, echo, true)
        // Both conditions must hold at once, so the text is found while the input is empty, that
        // is, in the list and not in the field.
        assertTrue(HostedKit.await { texts(chat).contains("See you at 5") && input.text.isEmpty() })
        // Receiving m3 while the chat is open must start a read operation for it.
        assertEquals("m3", services().first { it.getIntExtra(SocketService.OPERATION, 0) == SocketService.OPERATION_CHAT_MESSAGE_READ }
            .getStringExtra(SocketService.PARAM1))
    }

    @Test
    fun botChatListsTheUsersItNamesAndOpensOne() {
        // The launcher is opened first and the main screen is the activity it starts.
        val main = HostedKit.follow(HostedKit.open(ExampleHost.launcherIntent(app)))!!
        main.findViewById<View>(R.id.navigation_persons).performClick()
        // Looked up again on each call and returns null until a banner is shown, so the wait and
        // the click see the current view.
        fun banner() = views(main.window.decorView).firstOrNull { it.id == R.id.botBanner && it.isShown }
        assertTrue(HostedKit.await { banner() != null })
        banner()!!.performClick()
        val chat = HostedKit.follow(main)!!
        assertTrue(chat is BotChatMessagesListActivity)
        assertTrue(HostedKit.await { texts(chat).containsAll(listOf("They know Kotlin:", "rui", "(3)")) })
        // The bot chat hides both the file button and the action layout; the individual chat below
        // shows the action layout.
        assertEquals(View.GONE, chat.findViewById<View>(R.id.addFileButton).visibility)
        assertEquals(View.GONE, chat.findViewById<View>(R.id.actionLayout).visibility)

        var row = views(chat.window.decorView).first { it is TextView && it.text.toString() == "rui" }
        // Climbs from the username to its row by the itemLayout id.
        while (row.id != R.id.itemLayout) row = row.parent as View
        row.performClick()
        // Consumes the started intent, and only its target class is checked.
        val opened = shadowOf(chat).nextStartedActivity
        assertEquals(UserDetailActivity::class.java.name, opened.component!!.className)
    }

    @Test
    fun individualChatRatesTheOtherPerson() {
        val rui = User("u2").apply { username = "rui" }
        // An individual chat gets the other person as target, and the rating is sent for that
        // user.
        val chat = HostedKit.open(ChatMessagesListActivity.startIntent(app, ChatGroup("c1").apply { type = "individual"; name = "rui"; target = rui }))
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.actionLayout).visibility)
        chat.findViewById<View>(R.id.ratingCardView).performClick()
        // The latest dialog is awaited until its rating bar is shown, then read again for use.
        assertTrue(HostedKit.await { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.ratingBar)?.isShown == true })
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<RatingBar>(R.id.ratingBar).rating = 5f
        val submit = dialog.findViewById<View>(R.id.submitButton)
        assertTrue(HostedKit.await { submit.isEnabled })
        submit.performClick()

        assertTrue(HostedKit.await { texts(chat).any { it.contains("Rating sent.") } })
        // The last entry of the API's rating list is taken as the one just sent.
        val rating = JsonParser.parseString(URL("$api/rating/list").readText()).asJsonObject["data"].asJsonArray.last().asJsonObject
        // asString keeps the number as written in the JSON, so the API must return it as 5.0.
        assertEquals(listOf("u2", "5.0"), listOf(rating["owner"].asString, rating["rating"].asString))
    }

    private fun services(): List<Intent> =
        generateSequence { shadowOf(app).nextStartedService }.toList()
}
