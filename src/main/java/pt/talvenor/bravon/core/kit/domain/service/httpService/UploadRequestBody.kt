/*
 * Streams a file as an OkHttp request body, copying it to the sink in buffer-sized chunks and
 * posting a progress update to the main looper before each chunk is written. The declared length
 * is read from the file size, so the file must not change between contentLength and writeTo.
 */
package pt.talvenor.bravon.core.kit.domain.service.httpService

import android.os.Handler
import android.os.Looper

import java.io.File
import java.io.FileInputStream
import java.io.IOException

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.BufferedSink

class UploadRequestBody(
    private val mContentType: MediaType?,
    private val mFile: File,
    private val fileUploaderCallback: APIResultProgressCallback? = null): RequestBody() {

    override fun contentType() = mContentType

    override fun contentLength() = mFile.length()

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        // Each update reports the bytes written before the current chunk, so the first post
        // reports 0 of fileLength and a full 100% is never posted from this loop.
        val fileLength = mFile.length()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        val fileInputStream = FileInputStream(mFile)
        var uploaded: Long = 0
        try {
            val handler = Handler(Looper.getMainLooper())
            var read: Int
            read = fileInputStream.read(buffer)
            while (read != -1) {
                // update progress on UI thread
                handler.post(ProgressUpdater(uploaded, fileLength, fileUploaderCallback))
                uploaded += read.toLong()
                sink.write(buffer, 0, read)
                read = fileInputStream.read(buffer)
            }
        } finally {
            fileInputStream.close()
        }
    }


}
