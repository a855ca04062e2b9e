/*
 * Retrofit description of the rating endpoints: one creates a rating from a JSON body, one lists
 * ratings page by page, and one returns the averages. All of them send the same version and API
 * headers.
 */
package pt.talvenor.bravon.core.kit.domain.manager.rating

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Rating
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface RatingAPIService {

    /**
     * The Rating is written as the request body by whatever converter the service was built with.
     */
    @POST("/rating")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun create(@Body rating: Rating): Observable<APIResult<Rating>>

    /**
     * Owner and user are optional filters; when either is null, it is left out of the query.
     */
    @GET("/rating/list")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun list(@Query("owner") owner: String?,
             @Query("user") user: String?,
             @Query("index") index: Int,
             @Query("offset") offset: Int,
             @Query("sort") sort: String?,
             @Query("populate") vararg populate: String?): Observable<APIResult<ArrayList<Rating>>>

    /**
     * Returns a list rather than a single value, filtered only by the optional owner.
     */
    @GET("/rating/list/average")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun averageList(@Query("owner") owner: String?,
                    @Query("populate") vararg populate: String?): Observable<APIResult<ArrayList<Rating>>>
}
