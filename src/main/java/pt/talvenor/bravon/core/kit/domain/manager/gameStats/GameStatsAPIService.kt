/*
 * Declares the Retrofit call that fetches one game's statistics for a given user. It sends fixed
 * version and API headers and returns the wrapped result as an RxJava Observable.
 */
package pt.talvenor.bravon.core.kit.domain.manager.gameStats

import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.GameStats
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

interface GameStatsAPIService {
    @GET("/game/{id}/stats")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun get(@Path("id") gameId: String, @Query("user") userId: String): Observable<APIResult<GameStats>>
}
