/*
 * Bridges a socket.io connection to the local badge broadcast. initListeners subscribes
 * onReceiveBadge to the BADGE event. Each event is posted to the given Handler, parsed from its
 * first argument into a BadgeAPI, and rebroadcast through SocketBadgeBroadcast. disconnectSocket
 * replaces the stored socket before unsubscribing, so it removes the listener from the socket it
 * is given.
 */
package pt.talvenor.bravon.core.kit.domain.service.sockets.badge

import android.content.Context
import android.os.Handler
import android.util.Log
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import io.socket.client.Socket
import io.socket.emitter.Emitter
import pt.talvenor.bravon.core.kit.domain.entity.BadgeAPI

class SocketBadgeHelper(
    private var mContext: Context,
    private var mSocket: Socket?,
    private val handler: Handler?
) {

    companion object {
        /**
         * Serves both as the socket event name and as the MESSAGE value that SocketBadgeBroadcast
         * matches on.
         */
        val SOCKET_BADGE = "BADGE"
    }

    fun initListeners() {
        mSocket?.on(SOCKET_BADGE, onReceiveBadge)
    }

    fun disconnectSocket(socket: Socket?) {
        mSocket = socket
        mSocket?.off(SOCKET_BADGE, onReceiveBadge)
    }

    /**
     * A single listener instance is kept so that off() can find and remove the same object that
     * on() registered.
     */
    private val onReceiveBadge =
        Emitter.Listener { args ->
            handler?.post {
                Log.e("SOCKET", "onReceiveBadge() called with: args = ${args!![0]}")

                // parse data
                val data: String = args!![0].toString()
                val gson = GsonBuilder().create()
                // Expects a payload shaped like {"data": {...}}; only the inner "data" object is
                // mapped onto BadgeAPI.
                val baseResponse = gson.fromJson(data, JsonObject::class.java)
                val jsonData =
                    gson.fromJson(baseResponse.getAsJsonObject("data"), JsonObject::class.java)
                val item: BadgeAPI = gson.fromJson(jsonData, BadgeAPI::class.java)

                SocketBadgeBroadcast.onReceiveBadge(mContext, item)
            }
        }
}
