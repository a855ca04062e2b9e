/*
 * Listens on a socket.io socket for the USER event, parses its JSON payload into a User and hands
 * it to SocketUserBroadcast. initListeners attaches the listener and disconnectSocket detaches it.
 * Both use the same listener field, so off matches the instance that on added. The parsing runs in
 * a block posted to the given handler, so it runs on that handler's thread rather than the
 * socket's callback thread.
 */
package pt.talvenor.bravon.core.kit.domain.service.sockets.user

import android.content.Context
import android.os.Handler
import android.util.Log
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import io.socket.client.Socket
import io.socket.emitter.Emitter
import pt.talvenor.bravon.core.kit.domain.entity.GeoLocation
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.entity.UserMood

class SocketUserHelper(private var context: Context, private var socket: Socket?, private val handler: Handler?) {

    private val onReceiveUser = object  : Emitter.Listener {
        override fun call(vararg args: Any?) {
            // When the handler is null nothing is posted, so the event is lost.
            handler?.post {
                Log.e("SOCKET", "onReceiveUser() called with: args = ${args[0]}")
                val jsonData = args[0].toString()

                // A new Gson is built for every event, with custom adapters for GeoLocation and
                // UserMood fields.
                val gson = GsonBuilder()
                    .registerTypeAdapter(GeoLocation::class.java, GeoLocation())
                    .registerTypeAdapter(UserMood::class.java, UserMood.CREATOR.deserializationItem)
                    .create()

                // The user payload is wrapped in a "data" object
                val parser1: JsonObject = gson.fromJson(jsonData, JsonObject::class.java)
                // For a payload such as {"data":{...user fields...}}, parser1 holds the outer
                // object and parser2 holds the inner object that maps to User.
                val parser2: JsonObject = gson.fromJson(parser1.getAsJsonObject("data"), JsonObject::class.java)
                val user: User = gson.fromJson(parser2, User::class.java)

                SocketUserBroadcast.onReceiveUser(context, user)
            }
        }
    }

    fun initListeners() {
        socket?.on(SOCKET_USER, onReceiveUser)
    }

    fun disconnectSocket(socket: Socket?) {
        // The passed socket replaces the stored one, so a later initListeners call attaches to
        // this socket.
        this.socket = socket
        socket?.off(SOCKET_USER, onReceiveUser)
    }

    companion object {
        val SOCKET_USER = "USER"
    }
}
