/*
 * Relays User objects from the socket layer to in-app listeners through a LocalBroadcastManager
 * intent. The static onReceiveUser puts the user and the USER message tag into an intent for
 * BROADCAST_ACTION. An instance registered for that action unpacks the intent in onReceive and
 * calls every listener added to it. Listeners live only in the receiver instance, so they must be
 * added to the same object that is registered.
 */
package pt.talvenor.bravon.core.kit.domain.service.sockets.user

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import pt.talvenor.bravon.core.kit.domain.entity.User

class SocketUserBroadcast : BroadcastReceiver() {

    /**
     * This is a plain list, so adding one listener twice makes it fire twice, and remove drops
     * only the first match.
     */
    private val mOnSocketChatListenerCallbacks = ArrayList<OnSocketUserListener>()

    fun addOnSocketUserListener(listener: OnSocketUserListener) {
        mOnSocketChatListenerCallbacks.add(listener)
    }

    fun removeOnSocketUserListener(listener: OnSocketUserListener) {
        mOnSocketChatListenerCallbacks.remove(listener)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val extras = intent?.extras

        // Both keys must be present; an intent missing either one is ignored without notifying
        // anyone.
        if (extras != null && extras.containsKey(MESSAGE) && extras.containsKey(DATA)) {
            val message = extras.getString(MESSAGE)

            if (message == SocketUserHelper.SOCKET_USER) {
                // A null user, for example when onReceiveUser was called with null, is dropped and
                // no listener is called.
                val user = extras.getParcelable<User>(DATA)
                if(user != null) {
                    mOnSocketChatListenerCallbacks.forEach {
                        it.onReceiveUser(user)
                    }
                }
            }
        }
    }

    companion object {
        val BROADCAST_ACTION = "SocketUserBroadcast.BROADCAST"
        val MESSAGE = "SocketUserBroadcast.MESSAGE"
        val DATA = "SocketUserBroadcast.DATA"

        /**
         * The message tag is the socket event name, which onReceive checks before it reads the
         * user.
         */
        fun onReceiveUser(context: Context, item: User?) {
            val broadCast = Intent(BROADCAST_ACTION)
            broadCast.putExtra(MESSAGE, SocketUserHelper.SOCKET_USER)
            broadCast.putExtra(DATA, item)
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadCast)
        }
    }
}
