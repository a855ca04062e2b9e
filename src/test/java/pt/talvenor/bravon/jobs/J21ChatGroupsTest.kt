/*
 * Exercises the chat-group screens against an API seeded from j21.json: the groups list, the
 * create screen, a group's chat, its detail and the edit screen. Each test opens one activity and
 * drives it with clicks and toolbar menu items. It then follows the activity that was started and
 * checks the text on screen, the returned result or what the API stores. api holds the base URL
 * set in setUp and is read by get and by the raw URL checks. tapMenu, row and groupRow wait for
 * their views before acting, and the flows depend on that.
 */
package pt.talvenor.bravon.jobs

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.core.kit.domain.service.sockets.chat_group.SocketChatGroupBroadcast
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.example.HostedKit
import pt.talvenor.bravon.example.HostedKit.texts
import pt.talvenor.bravon.example.HostedKit.views
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.chat.ChatGroupListActivity
import pt.talvenor.bravon.kit.ui.views.chat.chatGroupCreate.ChatGroupCreateActivity
import pt.talvenor.bravon.kit.ui.views.chat.chatGroupDetail.ChatGroupDetailActivity

/** J21: chat groups: the groups list (updated live from the socket), create a group, a group's detail and editing it. */
@RunWith(RobolectricTestRunner::class)
class J21ChatGroupsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Base URL of the seeded API; every path in the checks is appended to it.
     */
    private lateinit var api: String

    @Before
    fun setUp() {
        api = HostedKit.start("src/test/resources/seeds/j21.json").url()
        HostedKit.logIn()
    }

    @Test
    fun groupsListThenCreateGroupWithTwoMembers() {
        val list = HostedKit.open(Intent(app, ChatGroupListActivity::class.java))
        assertTrue(HostedKit.await { texts(list).containsAll(listOf("Design Team", "2 members")) })
        // The list shows group names and counts but no member usernames.
        assertFalse(texts(list).contains("rui"))
        val update = ChatGroup("g1").apply { type = "group"; name = "Design Team"; members = 2; unreadMessages = 5 }
        // A socket update for g1 carrying five unread messages is sent through the broadcast
        // helper to the list that is already open, which then must show 5.
        SocketChatGroupBroadcast.onReceiveChatGroup(app, update)
        assertTrue(HostedKit.await { texts(list).contains("5") })

        // tapMenu waits for the item to be enabled, so the tap cannot be lost while the menu is
        // still being built.
        tapMenu(list, R.id.actionChatGroupAdd)
        val create = HostedKit.follow(list)!!
        assertTrue(HostedKit.await { texts(create).containsAll(listOf("rui", "eva")) })
        create.findViewById<EditText>(R.id.groupName).setText("Sales Crew")
        row(create, R.id.membersList, 0).performClick()
        row(create, R.id.membersList, 1).performClick()
        // Two rows tapped should give a count of two selected.
        assertTrue(texts(create).contains("2 members selected"))
        tapMenu(create, R.id.actionSave)

        assertTrue(HostedKit.await { create.isFinishing })
        // Robolectric records the result set by the create screen; RESULT_OK together with the
        // ChatGroup extra is how the caller gets the new group.
        assertEquals(Activity.RESULT_OK, shadowOf(create).resultCode)
        val created = shadowOf(create).resultIntent.getParcelableExtra<ChatGroup>(ChatGroupCreateActivity.CHAT_GROUP)!!
        assertEquals("Sales Crew", created.name)
        // The returned id is used to read the group back from the API.
        val stored = get("/chat/group/${created._id}")
        // Rows 0 and 1 correspond to users u2 and u3 in that order. Gson's compact toString makes
        // the comparison exact text.
        assertEquals("[\"u2\",\"u3\"]", stored["users"].toString())
    }

    @Test
    fun creatingWithOneMemberShowsTheErrorAndSendsNothing() {
        val create = HostedKit.open(ChatGroupCreateActivity.initIntent(app))
        assertTrue(HostedKit.await { texts(create).contains("eva") })
        create.findViewById<EditText>(R.id.groupName).setText("Solo")
        row(create, R.id.membersList, 1).performClick()
        tapMenu(create, R.id.actionSave)

        // The expected text is taken from AppError rather than written out, so the check follows
        // the string resource; contains allows extra text around it.
        val error = AppError.ERROR_CHAT_GROUP_MEMBERS_MISSING.getMessage(app)
        assertTrue(HostedKit.await { texts(create).any { it.contains(error) } })
        // Gives a request time to arrive, if one were sent, before the test checks that the screen
        // stayed open and the API list has no group named Solo.
        HostedKit.settle(500)
        assertFalse(create.isFinishing)
        // The group name is searched for in the raw list body.
        assertFalse(URL("$api/chat/group/list").readText().contains("Solo"))
    }

    @Test
    fun ownerOpensDetailFromTheGroupChatAddsAMemberAndRenamesTheGroup() {
        val list = HostedKit.open(Intent(app, ChatGroupListActivity::class.java))
        // Tapping a group row opens the group's chat, and the detail is reached from the chat's
        // menu.
        groupRow(list, "Ops Team").performClick()
        val chat = HostedKit.follow(list)!!
        tapMenu(chat, R.id.actionChatGroupDetail)
        val detail = HostedKit.follow(chat)!!
        assertTrue(HostedKit.await { texts(detail).containsAll(listOf("Ops Team", "Created by Ana Silva", "ana", "rui")) })

        tapMenu(detail, R.id.actionChatGroupEdit)
        // Peeked, not consumed, so follow can still take it. The intent is kept to hand the edit
        // result back to detail at the end.
        val editIntent = shadowOf(detail).peekNextStartedActivityForResult().intent
        val edit = HostedKit.follow(detail)!!
        val name = edit.findViewById<EditText>(R.id.groupName)
        assertTrue(HostedKit.await { name.text.toString() == "Ops Team" })
        // Adding the member at position 1 must bring the count shown to 3.
        row(edit, R.id.membersList, 1).findViewById<View>(R.id.memberAddButton).performClick()
        assertTrue(HostedKit.await { texts(edit).contains("3 members") })
        name.setText("Ops Guild")
        tapMenu(edit, R.id.actionSave)

        assertTrue(HostedKit.await { edit.isFinishing })
        // The rename reaches the API before the result is handed back.
        assertEquals("Ops Guild", get("/chat/group/g2")["name"].asString)
        // Robolectric does not pass results between activities on its own, so the edit screen's
        // code and intent go back to detail with the intent it was started by. Detail then shows
        // the new name.
        shadowOf(detail).receiveResult(editIntent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        assertTrue(HostedKit.await { texts(detail).contains("Ops Guild") })
    }

    @Test
    fun tappingAGroupsImageOpensTheGroup() {
        val list = HostedKit.open(Intent(app, ChatGroupListActivity::class.java))
        // The image inside the row opens the detail directly, not the chat as a tap on the row
        // does.
        groupRow(list, "Design Team").findViewById<View>(R.id.groupImageText).performClick()
        val detail = HostedKit.follow(list)!!
        assertEquals(ChatGroupDetailActivity::class.java, detail.javaClass)
        assertTrue(HostedKit.await { texts(detail).containsAll(listOf("Design Team", "Created by Ana Silva")) })
    }

    private fun groupRow(list: Activity, name: String): View {
        assertTrue(HostedKit.await { texts(list).contains(name) })
        // Takes the first TextView with this exact text, shown or not, then climbs to its row by
        // the itemLayout id. A row without that id ends in a ClassCastException at the decor view.
        var row = views(list.window.decorView).first { it is TextView && it.text.toString() == name }
        while (row.id != R.id.itemLayout) row = row.parent as View
        return row
    }

    private fun tapMenu(activity: Activity, id: Int) {
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        // The item must exist and be enabled; a null item keeps the wait going.
        assertTrue(HostedKit.await { toolbar.menu.findItem(id)?.isEnabled == true })
        // Runs the item as a menu click would, through the activity's handler.
        toolbar.menu.performIdentifierAction(id, 0)
    }

    private fun get(path: String): JsonObject =
        JsonParser.parseString(URL(api + path).readText()).asJsonObject["data"].asJsonObject

    private fun row(activity: Activity, listId: Int, position: Int): View {
        val list = activity.findViewById<RecyclerView>(listId)
        // The wait's result is not asserted, so a row that never binds fails at the !! below
        // instead. Only positions already laid out have a holder.
        HostedKit.await { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
}
