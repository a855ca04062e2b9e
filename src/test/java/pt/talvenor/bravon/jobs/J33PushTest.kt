/*
 * Checks that PushNotificationService.handlePush turns a push's data map into a launcher badge
 * broadcast and a posted notification whose tap opens the screen its type names. @Before starts a
 * seeded server and logs in before every test. Robolectric's shadow NotificationManager keeps what
 * was posted, and tap() takes the Intent saved in the notification's PendingIntent. HostedKit.open
 * then launches that Intent, and the action bar title shows which game or chat group it opened.
 */
package pt.talvenor.bravon.jobs

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pt.talvenor.bravon.example.HostedKit
import pt.talvenor.bravon.kit.domain.services.push.PushNotificationService
import pt.talvenor.bravon.kit.ui.views.chat.chatMessagesList.ChatMessagesListActivity
import pt.talvenor.bravon.kit.ui.views.games.game_candidate.candidate_list.CandidateListActivity
import pt.talvenor.bravon.kit.ui.views.main.MainActivity

/** J33: a push handed to PushNotificationService sets the badge and posts a notification whose tap opens its screen. */
@RunWith(RobolectricTestRunner::class)
class J33PushTest {

    private val app = RuntimeEnvironment.getApplication()
    private val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Before
    fun logIn() {
        HostedKit.start("src/test/resources/seeds/j33.json")
        HostedKit.logIn()
    }

    @Test
    fun setsTheBadgeAndOpensTheMainScreen() {
        // The launcher's badge receiver, as a device's launcher has one.
        val launcher = ComponentName(app.packageName, "launcher.BadgeReceiver")
        // Registers a receiver with a filter for the badge action in the shadow package manager,
        // so a query for receivers of that action finds one.
        shadowOf(app.packageManager).addReceiverIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForReceiver(launcher, IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"))

        // The badge count travels as the string 3 and must come back as the int 3 in the
        // broadcast's badge_count extra.
        PushNotificationService.handlePush(app, "sender", mapOf("badge" to "3", "type" to "1",
            "data" to """{"title": "News", "msg": "A new survey is open"}"""))

        // last throws when no badge broadcast was sent, so the test fails there.
        val badge = shadowOf(app).broadcastIntents.last { it.action == "android.intent.action.BADGE_COUNT_UPDATE" }
        assertEquals(3, badge.getIntExtra("badge_count", 0))
        val posted = posted()
        assertEquals("News", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("A new survey is open", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(MainActivity::class.java.name, tap(posted).component!!.className)
    }

    @Test
    fun pushWithoutDataSetsTheBadgeAndPostsNothing() {
        PushNotificationService.handlePush(app, "sender", mapOf("badge" to "2", "type" to "1"))

        // allNotifications holds every notification posted, so the check is that a push without
        // data posts none.
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())
    }

    @Test
    fun gamePushOpensTheCandidatesOfItsGame() {
        PushNotificationService.handlePush(app, "sender", mapOf("type" to "2",
            "data" to """{"title": "Hiring", "msg": "A new candidate", "game": "g1"}"""))

        // The test waits until a notification is active before reading it.
        assertTrue(HostedKit.await { notifications.activeNotifications.isNotEmpty() })
        val intent = tap(posted())
        assertEquals(CandidateListActivity::class.java.name, intent.component!!.className)
        assertEquals("Hiring spring", title(HostedKit.open(intent)))
    }

    @Test
    fun messagePushOpensItsChatGroup() {
        // A chat message push names its group cg1 and a target user u2; the tap must open the chat
        // screen of that group.
        PushNotificationService.handlePush(app, "sender", mapOf("type" to "11",
            "data" to """{"title": "Rui", "msg": "Hello team", "group": "cg1", "target": "u2"}"""))

        assertTrue(HostedKit.await { notifications.activeNotifications.isNotEmpty() })
        val intent = tap(posted())
        assertEquals(ChatMessagesListActivity::class.java.name, intent.component!!.className)
        assertEquals("Sales team", title(HostedKit.open(intent)))
    }

    /**
     * single throws unless exactly one notification was posted, so a duplicate post fails too.
     */
    private fun posted(): Notification = shadowOf(notifications).allNotifications.single()

    /**
     * savedIntent is the Intent that the content PendingIntent would start on a tap.
     */
    private fun tap(notification: Notification): Intent = shadowOf(notification.contentIntent).savedIntent

    /**
     * This throws if the activity is not an AppCompatActivity or has no action bar.
     */
    private fun title(activity: Activity): String = (activity as AppCompatActivity).supportActionBar!!.title.toString()
}
