package pt.talvenor.bravon.core.kit.domain.manager.gameEvent

import io.reactivex.Completable
import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.GameEvent
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * GameEventAPIService responsible to setup the API requests for game events
 */
interface GameEventAPIService {

    /**
     * Gets the games timeline
     *
     * @param  gameId The game id
     * @param  index Number of the page want to start
     * @param  offset Max number of the items to query
     * @param  sort Attributes and order to sort the result
     * @param  populate Relations to populate
     *
     * @return  observable that emits the events of the game timeline
     */
    @GET("/game/{id}/timeline")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun list(
        @Path("id") gameId: String, @Query("index") index: Int,
        @Query("offset") offset: Int, @Query("sort") sort: String,
        @Query("populate") vararg populate: String
    ):
            Observable<APIResult<ArrayList<GameEvent>>>

    /**
     * Add your like in event
     *
     * @param  id The event id
     * @param  populate Relations to populate
     *
     * @return  observable that emits the liked event
     */
    @POST("/game/event/{id}/like")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun addLike(
        @Path("id") id: String,
        @Query("populate") vararg populate: String
    ): Observable<APIResult<GameEvent>>

    /**
     * Remove your like in event
     *
     * @param  id The event id
     * @param  populate Relations to populate
     *
     * @return  observable that emits the event without your like
     */
    @DELETE("/game/event/{id}/like")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun removeLike(
        @Path("id") id: String,
        @Query("populate") vararg populate: String
    ): Observable<APIResult<GameEvent>>

    /**
     * Create new event in current game
     *
     * @param  gameId The game id
     * @param  event GameEvent object
     *
     * @return  completable that completes when the event is created
     */
    @POST("/game/{id}/event")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun create(
        @Path("id") gameId: String?, @Body event: GameEvent
    ): Completable


}
