/*
 * Relays Voucher objects from the socket layer to in-app listeners through LocalBroadcastManager.
 * The static onReceiveVoucher puts the voucher and the VOUCHER tag into an intent for
 * BROADCAST_ACTION. The registered receiver instance checks the tag in onReceive and notifies each
 * listener added to it. Here the extra keys are private, so a recognised intent can only be built
 * through onReceiveVoucher.
 */
package pt.talvenor.bravon.core.kit.domain.service.sockets.voucher

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import pt.talvenor.bravon.core.kit.domain.entity.Voucher

class SocketVoucherBroadcast : BroadcastReceiver() {

    /**
     * Duplicates are allowed, so a listener added twice is notified twice.
     */
    private val mOnSocketVoucherListenerCallbacks = ArrayList<OnSocketVoucherListerner>()

    fun addOnSocketVoucherListener(listener: OnSocketVoucherListerner) {
        mOnSocketVoucherListenerCallbacks.add(listener)
    }

    fun removeOnSocketVoucherListener(listener: OnSocketVoucherListerner) {
        mOnSocketVoucherListenerCallbacks.remove(listener)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val extras = intent?.extras

        if (extras != null && extras.containsKey(MESSAGE) && extras.containsKey(DATA)) {
            val message = extras.getString(MESSAGE)

            if (message == SocketVoucherHelper.SOCKET_VOUCHER) {
                var voucher = extras.getParcelable<Voucher>(DATA)
                // A missing voucher still notifies the listeners, with an empty Voucher() in its
                // place, so listeners never get null.
                if (voucher == null) {
                    voucher = Voucher()
                }
                mOnSocketVoucherListenerCallbacks.forEach {
                    it.onReceiveVoucher(voucher)
                }

            }
        }
    }

    companion object {
        const val BROADCAST_ACTION = "SocketVoucherBroadcast.BROADCAST"
        private const val MESSAGE = "SocketVoucherBroadcast.MESSAGE"
        private const val DATA = "SocketVoucherBroadcast.DATA"

        /**
         * item may be null; the receiver turns that case into an empty Voucher.
         */
        fun onReceiveVoucher(context: Context, item: Voucher?) {
            val broadCast = Intent(BROADCAST_ACTION)
            broadCast.putExtra(MESSAGE, SocketVoucherHelper.SOCKET_VOUCHER)
            broadCast.putExtra(DATA, item)
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadCast)
        }
    }
}
