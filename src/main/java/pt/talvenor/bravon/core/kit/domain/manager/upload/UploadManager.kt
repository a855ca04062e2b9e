/*
 * Turns a local file path into a multipart upload and sends it to the matching UploadAPIService
 * endpoint. Each method wraps the File either in an UploadRequestBody that reports progress to the
 * given callback or in a plain RequestBody. It then names the form part and passes the Retrofit
 * stream to the inherited OAuthMiddlewareObservable. MIME types are fixed for uploadVideo and
 * uploadImage and derived from the file extension for the other two.
 */
package pt.talvenor.bravon.core.kit.domain.manager.upload

import android.content.Context
import android.webkit.MimeTypeMap
import io.reactivex.Observable
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import pt.talvenor.bravon.core.kit.domain.entity.FileServer
import pt.talvenor.bravon.core.kit.domain.entity.ImageServer
import pt.talvenor.bravon.core.kit.domain.entity.Video
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultProgressCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.UploadRequestBody

class UploadManager(
    authTokenManager: AuthTokenManager,
    private val baseApiManager: BaseApiManager<UploadAPIService>
) : OAuthMiddleware(authTokenManager), UploadManagerProtocol {
    companion object {
        /**
         * Created on the first getInstance call; later calls return the same manager and ignore
         * their context and token manager. The field is neither volatile nor guarded by a lock.
         */
        private var INSTANCE: UploadManager? = null

        fun getInstance(context: Context, authTokenManager: AuthTokenManager): UploadManager {
            if (INSTANCE == null) {
                INSTANCE =
                        UploadManager(authTokenManager, BaseApiManager(context))
            }
            return INSTANCE!!
        }
    }

    override fun uploadVideo(
        filePath: String,
        mProgressCallback: APIResultProgressCallback?
    ): Observable<APIResult<Video>> {
        val file = File(filePath)

        // A non-null callback selects UploadRequestBody so upload progress can be reported. A null
        // callback falls back to RequestBody.create, which reports no progress.
        val requestFile = if (mProgressCallback != null) {
            UploadRequestBody(MediaType.parse("video/mp4"), file, mProgressCallback)
        } else {
            RequestBody.create(MediaType.parse("video/mp4"), file)
        }

        // The form field is "video" and the part's filename is the file's own name. For example,
        // /sdcard/clip.mp4 is sent in field video with filename clip.mp4.
        val body = MultipartBody.Part.createFormData("video", file.name, requestFile)
        // oAuth receives only the service class here, without the boolean flag or type adapters
        // that the topic-message and trophy managers pass.
        return OAuthMiddlewareObservable(
            baseApiManager
                .oAuth(
                    UploadAPIService::class.java
                )
                .uploadVideo(body)
        )
    }

    override fun uploadVideoOriginal(
        filePath: String,
        mProgressCallback: APIResultProgressCallback?
    ): Observable<APIResult<Video>> {
        val file = File(filePath)
        // file.extension is the text after the last dot, such as "mkv" for clip.mkv, or an empty
        // string if there is no dot. When MimeTypeMap has no mapping for it, the type falls back
        // to video/mp4.
        val ext = file.extension
        var mimeType: String? = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
        if (mimeType == null)
            mimeType = "video/mp4"

        val requestFile = if (mProgressCallback != null) {
            UploadRequestBody(MediaType.parse(mimeType), file, mProgressCallback)
        } else {
            RequestBody.create(MediaType.parse(mimeType), file)
        }

        val body = MultipartBody.Part.createFormData("video", file.name, requestFile)
        return OAuthMiddlewareObservable(
            baseApiManager
                .oAuth(
                    UploadAPIService::class.java
                )
                .uploadVideoOriginal(body)
        )
    }

    override fun uploadImage(
        filePath: String,
        mProgressCallback: APIResultProgressCallback?
    ): Observable<APIResult<ImageServer>> {
        val file = File(filePath)

        val requestFile = if (mProgressCallback != null) {
            UploadRequestBody(MediaType.parse("image/*"), file, mProgressCallback)
        } else {
            RequestBody.create(MediaType.parse("image/*"), file)
        }

        val body = MultipartBody.Part.createFormData("image", file.name, requestFile)
        // The same file.name also serves as the filename of the image part, so the server receives
        // the name twice.
        val name = RequestBody.create(MediaType.parse("text/plain"), file.name)
        return OAuthMiddlewareObservable(
            baseApiManager
                .oAuth(
                    UploadAPIService::class.java
                )
                .uploadImage(body, name)
        )
    }

    override fun uploadFile(
        filePath: String,
        mProgressCallback: APIResultProgressCallback?
    ): Observable<APIResult<FileServer>> {
        val file = File(filePath)
        val ext = file.extension
        var mimeType: String? = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
        if (mimeType == null)
            mimeType = "*/*"

        val requestFile = if (mProgressCallback != null) {
            UploadRequestBody(MediaType.parse(mimeType), file, mProgressCallback)
        } else {
            RequestBody.create(MediaType.parse(mimeType), file)
        }

        // The form field is "file"; the filename is again the file's own name.
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
        return OAuthMiddlewareObservable(
            baseApiManager
                .oAuth(
                    UploadAPIService::class.java
                )
                .uploadFile(body)
        )
    }
}
