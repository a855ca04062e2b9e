/*
 * Receives upload progress as a percentage, plus bytes sent and total bytes.
 */
package pt.talvenor.bravon.core.kit.domain.service.httpService

interface APIResultProgressCallback {
    fun onProgressUpdate(percentage: Float, sizeUploaded: Long, totalLength: Long)
}
