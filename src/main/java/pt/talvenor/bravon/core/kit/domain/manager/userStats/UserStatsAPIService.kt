/*
 * Retrofit interface that fetches the stats of one user by id. It sends the version and
 * gamification headers and passes each populate value as its own populate query parameter.
 */
package pt.talvenor.bravon.core.kit.domain.manager.userStats

import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.UserStats
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

interface UserStatsAPIService {

    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @GET("/user/{id}/stats")
    fun get(@Path("id") userId: String, @Query("populate") vararg populate: String): Observable<APIResult<UserStats>>

}
