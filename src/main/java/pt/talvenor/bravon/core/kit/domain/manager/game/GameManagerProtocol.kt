package pt.talvenor.bravon.core.kit.domain.manager.game

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.GameType
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

/**
 * GameManagerProtocol interface
 *
 * Generic list of functions as a requirement to implement the Protocol
 */
interface GameManagerProtocol {

    /**
     * Gets all the types of game available in the app
     */
    fun getGameTypeList(): Observable<APIResult<ArrayList<GameType>>>

    /**
     * Gets all the games with the given statuses, for all the game types or the given one
     */
    fun list(status1: String,
             status2: String,
             gameType: String?,
             index: Int?,
             offset: Int?,
             sort: String): Observable<APIResult<ArrayList<Game>>>

    /**
     * Gets all the games with the given statuses, for all the game types or the given one, with courses
     */
    fun getListWithCourses(status1: String,
                           status2: String,
                           gameType: String?,
                           index: Int?,
                           offset: Int?,
                           sort: String): Observable<APIResult<ArrayList<Game>>>

    /**
     * Gets a game by its id
     */
    fun getGame(gameId: String): Observable<APIResult<Game>>

}
