/*
 * Declares Retrofit endpoints to list, create, update and delete comments, all sent with the same
 * version and API headers. CommentManager builds this service and supplies the populate values.
 */
package pt.talvenor.bravon.core.kit.domain.manager.comment

import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.Comment
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface CommentAPIService {

    /**
     * Comments are filtered by the event query parameter, which takes eventId. The list is paged
     * with index and offset.
     */
    @GET("/comment/list")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun list(
        @Query("event") eventId: String,
        @Query("index") index: Int,
        @Query("offset") offset: Int,
        @Query("sort") sort: String,
        @Query("populate") vararg populate: String
    ): Observable<APIResult<ArrayList<Comment>>>

    @POST("/comment")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun create(
        @Body comment: Comment,
        @Query("populate") vararg populate: String
    ): Observable<APIResult<Comment>>

    /**
     * The path id selects the comment to replace, and the body carries the new Comment.
     */
    @PUT("/comment/{id}")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun update(
        @Path("id") id: String,
        @Body comment: Comment,
        @Query("populate") vararg populate: String
    ): Observable<APIResult<Comment>>

    /**
     * remove is the only call here that takes no populate values. It still expects a Comment
     * inside APIResult.
     */
    @DELETE("/comment/{id}")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun remove(@Path("id") id: String): Observable<APIResult<Comment>>

}
