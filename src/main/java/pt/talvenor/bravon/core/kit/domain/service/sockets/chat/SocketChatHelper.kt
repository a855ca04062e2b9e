/*
 * Wraps a Socket.IO socket for group chat: it joins and leaves rooms, sends messages with optional
 * image, video and file attachments, marks messages read, and turns incoming chat and video-ready
 * events into ChatMessage objects for SocketChatBroadcast. initListeners must be called before
 * incoming events are handled. disconnectSocket replaces the held socket before unregistering the
 * same listener instances, so listeners are detached only from the socket passed in. Acks and
 * incoming events are parsed the same way: a Gson with four custom type adapters reads the
 * payload's "data" object into a ChatMessage.
 */
package pt.talvenor.bravon.core.kit.domain.service.sockets.chat

import android.content.Context
import android.os.Handler
import android.util.Log

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject

import io.socket.client.Ack
import io.socket.client.Socket
import io.socket.emitter.Emitter

import org.json.JSONException
import org.json.JSONObject

import pt.talvenor.bravon.core.kit.domain.entity.ChatMessage
import pt.talvenor.bravon.core.kit.domain.entity.GeoLocation
import pt.talvenor.bravon.core.kit.domain.entity.Rating
import pt.talvenor.bravon.core.kit.domain.entity.Trophy
import pt.talvenor.bravon.core.kit.domain.entity.UserMood

/**
 * mSocket is nullable, and every emit and listener call uses a safe call, so with no socket each
 * method quietly does nothing; handler may also be null, in which case incoming events are
 * dropped.
 */
class SocketChatHelper(var mContext: Context, private var mSocket: Socket?, val handler: Handler?) {

    /**
     * Registers the stored listener fields rather than new lambdas, so disconnectSocket can pass
     * the identical instances to off.
     */
    fun initListeners() {
        mSocket?.on(SOCKET_CHAT_MESSAGE, onReceiveChatMessage)
        mSocket?.on(SOCKET_CHAT_VIDEO_READY, onVideoMessageReady)
    }

    /**
     * mSocket is overwritten before unregistering, so later emits go to this socket; passing null
     * leaves the helper with no socket and unregisters nothing.
     */
    fun disconnectSocket(socket: Socket?) {
        mSocket = socket
        mSocket?.off(SOCKET_CHAT_MESSAGE, onReceiveChatMessage)
        mSocket?.off(SOCKET_CHAT_VIDEO_READY, onVideoMessageReady)
    }

    /**
     * An empty groupId sends nothing; otherwise the payload is {"group": groupId}.
     */
    fun joinToRoom(groupId: String) {
        if (groupId.isNotEmpty()) {
            val json = JSONObject()
            try {
                json.put("group", groupId)

                mSocket?.emit(SOCKET_CHAT_GROUP_JOIN, json)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Mirrors joinToRoom with the leave event; an empty groupId is ignored.
     */
    fun leaveFromRoom(groupId: String) {
        if (groupId.isNotEmpty()) {
            val json = JSONObject()
            try {
                json.put("group", groupId)

                mSocket?.emit(SOCKET_CHAT_GROUP_LEAVE, json)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds one payload with group, type and text, then adds an attachment object only for each
     * of image, video and file that is non-null, so a message can carry several at once.
     */
    fun sendMessageToGroup(groupId: String, chatMessage: ChatMessage) {
        Log.e("SOCKET", "sendMessageToGroup() called with: groupId = [" + groupId + "], message = [" + chatMessage + "]");
        if (groupId.isNotEmpty()) {
            val json = JSONObject()

            try {
                json.put("group", groupId)
                json.put("type", chatMessage.type)
                json.put("text", chatMessage.text)

                /* IMAGE ATTACH */
                if (chatMessage.image != null) {
                    val imageJson = JSONObject()
                    imageJson.put("url", chatMessage.image?.url)
                    imageJson.put("medium", chatMessage.image?.medium)
                    imageJson.put("thumb", chatMessage.image?.thumb)
                    json.put("image", imageJson)
                }


                /* VIDEO ATTACH */
                if (chatMessage.video != null) {
                    val videoJson = JSONObject()
                    videoJson.put("url", chatMessage.video?.url)
                    videoJson.put("thumb", chatMessage.video?.thumb)
                    videoJson.put("converted", chatMessage.video?.converted)
                    json.put("video", videoJson)
                }

                /* FILE ATTACH */
                if (chatMessage.file != null) {
                    val fileJson = JSONObject()
                    fileJson.put("url", chatMessage.file?.url)
                    fileJson.put("name", chatMessage.file?.name)
                    fileJson.put("originalName", chatMessage.file?.originalName)
                    fileJson.put("ext", chatMessage.file?.ext)
                    fileJson.put("size", chatMessage.file?.size)
                    json.put("file", fileJson)
                }

                // The ack's first argument is the server reply; only when its "success" is true is
                // "data" mapped to a ChatMessage and broadcast, otherwise the ack has no effect.
                mSocket?.emit(SOCKET_CHAT_MESSAGE_TEXT, json, Ack { args ->
                    Log.e("SOCKET", "sendMessageToGroup() called with: args = " + args[0]);

                    // The reply is stringified and reparsed so Gson can apply the custom type
                    // adapters to nested GeoLocation, UserMood, Trophy and Rating fields.
                    val jsonResponse = args[0].toString()
                    val gsonBuilder = GsonBuilder()
                    gsonBuilder.registerTypeAdapter(GeoLocation::class.java, GeoLocation())
                    gsonBuilder.registerTypeAdapter(UserMood::class.java, UserMood.CREATOR.deserializationItem)
                    gsonBuilder.registerTypeAdapter(Trophy::class.java, Trophy.CREATOR.deserializationPopulated)
                    gsonBuilder.registerTypeAdapter(Rating::class.java, Rating.CREATOR.deserializationPopulated)
                    val gson = gsonBuilder.create()

                    val response = gson.fromJson(jsonResponse, JsonObject::class.java)
                    val responseSuccess = response.get("success")
                    if (responseSuccess.asBoolean) {
                        val data = response.getAsJsonObject("data")
                        val dataObject = gson.fromJson(data, JsonObject::class.java)
                        val chatMessage = gson.fromJson(dataObject, ChatMessage::class.java)
                        // The echoed message is marked read before broadcasting, and the true flag
                        // separates this path from onReceiveChatMessage, which passes false.
                        chatMessage.read = true
                        SocketChatBroadcast.onReceiveChatMessage(mContext, chatMessage, true)
                    }
                })
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * An empty messageId sends nothing; otherwise the payload is {"message": messageId}.
     */
    fun setMessageRead(messageId: String) {
        if (messageId.isNotEmpty()) {
            val json = JSONObject()

            try {
                json.put("message", messageId)
                mSocket?.emit(SOCKET_CHAT_MESSAGE_READ, json)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Socket callbacks arrive off the handler's thread; posting moves parsing and broadcasting
     * onto the handler's thread, and args are captured by the posted lambda.
     */
    private val onReceiveChatMessage = Emitter.Listener { args ->
        handler?.post({
            Log.e("SOCKET", "onReceiveChatMessage() called with: args = " + args[0]);

            val jsonResponse = args[0].toString()
            val gsonBuilder = GsonBuilder()
            gsonBuilder.registerTypeAdapter(GeoLocation::class.java, GeoLocation())
            gsonBuilder.registerTypeAdapter(UserMood::class.java, UserMood.CREATOR.deserializationItem)
            gsonBuilder.registerTypeAdapter(Trophy::class.java, Trophy.CREATOR.deserializationPopulated)
            gsonBuilder.registerTypeAdapter(Rating::class.java, Rating.CREATOR.deserializationPopulated)
            val gson = gsonBuilder.create()

            val response = gson.fromJson(jsonResponse, JsonObject::class.java)
            // The incoming payload is read the same way as the send ack, but with no "success"
            // check and no read flag set.
            val data = response.getAsJsonObject("data")
            val dataObject = gson.fromJson(data, JsonObject::class.java)
            val chatMessage = gson.fromJson(dataObject, ChatMessage::class.java)
            // The false flag marks this as a message received from the server rather than the ack
            // of one this client sent.
            SocketChatBroadcast.onReceiveChatMessage(mContext, chatMessage, false)
        })
    }

    /**
     * Parses exactly like onReceiveChatMessage but reports through onVideoMessageReady, for the
     * event that follows a video message.
     */
    private val onVideoMessageReady = Emitter.Listener { args ->
        handler?.post({
            Log.e("SOCKET", "onReceiveChatMessage() called with: args = " + args[0]);

            val jsonResponse = args[0].toString()
            val gsonBuilder = GsonBuilder()
            gsonBuilder.registerTypeAdapter(GeoLocation::class.java, GeoLocation())
            gsonBuilder.registerTypeAdapter(UserMood::class.java, UserMood.CREATOR.deserializationItem)
            gsonBuilder.registerTypeAdapter(Trophy::class.java, Trophy.CREATOR.deserializationPopulated)
            gsonBuilder.registerTypeAdapter(Rating::class.java, Rating.CREATOR.deserializationPopulated)
            val gson = gsonBuilder.create()

            val response = gson.fromJson(jsonResponse, JsonObject::class.java)
            val data = response.getAsJsonObject("data")
            val dataObject = gson.fromJson(data, JsonObject::class.java)
            val chatMessage = gson.fromJson(dataObject, ChatMessage::class.java)
            SocketChatBroadcast.onVideoMessageReady(mContext, chatMessage)
        })
    }

    /**
     * Event names exchanged with the server; only the text-message and video-ready names are
     * visible outside the class.
     */
    companion object {
        private const val SOCKET_CHAT_GROUP_JOIN = "CHAT_GROUP JOIN"
        private const val SOCKET_CHAT_GROUP_LEAVE = "CHAT_GROUP LEAVE"
        private const val SOCKET_CHAT_MESSAGE = "CHAT_MESSAGE"
        const val SOCKET_CHAT_MESSAGE_TEXT = "CHAT_MESSAGE TEXT"
        private const val SOCKET_CHAT_MESSAGE_READ = "CHAT_MESSAGE READ"
        const val SOCKET_CHAT_VIDEO_READY = "CHAT_VIDEO_READY"
    }
}
