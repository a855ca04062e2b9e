package pt.talvenor.bravon.core.kit.domain.service.sockets.comments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import pt.talvenor.bravon.core.kit.domain.entity.Comment

/**
 * Listeners live on this instance, so the registered receiver and the one given listeners must be
 * the same object.
 */
class SocketCommentBroadcast: BroadcastReceiver() {

    /**
     * OnSocketCommentListener callback listeners.
     */
    private val mOnSocketCommentListenerCallbacks = ArrayList<OnSocketCommentListener>()

    /**
     * Add socket event listener callback.
     *
     * @param listener The OnSocketCommentListener object.
     */
    fun addOnSocketCommentListener(listener: OnSocketCommentListener) {
        // The same listener added twice is notified twice.
        mOnSocketCommentListenerCallbacks.add(listener)
    }

    /**
     * Remove socket event listener callback.
     *
     * @param listener The OnSocketCommentListener object.
     */
    fun removeOnSocketCommentListener(listener: OnSocketCommentListener) {
        // Only the first matching entry is removed.
        mOnSocketCommentListenerCallbacks.remove(listener)
    }

    /**
     * Receives the comment broadcast (received from socket.io)
     * and passes it to every listener's onCommentReceived().
     * @param context The Context in which the receiver is running.
     * @param intent The Intent being received.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        // Intents without extras, without both keys, or with a different MESSAGE are dropped
        // without notice.
        if (intent?.extras != null) {
            val bundle = intent.extras
            if (bundle!!.containsKey(MESSAGE) && bundle.containsKey(DATA)) {
                val message = bundle.getString(MESSAGE)
                if (message != null && message == SocketCommentHelper.SOCKET_COMMENT) {
                    // A null Comment sent by onReceiveComment still sets DATA, so it is rejected
                    // here.
                    val comment = bundle.getParcelable<Comment>(DATA)
                    if (comment != null) {
                        // Fire listeners on new comment.
                        for (OnSocketCommentListenerCallback in mOnSocketCommentListenerCallbacks) {
                            OnSocketCommentListenerCallback.onCommentReceived(comment)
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
        val BROADCAST_ACTION = "SocketCommentBroadcast.BROADCAST"

        /**
         * MESSAGE
         */
        val MESSAGE = "SocketCommentBroadcast.MESSAGE"

        /**
         * DATA
         */
        val DATA = "SocketCommentBroadcast.DATA"

        /**
         * Fired when the socket has received a comment, before passing it to SocketCommentBroadcast for processing.
         * @param context The Context in which the receiver is running.
         * @param item The new Comment object.
         */
        fun onReceiveComment(context: Context, item: Comment?) {
            val intent = Intent(BROADCAST_ACTION)
            intent.putExtra(MESSAGE, SocketCommentHelper.SOCKET_COMMENT)
            // The cast picks the Parcelable overload, so Comment must implement Parcelable.
            intent.putExtra(DATA, item as Parcelable?)
            // Receivers get the intent asynchronously on the main thread, and only within this
            // process.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }
}
