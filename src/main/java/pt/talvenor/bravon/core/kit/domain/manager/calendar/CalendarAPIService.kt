/*
 * Declares the Retrofit endpoints for calendar events and their types, all sending the same
 * version and API headers. The reads return Observables of APIResult wrapping lists. registerUser
 * is a POST whose Completable only signals completion or error, with no body read. CalendarManager
 * builds implementations through BaseApiManager.
 */
package pt.talvenor.bravon.core.kit.domain.manager.calendar

import io.reactivex.Completable
import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.CalendarEvent
import pt.talvenor.bravon.core.kit.domain.entity.CalendarEventType
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface CalendarAPIService {

  @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
  @GET("/calendar/event/type/list")
  fun getEventTypes(@Query("sort") sort: String): Observable<APIResult<ArrayList<CalendarEventType>>>

  /**
   * Retrofit omits null list, date, search or sort values. Each list element and each populate
   * value becomes its own repeated query parameter, so status [a, b] gives status=a&status=b.
   */
  @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
  @GET("/calendar/event/list")
  fun getList(
      @Query("eventType") eventType: ArrayList<String>?,
      @Query("status") status: ArrayList<String>?,
      @Query("date") date: Long?,
      @Query("search") search: String?,
      @Query("index") index: Int,
      @Query("offset") offset: Int,
      @Query("sort") sort: String?,
      @Query("populate") vararg populate: String): Observable<APIResult<ArrayList<CalendarEvent>>>

  /**
   * The single event is still typed as a list inside APIResult.
   */
  @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
  @GET("/calendar/event/{id}")
  fun getOne(
      @Path("id") id: String,
      @Query("populate") vararg populate: String): Observable<APIResult<ArrayList<CalendarEvent>>>

  @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
  @POST("/calendar/event/{id}/register")
  fun registerUser(@Path("id") id: String): Completable
}
