/*
 * Carries chat events through LocalBroadcastManager. The companion's onReceiveChatMessage and
 * onVideoMessageReady build Intents for BROADCAST_ACTION, each tagged by a literal MESSAGE string.
 * A registered instance of this receiver reads the tag in onReceive and dispatches the ChatMessage
 * to the matching callback on every listener in its own list.
 */
package pt.talvenor.bravon.core.kit.domain.service.sockets.chat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import pt.talvenor.bravon.core.kit.domain.entity.ChatMessage

class SocketChatBroadcast : BroadcastReceiver() {

    /**
     * Listeners are kept per receiver instance; duplicates are allowed and each copy is called.
     */
    private val mOnSocketChatListenerCallbacks = ArrayList<OnSocketChatListener>()

    fun addOnSocketChatListener(listener: OnSocketChatListener) {
        mOnSocketChatListenerCallbacks.add(listener)
    }

    fun removeOnSocketChatListener(listener: OnSocketChatListener) {
        mOnSocketChatListenerCallbacks.remove(listener)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val extras = intent?.extras

        // Both MESSAGE and DATA must be present; DATA counts as present even when the sender
        // passed a null item.
        if (extras?.containsKey(MESSAGE) == true && extras.containsKey(DATA)) {
            // Defaults to false when SENT is absent, as in Intents built by onVideoMessageReady.
            val isSent = extras.getBoolean(SENT)
            // The tag strings here must match exactly the literals the companion senders put into
            // MESSAGE; any other tag is ignored.
            when (extras.getString(MESSAGE)) {
                "CHAT_MESSAGE TEXT" ->
                    (extras.getParcelable(DATA) ?: ChatMessage()).let { item ->
                        for (cb in mOnSocketChatListenerCallbacks) {
                            cb.onReceiveChatMessage(item, isSent)
                        }
                    }
                "CHAT_VIDEO_READY" ->
                    (extras.getParcelable(DATA) ?: ChatMessage()).let { item ->
                        for (cb in mOnSocketChatListenerCallbacks) {
                            cb.onVideoMessageReady(item)
                        }
                    }
            }
        }
    }

    companion object {
        /**
         * Receivers must be registered for this action to get either kind of chat event.
         */
        const val BROADCAST_ACTION = "SocketChatBroadcast.BROADCAST"
        const val MESSAGE = "SocketChatBroadcast.MESSAGE"
        const val DATA = "SocketChatBroadcast.DATA"
        const val SENT = "SocketChatBroadcast.SENT"

        /**
         * The isSent flag travels in SENT and is passed to onReceiveChatMessage on the listeners.
         */
        fun onReceiveChatMessage(context: Context, item: ChatMessage?, isSent: Boolean) {
            val intent = Intent(BROADCAST_ACTION)
            intent.putExtra(MESSAGE, "CHAT_MESSAGE TEXT")
            intent.putExtra(DATA, item)
            intent.putExtra(SENT, isSent)
            val bm = LocalBroadcastManager.getInstance(context)
            bm.sendBroadcast(intent)
        }

        /**
         * Adds no SENT extra, because the video-ready callback takes no flag.
         */
        fun onVideoMessageReady(context: Context, item: ChatMessage?) {
            val intent = Intent(BROADCAST_ACTION)
            intent.putExtra(MESSAGE, "CHAT_VIDEO_READY")
            intent.putExtra(DATA, item)
            val bm = LocalBroadcastManager.getInstance(context)
            bm.sendBroadcast(intent)
        }
    }
}
