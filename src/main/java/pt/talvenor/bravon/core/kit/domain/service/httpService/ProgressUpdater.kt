/*
 * A Runnable that, when run, passes one upload progress snapshot to the optional callback.
 */
package pt.talvenor.bravon.core.kit.domain.service.httpService

/**
 * Progress handler
 * To receive progress update, callback must be implemented
 */
class ProgressUpdater internal constructor(private val mUploaded: Long, private val mTotal: Long, private val fileUploaderCallback: APIResultProgressCallback?) : Runnable {

    override fun run() {
        // The division is done on Longs before toFloat, so the percentage is whole: 1 of 3 bytes
        // gives 33.0.
        val percentage = (100 * mUploaded / mTotal).toFloat()
        if (fileUploaderCallback != null) {
            fileUploaderCallback.onProgressUpdate(percentage, mUploaded, mTotal)
        }
    }
}
