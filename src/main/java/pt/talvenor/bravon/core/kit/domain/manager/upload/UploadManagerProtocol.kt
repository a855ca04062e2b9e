/*
 * Contract for uploading a local file, given by path, as a video, an original video, an image or a
 * generic file. Each returns the server's record as an APIResult stream.
 */
package pt.talvenor.bravon.core.kit.domain.manager.upload

import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.FileServer
import pt.talvenor.bravon.core.kit.domain.entity.ImageServer
import pt.talvenor.bravon.core.kit.domain.entity.Video
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultProgressCallback

interface UploadManagerProtocol {
    /**
     * The progress callback defaults to null, so callers may pass only a path and get an upload
     * without progress reporting. The same default applies to all four methods.
     */
    fun uploadVideo(
        filePath: String,
        mProgressCallback: APIResultProgressCallback? = null
    ): Observable<APIResult<Video>>

    fun uploadVideoOriginal(
        filePath: String,
        mProgressCallback: APIResultProgressCallback? = null
    ): Observable<APIResult<Video>>

    fun uploadImage(
        filePath: String,
        mProgressCallback: APIResultProgressCallback? = null
    ): Observable<APIResult<ImageServer>>

    fun uploadFile(
        filePath: String,
        mProgressCallback: APIResultProgressCallback? = null
    ): Observable<APIResult<FileServer>>
}
