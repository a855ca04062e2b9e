/*
 * Declares the Retrofit endpoints for the Games API: active game types, a paged game list and a
 * single game. Each endpoint takes a user query value, which GameManager fills from the current
 * token.
 */
package pt.talvenor.bravon.core.kit.domain.manager.game

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.GameType
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

interface GameAPIService {

    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @GET("/game-type/list/active")
    fun getGameTypeList(@Query("user") userId: String): Observable<APIResult<ArrayList<GameType>>>

    /**
     * The repeated status query sends both values, as in status=a&status=b. Retrofit leaves out
     * null gameType, index and offset, and adds one populate parameter for each vararg value.
     */
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @GET("/game/list")
    fun list(
        @Query("status") status1: String,
        @Query("status") status2: String,
        @Query("gameType") gameType: String?,
        @Query("user") userId: String,
        @Query("index") index: Int?,
        @Query("offset") offset: Int?,
        @Query("sort") sort: String,
        @Query("populate") vararg populate: String): Observable<APIResult<ArrayList<Game>>>

    /**
     * The id fills the path segment. GameManager asks for populate "courses".
     */
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @GET("/game/{id}")
    fun getGame(
        @Path("id") gameId: String,
        @Query("user") userId: String,
        @Query("populate") vararg populate: String): Observable<APIResult<Game>>
}
