/*
 * Declares the single Retrofit endpoint that reads one game's leaderboard. It takes paging
 * arguments and optional populate values, and shares the fixed headers that the lead endpoints
 * use.
 */
package pt.talvenor.bravon.core.kit.domain.manager.leaderBoard

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.LeaderBoardUser
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

interface LeaderBoardAPIService {

    /**
     * The game id fills the path segment and so may not be null; populate values repeat as query
     * parameters.
     */
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @GET("/game/{id}/leaderboard")
    fun list(
            @Path("id")  gameId: String?,
            @Query("index") index: Int?,
            @Query("offset") offset: Int?,
            @Query("populate") vararg populate: String?
    ): Observable<APIResult<ArrayList<LeaderBoardUser>>>

}
