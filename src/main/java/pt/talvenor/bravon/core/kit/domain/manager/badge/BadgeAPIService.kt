/*
 * Declares the Retrofit GET endpoints for the badge resource. Every call sends the same version
 * and API headers and emits an APIResult wrapping a BadgeAPI. BadgeManager builds implementations
 * through BaseApiManager, choosing basic or OAuth authentication.
 */
package pt.talvenor.bravon.core.kit.domain.manager.badge

import io.reactivex.Observable

import pt.talvenor.bravon.core.kit.domain.entity.BadgeAPI
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

interface BadgeAPIService {

  /**
   * A null deviceId makes Retrofit leave the device query parameter out of the URL.
   */
  @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
  @GET("/badge")
  fun get(@Query("device") deviceId: String? = null): Observable<APIResult<BadgeAPI>>

  @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
  @GET("/badge/read/wall")
  fun setWallRead(): Observable<APIResult<BadgeAPI>>

  @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
  @GET("/badge/read/games/{gameTypeId}")
  fun setGamesReadByType(@Path("gameTypeId") gameTypeId: String): Observable<APIResult<BadgeAPI>>

  @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
  @GET("/badge/read/games")
  fun setGamesRead(): Observable<APIResult<BadgeAPI>>

}
