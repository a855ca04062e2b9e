/*
 * Retrofit interface for the current user's wall: posting an event, listing wall cards and events
 * by page, marking an event read, and removing one. Every method sends the same version and
 * gamification headers. Completable calls report only success or failure, while the list and read
 * calls return APIResult wrappers.
 */
package pt.talvenor.bravon.core.kit.domain.manager.wallEvent

import io.reactivex.Completable
import io.reactivex.Observable
import java.util.ArrayList
import pt.talvenor.bravon.core.kit.domain.entity.WallCard
import pt.talvenor.bravon.core.kit.domain.entity.WallEvent
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface WallEventAPIService {

    @POST("/wall-event")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun create(@Body event: WallEvent): Completable

    /**
     * This path has no leading slash, so Retrofit resolves it against the base URL's path rather
     * than the host root, unlike the slash-prefixed paths here. Null filters are dropped, and each
     * type entry becomes its own type parameter.
     */
    @GET("user/me/wall/card/list")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun getCardList(
            @Query("index") index: Int,
            @Query("offset") offset: Int,
            @Query("sort") sort: String?,
            @Query("type") type: Array<out String>?,
            @Query("unread") unread: Boolean?,
            @Query("search") search: String?,
            @Query("populate") vararg populate: String?
    ): Observable<APIResult<ArrayList<WallCard>>>

    @GET("user/me/wall/list")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun list(
            @Query("index") index: Int,
            @Query("offset") offset: Int,
            @Query("sort") sort: String?,
            @Query("populate") vararg populate: String?
    ): Observable<APIResult<ArrayList<WallEvent>>>

    /**
     * Overload of list that adds type filters. Kotlin picks it when an array is passed in the
     * fourth position, since the other overload expects a String there.
     */
    @GET("user/me/wall/list")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun list(
            @Query("index") index: Int,
            @Query("offset") offset: Int,
            @Query("sort") sort: String?,
            @Query("type") type: Array<out String>?,
            @Query("populate") vararg populate: String?
    ): Observable<APIResult<ArrayList<WallEvent>>>

    /**
     * Returns no body, whereas read on the user wall path returns the event populated as
     * requested.
     */
    @PUT("/wall-event/{id}/mark-read")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun setRead(
            @Path("id") id: String
    ): Completable

    @PUT("/user/me/wall/{id}/read")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun read(
            @Path("id") id: String,
            @Query("populate") vararg populate: String?
    ): Observable<APIResult<WallEvent>>

    @DELETE("/user/me/wall/{id}")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun remove(
            @Path("id") id: String
    ): Completable
}
