package pt.talvenor.bravon.core.kit.domain.service.sockets.chat_group

import android.content.Context
import android.os.Handler
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import io.socket.client.Socket
import io.socket.emitter.Emitter
import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.core.kit.domain.entity.GeoLocation
import pt.talvenor.bravon.core.kit.domain.entity.UserMood

/**
 * Listens on the socket for chat group events and rebroadcasts them locally.
 */
class SocketChatGroupHelper(
    /**
     * Context parameter.
     */
    private var context: Context,
    /**
     * The socket object.
     */
    private var socket: Socket?,
    /**
     * The Handler object that use for post on UI thread.
     */
    private val handler: Handler?) {

    /**
     * Listener for chat group socket events.
     */
    private val onReceiveChatMessage = Emitter.Listener { args ->
        handler?.post(object : Runnable {

            // Emitter callbacks arrive on the socket's thread, so parsing and broadcasting run on
            // the handler's thread. With a null handler every event is dropped.
            override fun run() {

                Log.e("SOCKET", "onReceiveChatMessage() called with: args = ${args[0]}")
                // The first argument is taken as the whole payload, so an event with no arguments
                // throws here.
                val jsonString: String = args[0].toString()

                //Gson.
                val gsonBuilder = GsonBuilder()
                // The GeoLocation and UserMood adapters must be registered before create(). A new
                // Gson is built for every event.
                gsonBuilder.registerTypeAdapter(GeoLocation::class.java, GeoLocation())
                gsonBuilder.registerTypeAdapter(UserMood::class.java, UserMood.CREATOR.deserializationItem)

                val gson: Gson = gsonBuilder.create()
                val jsonObject: JsonObject = gson.fromJson(jsonString, JsonObject::class.java)
                // The chat group must sit in a "data" object. Without it, the null result cannot
                // be held by the non-null JsonObject and this line throws.
                val jsonData: JsonObject = gson.fromJson(jsonObject.getAsJsonObject("data"), JsonObject::class.java)

                val data: ChatGroup = gson.fromJson(jsonData, ChatGroup::class.java)

                SocketChatGroupBroadcast.onReceiveChatGroup(context, data)
            }
        })
    }

    /**
     * INIT SOCKET LISTENER.
     */
    fun initListeners() {
        // The same listener instance is later passed to off().
        socket?.on(SOCKET_CHAT_GROUP, onReceiveChatMessage)
    }

    /**
     * DISCONNECT SOCKET.
     *
     * @param socket: The socket object.
     */
    fun disconnectSocket(socket: Socket?) {
        // off() only detaches the listener from the socket it was attached to. The argument
        // replaces the stored socket.
        this.socket = socket
        this.socket?.off(SOCKET_CHAT_GROUP, onReceiveChatMessage)
    }

    companion object {
        /**
         * SOCKET_CHAT_GROUP
         */
        val SOCKET_CHAT_GROUP = "CHAT_GROUP"
    }
}
