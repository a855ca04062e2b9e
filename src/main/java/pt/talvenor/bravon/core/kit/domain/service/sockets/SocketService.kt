/*
 * Runs a started-only Android service that owns one socket.io connection and turns intents into
 * socket operations. The connection object is built when the instance is constructed; onCreate
 * then registers the connect listeners, hands the same socket and main-thread handler to six
 * feature helpers, and connects. Callers use the companion functions, which send explicit intents
 * carrying an operation code plus up to two parameters. onStartCommand routes each intent to a
 * chat-helper call or to stopSelf. onDestroy then disconnects the socket and unregisters the
 * listeners.
 */
package pt.talvenor.bravon.core.kit.domain.service.sockets

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.util.Log
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import java.net.URISyntaxException
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject
import pt.talvenor.bravon.core.kit.BravonCoreKit
import pt.talvenor.bravon.core.kit.domain.entity.AuthToken
import pt.talvenor.bravon.core.kit.domain.entity.ChatMessage
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.dataManager.PreferencesHelper
import pt.talvenor.bravon.core.kit.domain.service.push.GCM
import pt.talvenor.bravon.core.kit.domain.service.sockets.badge.SocketBadgeHelper
import pt.talvenor.bravon.core.kit.domain.service.sockets.chat.SocketChatHelper
import pt.talvenor.bravon.core.kit.domain.service.sockets.chat_group.SocketChatGroupHelper
import pt.talvenor.bravon.core.kit.domain.service.sockets.comments.SocketCommentHelper
import pt.talvenor.bravon.core.kit.domain.service.sockets.user.SocketUserHelper
import pt.talvenor.bravon.core.kit.domain.service.sockets.voucher.SocketVoucherHelper

class SocketService : Service() {
    private val TAG = "SOCKET"

    /**
     * Stays null if the socket URL fails to parse in init; every later ?. call then does nothing.
     */
    private var mSocket: Socket? = null

    private var mAuthTokenManager: AuthTokenManager? = null

    /**
     * Created in onCreate and shared with all helpers, so socket callbacks that arrive on library
     * threads run on the thread that created the service.
     */
    var handler: Handler? = null

    private var mSocketChatHelper: SocketChatHelper? = null
    private var mSocketChatGroupHelper: SocketChatGroupHelper? = null
    private var mSocketBadgeHelper: SocketBadgeHelper? = null
    private var mSocketVoucherHelper: SocketVoucherHelper? = null
    private var mSocketUserHelper: SocketUserHelper? = null
    private var mSocketCommentHelper: SocketCommentHelper? = null

    /**
     * Event name emitted on each connect with the identity payload built in onConnect.
     */
    private val SOCKET_USER_ONLINE = "USER ONLINE"

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        onHandleIntent(intent)
        // The system does not recreate the service after killing it. The connection resumes only
        // when a companion function starts it again.
        return Service.START_NOT_STICKY
    }

    override fun onCreate() {
        super.onCreate()
        Log.e(TAG, "instance onCreate(): ")

        mAuthTokenManager = AuthTokenManager.getInstance(applicationContext, PreferencesHelper.getInstance(applicationContext))

        this.handler = Handler()

        // Listeners are registered before connect at the end of onCreate, so the first connect or
        // error event is not missed.
        mSocket?.on(Socket.EVENT_CONNECT, onConnect)
        mSocket?.on(Socket.EVENT_CONNECT_ERROR, onConnectError)
        mSocket?.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError)

        // Each helper is built with the same socket and handler and registers its own listeners
        // before connect.
        mSocketChatHelper = SocketChatHelper(applicationContext, mSocket, handler)
        mSocketChatHelper?.initListeners()

        mSocketChatGroupHelper = SocketChatGroupHelper(applicationContext, mSocket, handler)
        mSocketChatGroupHelper?.initListeners()

        mSocketBadgeHelper = SocketBadgeHelper(applicationContext, mSocket, handler)
        mSocketBadgeHelper?.initListeners()

        mSocketVoucherHelper = SocketVoucherHelper(applicationContext, mSocket, handler)
        mSocketVoucherHelper?.initListeners()

        mSocketUserHelper = SocketUserHelper(applicationContext, mSocket, handler)
        mSocketUserHelper?.initListeners()

        mSocketCommentHelper = SocketCommentHelper(applicationContext, mSocket, handler)
        mSocketCommentHelper?.initListeners()

        mSocket?.connect()
    }

    override fun onDestroy() {
        super.onDestroy()
        disconnectSocket()
    }

    /**
     * Runs during construction, before onCreate, so mSocket already exists when onCreate attaches
     * listeners and passes it to the helpers.
     */
    init {
        try {
            val opts = IO.Options()
            opts.path = "/socket"
            // Lets the client retry on its own after the connection drops, without the service
            // calling connect again.
            opts.reconnection = true
            mSocket = IO.socket(BravonCoreKit.instance.ENV.socketURL, opts)
        } catch (e: URISyntaxException) {
            Log.e(TAG, "instance initializer: ", e)
        }
    }

    /**
     * Called only from onDestroy. The socket is disconnected first and the service's own listeners
     * are then removed.
     */
    private fun disconnectSocket() {
        Log.e(TAG, "instance disconnectSocket(): ")
        mSocket?.disconnect()

        mSocket?.off(Socket.EVENT_CONNECT, onConnect)
        mSocket?.off(Socket.EVENT_CONNECT_ERROR, onConnectError)
        mSocket?.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectError)


        // Of the six helpers, only the chat helper is given the socket to tear down its state.
        mSocketChatHelper?.disconnectSocket(mSocket)
    }

    private val onConnect = Emitter.Listener {
        // The handler is assigned in onCreate before connect is called, so it is set by the time
        // this callback fires.
        handler!!.post {
            Log.e(TAG, "onConnect() called with: CONNECTED")

            val jsonObject = JSONObject()
            try {
                val token: AuthToken? = mAuthTokenManager?.token
                // If there is no token, each value is null, and org.json's put with a null value
                // removes the key, so these fields are left out of the payload.
                jsonObject.put("tenant", token?.tenant)
                jsonObject.put("organization", token?.organization)
                jsonObject.put("user", token?.user)
                jsonObject.put("device", GCM.getDeviceID(applicationContext))
                jsonObject.put("language", Locale.getDefault().language)

                mSocket?.emit(SOCKET_USER_ONLINE, jsonObject)
            } catch (e1: JSONException) {
                e1.printStackTrace()
            }

        }
    }

    /**
     * Shared by connect-error and connect-timeout events. args[0] is the error the library passes
     * with the event.
     */
    private val onConnectError = Emitter.Listener { args ->

        handler?.post(Runnable {
            Log.e(TAG, "onConnectError() called with: ERROR: " + args[0])
        })
    }

    /**
     * Returning null means clients can only start this service, never bind to it.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Dispatches the operation carried in the intent extras.
     */
    private fun onHandleIntent(intent: Intent) {
        // If the intent has no extras, or has no OPERATION key, operation stays 0, which matches
        // no branch, so the intent is ignored.
        val extras = intent.extras

        if (extras != null) {
            var operation = 0
            if (extras.containsKey(OPERATION)) {
                operation = extras.getInt(OPERATION)
                extras.remove(OPERATION)
            }

            when (operation) {
                OPERATION_CHAT_GROUP_JOIN -> {
                    // Each branch checks that its keys are present and non-null before calling the
                    // helper. An incomplete intent is silently dropped.
                    if (extras.containsKey(PARAM1)) {
                        val roomID = extras.getString(PARAM1)
                        if (roomID != null) {
                            mSocketChatHelper?.joinToRoom(roomID)
                        }
                    }
                }
                OPERATION_CHAT_GROUP_LEAVE -> {
                    if (extras.containsKey(PARAM1)) {
                        val roomID = extras.getString(PARAM1)
                        if (roomID != null) {
                            mSocketChatHelper?.leaveFromRoom(roomID)
                        }
                    }
                }
                OPERATION_CHAT_MESSAGE_TEXT -> {
                    if (extras.containsKey(PARAM1) && extras.containsKey(PARAM2)) {
                        val roomID = extras.getString(PARAM1)
                        val chatMessage = extras.getParcelable<ChatMessage>(PARAM2)

                        if (roomID != null && chatMessage != null) {
                            mSocketChatHelper?.sendMessageToGroup(roomID, chatMessage)
                        }
                    }
                }
                OPERATION_CHAT_MESSAGE_READ -> {
                    if (extras.containsKey(PARAM1)) {
                        val messageID = extras.getString(PARAM1)
                        if (messageID != null) {
                            mSocketChatHelper?.setMessageRead(messageID)
                        }
                    }
                }
                // stopSelf leads to onDestroy, which closes the connection.
                OPERATION_DISCONNECT -> stopSelf()
            }
        }
    }

    /**
     * Operation codes are read with getInt, so any integer outside these five values is ignored by
     * onHandleIntent.
     */
    companion object {
        val OPERATION = "SocketService.OPERATION"
        val PARAM1 = "SocketService.PARAM1"
        val PARAM2 = "SocketService.PARAM2"

        val OPERATION_DISCONNECT = 100
        val OPERATION_CHAT_GROUP_JOIN = 10
        val OPERATION_CHAT_GROUP_LEAVE = 11

        val OPERATION_CHAT_MESSAGE_TEXT = 12
        val OPERATION_CHAT_MESSAGE_READ = 13

        /**
         * Example: this sends OPERATION=100. If the service is not running, Android first creates
         * it, running onCreate and therefore connecting. The intent then reaches onStartCommand
         * and stopSelf.
         */
        fun closeSocketService(context: Context) {
            val intent = Intent(context, SocketService::class.java)
            intent.putExtra(OPERATION, OPERATION_DISCONNECT)
            context.startService(intent)
        }

        fun joinToRoom(context: Context, roomID: String) {
            val intent = Intent(context, SocketService::class.java)
            intent.putExtra(OPERATION, OPERATION_CHAT_GROUP_JOIN)
            intent.putExtra(PARAM1, roomID)
            context.startService(intent)
        }

        fun leaveFromRoom(context: Context, roomID: String) {
            val intent = Intent(context, SocketService::class.java)
            intent.putExtra(OPERATION, OPERATION_CHAT_GROUP_LEAVE)
            intent.putExtra(PARAM1, roomID)
            context.startService(intent)
        }

        /**
         * A null chatMessage is still sent as an extra, but onHandleIntent reads it back as null
         * and skips the send.
         */
        fun sendMessageToGroup(context: Context, roomID: String, chatMessage: ChatMessage?) {
            val intent = Intent(context, SocketService::class.java)
            intent.putExtra(OPERATION, OPERATION_CHAT_MESSAGE_TEXT)
            intent.putExtra(PARAM1, roomID)
            intent.putExtra(PARAM2, chatMessage)
            context.startService(intent)
        }

        fun setMessageRead(context: Context, messageID: String) {
            val intent = Intent(context, SocketService::class.java)
            intent.putExtra(OPERATION, OPERATION_CHAT_MESSAGE_READ)
            intent.putExtra(PARAM1, messageID)
            context.startService(intent)
        }
    }
}
