/*
 * Subscribes to the VOUCHER socket.io event, decodes the payload's data object into a Voucher and
 * passes it to SocketVoucherBroadcast. The listener body is posted to the handler, so decoding and
 * the broadcast run on that handler's thread. With a null handler, events are ignored.
 */
package pt.talvenor.bravon.core.kit.domain.service.sockets.voucher

import android.content.Context
import android.os.Handler
import android.util.Log
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import io.socket.client.Socket
import io.socket.emitter.Emitter
import pt.talvenor.bravon.core.kit.domain.entity.Voucher

class SocketVoucherHelper(private var mContext: Context,  private var mSocket: Socket?, private val handler: Handler?) {

    private val onReceiveVoucher = object  : Emitter.Listener {
        override fun call(vararg args: Any?) {
            handler?.post {
                Log.e("SOCKET", "onReceiveVoucher() called with: args = ${args[0]}")
                val jsonData = args[0].toString()

                // This Gson has no custom adapters, so Voucher fields are mapped by default
                // reflection.
                val gson = GsonBuilder().create()

                // The voucher payload is wrapped in a "data" object
                val pojo: JsonObject = gson.fromJson(jsonData, JsonObject::class.java)
                // Only the inner "data" object is mapped to Voucher; the outer fields are
                // discarded.
                val parser: JsonObject = gson.fromJson(pojo.getAsJsonObject("data"), JsonObject::class.java)

                val voucher: Voucher = gson.fromJson(parser, Voucher::class.java)


                SocketVoucherBroadcast.onReceiveVoucher(mContext, voucher)
            }
        }
    }

    fun initListeners() {
        mSocket?.on(SOCKET_VOUCHER, onReceiveVoucher)
    }

    fun disconnectSocket(socket: Socket?) {
        // The stored socket is replaced first, then the shared listener instance is removed from
        // it.
        mSocket = socket
        mSocket?.off(SOCKET_VOUCHER, onReceiveVoucher)
    }

    companion object {
        val SOCKET_VOUCHER = "VOUCHER"
    }
}
