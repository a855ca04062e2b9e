/*
 * Relays badge updates through LocalBroadcastManager. The companion's onReceiveBadge packs a
 * BadgeAPI into an Intent for BROADCAST_ACTION, tagged with MESSAGE set to SOCKET_BADGE. An
 * instance of this receiver registered for that action unpacks the Intent in onReceive and hands
 * the item to every listener in its list. Listeners are held per instance, so they only fire if
 * they were added to the instance that is actually registered.
 */
package pt.talvenor.bravon.core.kit.domain.service.sockets.badge

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import pt.talvenor.bravon.core.kit.domain.entity.BadgeAPI

class SocketBadgeBroadcast : BroadcastReceiver() {

    /**
     * Holds listeners in insertion order; adding the same listener twice makes it fire twice per
     * badge.
     */
    private val mOnSocketBadgeListenerCallbacks = ArrayList<OnSocketBadgeListener>()

    fun addOnSocketChatListener(listener: OnSocketBadgeListener) {
        mOnSocketBadgeListenerCallbacks.add(listener)
    }

    fun removeOnSocketChatListener(listener: OnSocketBadgeListener) {
        mOnSocketBadgeListenerCallbacks.remove(listener)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val extras = intent?.extras

        // An Intent missing either key is ignored; DATA counts as present even when the sender
        // passed a null item.
        if (extras?.containsKey(MESSAGE) == true && extras.containsKey(DATA)) {
            when (extras.getString(MESSAGE)) {
                // Only SOCKET_BADGE is handled; any other MESSAGE value is dropped silently.
                SocketBadgeHelper.SOCKET_BADGE ->
                    (extras.getParcelable(DATA) ?: BadgeAPI()).let { item ->
                        for (cb in mOnSocketBadgeListenerCallbacks) {
                            cb.onReceiveBadge(item)
                        }
                    }
            }
        }
    }

    companion object {
        val BROADCAST_ACTION = "SocketBadgeBroadcast.BROADCAST"
        val MESSAGE = "SocketBadgeBroadcast.MESSAGE"
        val DATA = "SocketBadgeBroadcast.DATA"

        /**
         * Posts the Intent to the local broadcast queue; LocalBroadcastManager then delivers it on
         * the main thread, not inside this call.
         */
        fun onReceiveBadge(context: Context, item: BadgeAPI?) {
            val intent = Intent(BROADCAST_ACTION)
            intent.putExtra(MESSAGE, SocketBadgeHelper.SOCKET_BADGE)
            intent.putExtra(DATA, item)

            val bm = LocalBroadcastManager.getInstance(context)
            bm.sendBroadcast(intent)
        }
    }
}
