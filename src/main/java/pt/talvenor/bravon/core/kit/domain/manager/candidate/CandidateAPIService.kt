/*
 * Declares the Retrofit endpoints for candidate records: a filtered listing, an update by id and a
 * creation. Each returns an Observable of an APIResult and sends the same Accept-Version and
 * X-Gamification-API headers. CandidateManager gets an implementation through BaseApiManager and
 * wraps every call.
 */
package pt.talvenor.bravon.core.kit.domain.manager.candidate

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Candidate
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface CandidateAPIService {

    @GET("/candidate/list")
    @Headers(
        "Accept-Version: 1.0.0",
        "X-Gamification-API: Games")
    /**
     * Retrofit leaves any null query argument out of the URL, so callers can pass null for filters
     * they do not use.
     */
    fun list(
        @Query(value = "game") game: String?,
        @Query(value = "referencedBy") referencedBy: String?,
        @Query(value = "populate") populate: String?,
        @Query(value = "index") index: Int?,
        @Query(value = "offset") offset: Int?,
        @Query(value = "sort") sort: String?
    ): Observable<APIResult<ArrayList<Candidate>>>

    @PUT("/candidate/{id}")
    @Headers(
        "Accept-Version: 1.0.0",
        "X-Gamification-API: Games")
    fun update(@Path(value = "id") id: String,
               @Body candidate: Candidate): Observable<APIResult<Candidate>>
    @POST("/candidate")
    @Headers(
        "Accept-Version: 1.0.0",
        "X-Gamification-API: Games")
    fun create(@Body candidate: Candidate): Observable<APIResult<Candidate>>
}
