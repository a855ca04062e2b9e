/*
 * Carries connectivity state over the app-local broadcast bus. The companion's
 * onConnectivityChange packs the type and the Wi-Fi and 3G flags into an Intent tagged with
 * BROADCAST_ACTION. A receiver instance registered for that action with LocalBroadcastManager
 * unpacks the flags and passes them to each of its listeners. Listeners belong to one receiver
 * instance, so they hear only what reaches that instance.
 */
package pt.talvenor.bravon.kit.domain.services.connection

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * OnConnectionChangeBroadCast
 *
 * get notifications about connectivity changes
 */
class OnConnectionChangeBroadCast : BroadcastReceiver() {

    /**
     * Listeners are kept in insertion order. Adding the same listener twice notifies it twice per
     * broadcast, and remove drops only its first occurrence.
     */
    private val mOnSocketListenerCallbacks = ArrayList<OnConnectivityChangeListener>()

    fun addOnConnectivityChangeListener(listener: OnConnectivityChangeListener) {
        mOnSocketListenerCallbacks.add(listener)
    }

    fun removeOnConnectivityChangeListener(listener: OnConnectivityChangeListener) {
        mOnSocketListenerCallbacks.remove(listener)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val bundle = intent.extras

        Log.e("CONNECT", "onReceive() called with: bundle = [$bundle], intent = [$intent]")

        // All three extras must be present, and a broadcast missing any of them is ignored. This
        // keeps the fallback values of getInt and getBoolean from ever reaching listeners.
        if (bundle != null &&
                bundle.containsKey(DATA_WIFI) &&
                bundle.containsKey(DATA_3G) &&
                bundle.containsKey(DATA_TYPE)) {
            val dataType = bundle.getInt(DATA_TYPE)
            val isWiFi = bundle.getBoolean(DATA_WIFI)
            val is3G = bundle.getBoolean(DATA_3G)

            // Listeners run synchronously on the thread that delivers the broadcast, in list
            // order.
            for (onSocketListenerCallback in mOnSocketListenerCallbacks) {
                onSocketListenerCallback.onConnectivityChange(dataType, isWiFi, is3G)
            }
        }
    }

    companion object {

        val BROADCAST_ACTION: String = "pt.talvenor.airfroid.services.connection.OnConnectionChangeBroadCast.BROADCAST"
        val DATA_WIFI: String = "pt.talvenor.airfroid.services.connection.OnConnectionChangeBroadCast.DATA_WIFI"
        val DATA_3G: String = "pt.talvenor.airfroid.services.connection.OnConnectionChangeBroadCast.DATA_3G"
        val DATA_TYPE: String = "pt.talvenor.airfroid.services.connection.OnConnectionChangeBroadCast.DATA_TYPE"

        /**
         * Sends through LocalBroadcastManager, so only receivers registered in this process get
         * the update.
         */
        fun onConnectivityChange(context: Context, type: Int, isWiFi: Boolean, is3G: Boolean) {
            val intent = Intent(BROADCAST_ACTION)
            intent.putExtra(DATA_TYPE, type)
            intent.putExtra(DATA_WIFI, isWiFi)
            intent.putExtra(DATA_3G, is3G)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }
}
