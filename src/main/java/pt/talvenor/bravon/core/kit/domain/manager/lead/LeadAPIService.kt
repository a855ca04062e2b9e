/*
 * Declares the Retrofit endpoints for leads: listing and filtering leads, changing a lead's status
 * or owner, editing or creating a lead, and reading its event timeline. LeadManager obtains an
 * implementation of this interface through BaseApiManager.oAuth and calls one method per
 * operation. Each method returns an RxJava Observable of APIResult. Every method sends the same
 * two fixed headers. Each method except create takes a populate vararg, which Retrofit sends as
 * one repeated populate query parameter per non-null value.
 */
package pt.talvenor.bravon.core.kit.domain.manager.lead

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Country
import pt.talvenor.bravon.core.kit.domain.entity.GameEvent
import pt.talvenor.bravon.core.kit.domain.entity.Lead
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Each path starts with "/", so Retrofit resolves it from the host root of the base URL and drops
 * any path that the base URL carries.
 */
interface LeadAPIService {
    /**
     * Returns Country items, not leads. A country list of ["PT","ES"] becomes
     * country=PT&country=ES, and Retrofit leaves out any query argument that is null.
     */
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @GET("/game/lead/list/filters")
    fun filterList(
            @Query("game") game: String?,
            @Query("user") user: String?,
            @Query("owner") owner: String?,
            @Query("country") country: ArrayList<String>?,
            @Query("index") index: Int?,
            @Query("offset") offset: Int?,
            @Query("sort") sort: String?,
            @Query("populate") vararg populate: String?
    ): Observable<APIResult<ArrayList<Country>>>

    /**
     * Has the same query parameters as filterList, so one set of filters can drive both calls;
     * here the items are Lead objects.
     */
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @GET("/game/lead/list")
    fun list(
            @Query("game") game: String?,
            @Query("user") user: String?,
            @Query("owner") owner: String?,
            @Query("country") country: ArrayList<String>?,
            @Query("index") index: Int?,
            @Query("offset") offset: Int?,
            @Query("sort") sort: String?,
            @Query("populate") vararg populate: String?
    ): Observable<APIResult<ArrayList<Lead>>>

    /**
     * Both id and status are path segments, so neither may be null; Retrofit rejects a null path
     * value.
     */
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @PUT("/game/lead/{id}/{status}")
    fun setStatus(@Path("id") id: String?,
                  @Path("status") status: String?,
                  @Query("populate") vararg populate: String?
    ): Observable<APIResult<Lead>>

    /**
     * Pages through the events of a lead with index and offset, in the same way as list.
     */
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @GET("/game/lead/{leadId}/timeline")
    fun timeline(
            @Path("leadId") leadId: String?,
            @Query("index") index: Int?,
            @Query("offset") offset: Int?,
            @Query("sort") sort: String?,
            @Query("populate") vararg populate: String?
    ): Observable<APIResult<ArrayList<GameEvent>>>

    /**
     * Sends the lead as the request body, using the converter that BaseApiManager configures.
     */
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @PUT("/game/lead/{id}")
    fun update(
            @Path("id") id: String?,
            @Body lead: Lead?,
            @Query("populate") vararg populate: String?
    ): Observable<APIResult<Lead>>

    /**
     * The only endpoint with no populate parameter.
     */
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @POST("/game/lead")
    fun create(@Body lead: Lead?): Observable<APIResult<Lead>>

    /**
     * Has no body; the lead id alone identifies which lead the owner is attached to.
     */
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @PUT("/game/lead/{id}/attach/owner")
    fun attachOwner(@Path("id") id: String?, @Query("populate") vararg populate: String?): Observable<APIResult<Lead>>

    /**
     * The confirmation value travels as the last path segment, for example
     * "/game/lead/42/owner/yes".
     */
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @PUT("/game/lead/{id}/owner/{confirmation}")
    fun confirmLeadOwner(@Path("id") id: String?, @Path("confirmation") confirmation: String?, @Query("populate") vararg populate: String?): Observable<APIResult<Lead>>

}
