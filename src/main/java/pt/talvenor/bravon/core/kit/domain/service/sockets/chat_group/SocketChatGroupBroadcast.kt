package pt.talvenor.bravon.core.kit.domain.service.sockets.chat_group

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup

/**
 * Holds its listeners in memory, so listeners must be added to the same instance that is
 * registered with LocalBroadcastManager for BROADCAST_ACTION.
 */
class SocketChatGroupBroadcast: BroadcastReceiver() {
    /**
     * OnSocketChatGroupListener callback listeners.
     */
    private val mOnSocketChatListenerCallbacks = ArrayList<OnSocketChatGroupListener>()

    /**
     * Add socket event listener callback.
     *
     * @param listener The OnSocketChatGroupListener object.
     */
    fun addOnSocketChatListener(listener: OnSocketChatGroupListener) {
        // Duplicates are kept, so a listener added twice is called twice per chat group.
        mOnSocketChatListenerCallbacks.add(listener)
    }

    /**
     * Remove socket event listener callback.
     *
     * @param listener The OnSocketChatGroupListener object.
     */
    fun removeOnSocketChatListener(listener: OnSocketChatGroupListener) {
        // Removes only the first matching entry.
        mOnSocketChatListenerCallbacks.remove(listener)
    }

    /**
     * Receives the chat group broadcast (received from socket.io)
     * and passes it to every listener's onReceiveChatGroup().
     * @param context The Context in which the receiver is running.
     * @param intent The Intent being received.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        // Broadcasts with no extras, a missing key or another MESSAGE value are silently ignored.
        if (intent?.extras != null) {
            val bundle = intent.extras
            if (bundle!!.containsKey(MESSAGE) && bundle.containsKey(DATA)) {
                val message = bundle.getString(MESSAGE)
                if (message != null && message == SocketChatGroupHelper.SOCKET_CHAT_GROUP) {
                    // A null item from the sender still sets the DATA key, so it is filtered out
                    // here and listeners never receive null.
                    val chatGroup = bundle.getParcelable<ChatGroup>(DATA)
                    if (chatGroup != null) {
                        // Fire listeners on new chat group.
                        for (OnSocketChatListenerCallback in mOnSocketChatListenerCallbacks) {
                            OnSocketChatListenerCallback.onReceiveChatGroup(chatGroup)
                        }
                    }
                }

            }
        }
    }

    companion object {

        /**
         * BROADCAST_ACTION
         */
        val BROADCAST_ACTION = "SocketChatGroupBroadcast.BROADCAST"

        /**
         * MESSAGE
         */
        val MESSAGE = "SocketChatBroadcast.MESSAGE"

        /**
         * DATA
         */
        val DATA = "SocketChatBroadcast.DATA"

        /**
         * Fired when the socket has received a chat group, before passing it to SocketChatGroupBroadcast for processing.
         * @param context The Context in which the receiver is running.
         * @param item The new chat group object.
         */
        fun onReceiveChatGroup(context: Context, item: ChatGroup?) {
            val intent = Intent(BROADCAST_ACTION)
            intent.putExtra(MESSAGE, SocketChatGroupHelper.SOCKET_CHAT_GROUP)
            // The cast selects the Parcelable overload of putExtra, so ChatGroup must implement
            // Parcelable.
            intent.putExtra(DATA, item as Parcelable?)
            // Delivery stays inside this process and happens later on the main thread, not inside
            // this call.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }
}
