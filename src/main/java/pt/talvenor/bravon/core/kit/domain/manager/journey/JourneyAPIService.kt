/*
 * Declares the Retrofit endpoints for journeys: reading the caller's journey, one journey by id or
 * a paged list, marking a step done, listing and setting task validations, and recording a journey
 * purchase. Every endpoint sends the same two static headers. All of them except markAsDone return
 * an Observable of APIResult that wraps the decoded body. JourneyManager gets a concrete service
 * through BaseApiManager and wraps each call, so no auth is declared here.
 */
package pt.talvenor.bravon.core.kit.domain.manager.journey

import io.reactivex.Completable
import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.Journey
import pt.talvenor.bravon.core.kit.domain.entity.JourneyPurchase
import pt.talvenor.bravon.core.kit.domain.entity.JourneyTaskValidation
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface JourneyAPIService {
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @GET("/journey/me")
    fun getMe(@Query("populate") vararg populate: String): Observable<APIResult<Journey>>

    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @GET("/journey/{journeyId}")
    fun getOne(@Path("journeyId") journeyId: String, @Query("populate") vararg populate: String): Observable<APIResult<Journey>>

    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @GET("/journey/list")
    fun getList(@Query("index") index: Int?, @Query("offset") offset: Int?, @Query("sort") sort: String, @Query("populate") vararg populate: String): Observable<APIResult<ArrayList<Journey>>>

    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @POST("/journey/step/{stepId}/done")
    fun markAsDone(@Path("stepId") stepId: String): Completable

    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @GET("/journey/step/validation")
    fun getTaskValidationList(@Query("index") index: Int?, @Query("offset") offset: Int?, @Query("sort") sort: String, @Query("populate") vararg populate: String): Observable<APIResult<ArrayList<JourneyTaskValidation>>>

    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @PUT("/journey/step/{taskId}/{status}")
    fun setTaskValidation(@Path("taskId") taskId: String, @Path("status") status: String): Observable<APIResult<JourneyTaskValidation>>

    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @POST("/journey/purchase")
    fun setJourneyPaid(@Body journeyPurchase: JourneyPurchase): Observable<APIResult<JourneyPurchase>>
}
