/*
 * Turns "COMMENT" socket events into local broadcasts. The socket listener posts its work to the
 * handler, parses the event's first argument as JSON and builds a Gson instance whose adapters
 * depend on the payload. It maps the "data" object to a Comment and passes it to
 * SocketCommentBroadcast.onReceiveComment, which delivers it to SocketCommentBroadcast receivers.
 * If handler is null, nothing is posted and the event is dropped.
 */
package pt.talvenor.bravon.core.kit.domain.service.sockets.comments

import android.content.Context
import android.os.Handler
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import io.socket.client.Socket
import io.socket.emitter.Emitter
import org.json.JSONObject
import pt.talvenor.bravon.core.kit.domain.entity.Comment
import pt.talvenor.bravon.core.kit.domain.entity.GeoLocation
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.entity.UserMood

/**
 * Listens on the socket for comment events and rebroadcasts them locally.
 */
class SocketCommentHelper(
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
     * Listener for comment socket events.
     */
    private val onReceiveComment = Emitter.Listener { args ->
        handler?.post(object : Runnable {

            override fun run() {

                Log.e("SOCKET", "onReceiveChatMessage() called with: args = ${args[0]}")
                val jsonString: String = args[0].toString()
                // This parse is used only to read "operation" before Gson is built, because the
                // User adapter depends on it.
                val jsonObj = JSONObject(jsonString)

                //Gson.
                val gsonBuilder = GsonBuilder()
                gsonBuilder.registerTypeAdapter(GeoLocation::class.java, GeoLocation())
                gsonBuilder.registerTypeAdapter(UserMood::class.java, UserMood.CREATOR.deserializationItem)

                // Deleted comments carry only the user's id.
                if(jsonObj.has("operation") && jsonObj.getString("operation") == "DELETED"){
                    // For any other operation, User fields use Gson's default mapping.
                    gsonBuilder.registerTypeAdapter(User::class.java, User.CREATOR.deserializationById)
                }

                val gson: Gson = gsonBuilder.create()
                val jsonObject: JsonObject = gson.fromJson(jsonString, JsonObject::class.java)
                // Only the envelope's "data" object becomes the Comment; top-level keys such as
                // "operation" are read only above.
                val jsonData: JsonObject = gson.fromJson(jsonObject.getAsJsonObject("data"), JsonObject::class.java)

                val data: Comment = gson.fromJson(jsonData, Comment::class.java)
                SocketCommentBroadcast.onReceiveComment(context, data)
            }
        })
    }

    /**
     * INIT SOCKET LISTENER.
     */
    fun initListeners() {
        // Does nothing while socket is null.
        socket?.on(SOCKET_COMMENT, onReceiveComment)
    }

    /**
     * DISCONNECT SOCKET.
     *
     * @param socket: The socket object.
     */
    fun disconnectSocket(socket: Socket?) {
        this.socket = socket
        // Removal matches by listener instance on the given socket, which replaces the stored one
        // even when null.
        this.socket?.off(SOCKET_COMMENT, onReceiveComment)
    }

    companion object {
        /**
         * SOCKET_COMMENT
         */
        val SOCKET_COMMENT = "COMMENT"
    }
}
