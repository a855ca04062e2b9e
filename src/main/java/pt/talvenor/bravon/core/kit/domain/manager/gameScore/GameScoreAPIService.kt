package pt.talvenor.bravon.core.kit.domain.manager.gameScore

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.GameScore
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * GameScoreAPIService responsible to setup the API requests for game scores
 */
interface GameScoreAPIService {

    /**
     * Fetch the list of game score
     *
     * @param  index Number of the page want to start
     * @param  offset Max number of the items to query
     * @param  sort Attributes and order to sort the result
     * @param  populate Relations to populate
     *
     * @return  observable that emits the list of game scores to validate
     */
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @GET("/game/score/validation")
    fun list(
        @Query("index") index: Int, @Query("offset") offset: Int,
        @Query("sort") sort: String, @Query("populate") vararg populate: String
    ):
            Observable<APIResult<ArrayList<GameScore>>>


    /**
     * Set status of a game score
     *
     * @param  id Game score id
     * @param  status New status
     * @param  populate Relations to populate
     *
     * @return  observable that emits the updated game score
     */
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @PUT("/game/score/{id}/{status}")
    fun setStatus(
        @Path("id") id: String, @Path("status") status: String,
        @Query("populate") vararg populate: String
    ): Observable<APIResult<GameScore>>

    /**
     * Create a new game score
     *
     * @param  gameId Game id
     * @param  populate Relations to populate
     *
     * @return  observable that emits the created game score
     */
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @POST("/game/{id}/score")
    fun create(@Path("id") gameId: String, @Query("populate") vararg populate: String): Observable<APIResult<GameScore>>


}
