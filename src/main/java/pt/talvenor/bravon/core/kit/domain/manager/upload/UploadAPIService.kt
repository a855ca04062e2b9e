/*
 * Retrofit multipart declarations for uploading videos, images and generic files, all sent with
 * the Games API header. Each method takes a MultipartBody.Part prepared by UploadManager and
 * returns the server's record of the stored item.
 */
package pt.talvenor.bravon.core.kit.domain.manager.upload

import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import pt.talvenor.bravon.core.kit.domain.entity.FileServer
import pt.talvenor.bravon.core.kit.domain.entity.ImageServer
import pt.talvenor.bravon.core.kit.domain.entity.Video
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface UploadAPIService {
    @POST("/upload/video")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @Multipart
    fun uploadVideo(
        @Part video: MultipartBody.Part
    ): Observable<APIResult<Video>>

    /**
     * Takes the same kind of part as uploadVideo but posts to the separate original path.
     * UploadManager derives this part's MIME type from the file extension instead of fixing it to
     * video/mp4.
     */
    @POST("/upload/video/original")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @Multipart
    fun uploadVideoOriginal(
        @Part video: MultipartBody.Part
    ): Observable<APIResult<Video>>

    /**
     * Besides the file part, a second part named "name" carries the file name as plain text.
     */
    @POST("/upload/image")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @Multipart
    fun uploadImage(
        @Part image: MultipartBody.Part, @Part("name") name: RequestBody
    ): Observable<APIResult<ImageServer>>

    @POST("/upload/file")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @Multipart
    fun uploadFile(
        @Part file: MultipartBody.Part
    ): Observable<APIResult<FileServer>>
}
