/*
 * Turns an incoming push payload, a map of string extras, into a system notification that opens a
 * matching screen when tapped. handlePush applies the badge count, reads a numeric type and a JSON
 * "data" string, then picks a route. Game types fetch the game and open a screen chosen by its
 * game type. Chat types fetch the target user and then the chat group, and show the user's avatar.
 * Any other type opens the main screen. The fetches run on new threads and report on the main
 * thread, so those notifications are posted from callbacks after handlePush has returned. Every
 * route ends in createNotification, which builds the notification, registers its channel and posts
 * it.
 */
package pt.talvenor.bravon.kit.domain.services.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.androidquery.AQuery

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.GameType
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.domain.services.badge.BadgeService
import pt.talvenor.bravon.kit.helpers.Effects
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views.chat.chatMessagesList.ChatMessagesListActivity
import pt.talvenor.bravon.kit.ui.views.games.game_candidate.candidate_list.CandidateListActivity
import pt.talvenor.bravon.kit.ui.views.games.game_scoring.detail.ScoringGameDetailActivity
import pt.talvenor.bravon.kit.ui.views.main.MainActivity

object PushNotificationService {

    /**
     * Extra key under which every intent built here carries the push type number.
     */
    private const val PUSH_TYPE = "FCMListenerService.PUSH_TYPE"
    private const val GAME = "FCMListenerService.GAME"
    /**
     * Width and height in pixels that avatar bitmaps are scaled to before being cropped round for
     * the large icon.
     */
    private const val ICON_SIZE = 128

    /**
     * from is only logged. preferences is read again inside each callback, so the notification id
     * is the one stored when the notification is posted, not when the push arrived.
     */
    fun handlePush(applicationContext: Context, from: String?, extras: Map<String, String>) {

        var game = ""
        val preferences = Injection.providePreferences(applicationContext)

        var data: String? = null
        var type: String? = null
        var badge: String? = null

        // Each missing key leaves its value null. The badge is parsed and applied before "data" is
        // touched, so the badge still updates when the JSON later fails to parse.
        if (extras.containsKey("data")) {
            data = extras["data"]
        }
        if (extras.containsKey("type")) {
            type = extras["type"]
        }
        if (extras.containsKey("badge")) {
            badge = extras["badge"]
        }
        if (badge != null) {
            BadgeService.setBadge(applicationContext, badge.toInt())
        }

        val badgeN = -1

        // The type is logged as a number, or as 0 when the extras have no type.
        Log.e(
            "GCM", "onMessageReceived() called with: from = [" + from + "], type = [" + type + "], badge = [" + badgeN + "], data = [" + data + "], " +
                    "type = [" + (type?.toInt() ?: 0) + "]"

        )
        try {
            val message: String
            val title: String
            var owner: String = ""
            var target: String = ""
            var chatGroup: String = ""
            // Declared as a var so the callbacks below can assign it. Every route sets it just
            // before it is used.
            var intent: Intent? = null


            Log.e("NOTIFICATION", "data: " + data)

            // "title" and "msg" are required because getString throws JSONException when a key is
            // missing. That skips to the catch, and no notification is shown. The other keys are
            // optional and stay "" when absent.
            val `object` = JSONObject(data ?: "")
            title = `object`.getString("title")
            message = `object`.getString("msg")

            if (`object`.has("game"))
                game = `object`.getString("game")

            if (`object`.has("owner"))
                owner = `object`.getString("owner")

            if (`object`.has("group"))
                chatGroup = `object`.getString("group")

            if (`object`.has("target"))
                target = `object`.getString("target")

            Log.e("NOTIFICATION", "typeID: " + type)
            Log.e("NOTIFICATION", "owner: " + owner)
            Log.e("NOTIFICATION", "target: " + target)
            Log.e("NOTIFICATION", "chatGroup: " + chatGroup)

            // The game route needs a non-empty game id and type 2, 3, 5, 6, 9 or 10. For example,
            // type "5" with game "abc" enters here. Type "5" with no "game" key falls through to
            // the final else and opens the main screen.
            if (game.isNotEmpty() && (type?.toInt() == 2 || type?.toInt() == 3 || type?.toInt() == 5 || type?.toInt() == 6 || type?.toInt() == 9 || type?.toInt() == 10)) { // GAME

                // The game is fetched on a new thread, and its result is delivered on the main
                // thread, where the notification is built.
                val disposableAdmin = CompositeDisposable()
                disposableAdmin.add(
                    Injection.provideGameManager(applicationContext).getGame(game)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(DisposableAPIObserver(object : APIResultCallback<Game> {
                            override fun onResponse(responseCode: Int, data: Game, total: Int, timeServer: Long) {

                                // The screen is chosen by the fetched game's type: Productivity
                                // opens scoring detail and Candidates opens the candidate list.
                                // Any other type, or a null gameType, posts nothing.
                                if (data.gameType?.type == GameType.TYPE.Productivity.key) {

                                    // The fetched Game and a notification flag travel as extras.
                                    // NO_HISTORY keeps the opened screen off the back stack once
                                    // the user leaves it, and SINGLE_TOP reuses the screen if it
                                    // is already on top.
                                    intent = Intent(applicationContext, ScoringGameDetailActivity::class.java)
                                    // type is non-null here because the branch condition only
                                    // matches when type equals one of the listed numbers.
                                    intent?.putExtra(PUSH_TYPE, type!!.toInt())
                                    intent?.putExtra("ScoringGameDetailActivity.IS_NOTIFICATION", true)
                                    intent?.putExtra("ScoringGameDetailActivity.GAME", data)
                                    intent?.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                    createNotification(applicationContext, preferences.notificationID, title, message, intent!!)
                                    Log.e("NOTIFICATION", "Show Game")

                                } else if (data.gameType?.type == GameType.TYPE.Candidates.key) {

                                    intent = Intent(applicationContext, CandidateListActivity::class.java)
                                    intent?.putExtra(PUSH_TYPE, type!!.toInt())
                                    // The Candidates screen reads its own "CandidateListActivity." keys.
                                    intent?.putExtra("CandidateListActivity.IS_NOTIFICATION", true)
                                    intent?.putExtra("CandidateListActivity.GAME", data)
                                    intent?.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                    createNotification(applicationContext, preferences.notificationID, title, message, intent!!)
                                    Log.e("NOTIFICATION", "Show Game")
                                }
                            }

                            // A failed fetch is only logged, and no notification appears.
                            override fun onError(responseCode: Int, error: AppError) {
                                Log.e("NOTIFICATION", "Show Game ERROR")
                            }

                        })))

            } else if (chatGroup.isNotEmpty() && target.isNotEmpty() && type?.toInt() == 11) { // MESSAGE

                // Type 11 needs both a group id and a target user id.
                val disposable = CompositeDisposable()

                val userManager = Injection.provideUserManager(applicationContext)
                val chatgroupManager = Injection.provideChatGroupManager(applicationContext)


                // The user is fetched first. The chat group is requested only from the user
                // callback, so both fetches must succeed before a notification is shown. Both
                // subscriptions are held in the same CompositeDisposable.
                val getTargetObservable = userManager.get(target)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                val getTargetObserver = DisposableAPIObserver(object : APIResultCallback<User> {
                    override fun onResponse(responseCode: Int, user: User, total: Int, timeServer: Long) {

                        disposable.add(
                            chatgroupManager.get(chatGroup)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ChatGroup> {
                                    // The user's thumbnail becomes the large icon, and the chat
                                    // group's _id becomes the channel id, or "1" when the group
                                    // has none.
                                    override fun onResponse(responseCode: Int, data: ChatGroup, total: Int, timeServer: Long) {

                                        intent = Intent(applicationContext, ChatMessagesListActivity::class.java)
                                        intent?.putExtra(PUSH_TYPE, type!!.toInt())
                                        intent?.putExtra("ChatMessagesListActivity.IS_NOTIFICATION", true)
                                        intent?.putExtra("ChatMessagesListActivity.CHAT_GROUP", data)
                                        intent?.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                        createNotificationWithUser(
                                            applicationContext, preferences.notificationID, title, message, intent!!,
                                            user.image?.thumb,
                                            data._id ?: "1"
                                        )
                                    }

                                    // A failed group fetch is logged, and the notification is
                                    // dropped.
                                    override fun onError(responseCode: Int, error: AppError) {
                                        Log.e("NOTIFICATION", "Show chatGroup ERROR")
                                    }
                                })))
                    }

                    // A failed user fetch stops the chain before the group is requested.
                    override fun onError(responseCode: Int, error: AppError) {
                        Log.e("NOTIFICATION", "Show User ERROR")
                    }

                })
                // The chain only starts here; building the observable above does not run it.
                disposable.add(getTargetObservable.subscribeWith(getTargetObserver))

            } else if (type?.toInt() == 12 || type?.toInt() == 20) { // MESSAGE

                // Types 12 and 20 take the same user-then-group chain as type 11, but this
                // condition does not check that the group and target ids are non-empty.
                val disposable = CompositeDisposable()

                val userManager = Injection.provideUserManager(applicationContext)
                val chatgroupManager = Injection.provideChatGroupManager(applicationContext)

                val getTargetObservable = userManager.get(target)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                val getTargetObserver = DisposableAPIObserver(object : APIResultCallback<User> {
                    override fun onResponse(responseCode: Int, user: User, total: Int, timeServer: Long) {

                        disposable.add(
                            chatgroupManager.get(chatGroup)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ChatGroup> {
                                    override fun onResponse(responseCode: Int, data: ChatGroup, total: Int, timeServer: Long) {

                                        intent = Intent(applicationContext, ChatMessagesListActivity::class.java)
                                        intent?.putExtra(PUSH_TYPE, type!!.toInt())
                                        intent?.putExtra("ChatMessagesListActivity.IS_NOTIFICATION", true)
                                        intent?.putExtra("ChatMessagesListActivity.CHAT_GROUP", data)
                                        intent?.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                        createNotificationWithUser(
                                            applicationContext, preferences.notificationID, title, message, intent!!,
                                            user.image?.thumb,
                                            data._id ?: "1"
                                        )
                                    }

                                    override fun onError(responseCode: Int, error: AppError) {
                                        Log.e("NOTIFICATION", "Show chatGroup ERROR")
                                    }
                                })))
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        Log.e("NOTIFICATION", "Show User ERROR")
                    }

                })
                disposable.add(getTargetObservable.subscribeWith(getTargetObserver))

            } else {

                // The fallback route covers unknown types and game or chat types whose ids are
                // missing. The type goes in as a nullable Int. CLEAR_TOP with SINGLE_TOP brings an
                // existing MainActivity forward and closes the screens above it.
                intent = Intent(applicationContext, MainActivity::class.java)
                intent?.putExtra(PUSH_TYPE, type?.toInt())
                intent?.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                createNotification(applicationContext, preferences.notificationID, title, message, intent!!)
            }

            // This runs as soon as the routes are set up, before any of the asynchronous callbacks
            // have fired.
            Log.e(
                "NOTIFICATION_DATA", game + " " + type?.toInt()
            )

        } catch (e: JSONException) {
            // Only JSON errors are caught here.
            e.printStackTrace()
        }

    }

    /**
     * Resolves the avatar in three cases. A null URL means no large icon. An empty URL uses the
     * bundled placeholder image. A non-empty URL uses the file AQuery already has cached. If
     * nothing is cached, no image is downloaded and the notification has no large icon.
     */
    internal fun createNotificationWithUser(
        applicationContext: Context, notificationID: Int, title: String, msg: String, intent: Intent, urlImage: String?,
        channelId: String = "1"
    ) {
        val aq = AQuery(applicationContext)

        var bitmapUser: Bitmap? = null

        Log.e("NOTIFICATION", "urlImage: " + urlImage)

        if (urlImage != null) {
            if (urlImage.isNotEmpty()) {
                val file = aq.getCachedFile(urlImage)
                if (file != null) {
                    // The cached file is decoded at full size and then scaled to 128 by 128
                    // pixels.
                    bitmapUser = Effects.resizeBitmap(BitmapFactory.decodeFile(file.absolutePath), ICON_SIZE, ICON_SIZE)
                    Log.e("NOTIFICATION", "(1)bitmapUser: " + bitmapUser)
                }
            } else {
                bitmapUser = Effects.resizeBitmap(BitmapFactory.decodeResource(applicationContext.resources, R.drawable.ic_no_user_image), ICON_SIZE, ICON_SIZE)
            }
        }

        createNotification(applicationContext, notificationID, title, msg, intent, bitmapUser, channelId)
    }

    /**
     * channelId defaults to "1", so game and fallback notifications share one channel, while chat
     * notifications get one channel per group id.
     */
    private fun createNotification(
        applicationContext: Context, notificationID: Int, title: String, msg: String, intent: Intent, bitmapUser: Bitmap? = null,
        channelId: String = "1"
    ) {
        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The request code is the notification id, and FLAG_UPDATE_CURRENT replaces the extras of
        // a matching pending intent. A later push that reuses the same id therefore opens with the
        // newer extras.
        val contentIntent = PendingIntent.getActivity(applicationContext, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        Log.e("GCM", "(2)bitmapUser: " + bitmapUser)
        Log.e("GCM", "channelId: " + channelId)

        // The vibration pattern alternates off and on durations in milliseconds: wait 0, vibrate
        // 300, pause 300, vibrate 300, pause 300.
        val notification = NotificationCompat.Builder(applicationContext, channelId)
            .setSmallIcon(R.drawable.ic_stat_onesignal_default)
            .setContentTitle(title)
            .setStyle(NotificationCompat.BigTextStyle().bigText(msg))
            .setContentText(msg)
            .setChannelId(channelId)
            .setVibrate(longArrayOf(0, 300, 300, 300, 300))
            .setColor(ContextCompat.getColor(applicationContext, R.color.colorPrimary))

        // The avatar is cropped into a circle only when one was resolved; otherwise only the small
        // icon shows.
        if (bitmapUser != null)
            notification.setLargeIcon(Effects.getCircleBitmap(bitmapUser))

        notification.setContentIntent(contentIntent)
        // Auto-cancel removes the notification once it is tapped.
        notification.setAutoCancel(true)
        notification.setDefaults(NotificationCompat.DEFAULT_ALL)

        // From API 26, notifications must be posted on a channel. Creating a channel whose id
        // already exists does not change its importance, so high importance only takes effect the
        // first time each channel id is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(channelId, applicationContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // Posting with an id already on screen replaces that notification rather than adding a
        // second one.
        notificationManager.notify(notificationID, notification.build())
    }

}
