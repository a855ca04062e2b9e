package pt.talvenor.bravon.core.kit.domain.manager.gameScore

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.GameScore
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

/**
 * GameScoreManagerProtocol class responsible to GameScoreManager usecase interface
 */
interface GameScoreManagerProtocol {

    /**
     * Fetch the list of game score
     *
     * @param  index Number of the page want to start
     * @param  offset Max number of the items to query
     * @param  sort Attributes and order to sort the result
     *
     * @return  observable that emits the list of game scores to validate
     */
    fun list(index: Int, offset: Int, sort: String):
            Observable<APIResult<ArrayList<GameScore>>>

    /**
     * Approve a game score
     *
     * @param  id Game score id
     *
     * @return  observable that emits the approved game score
     */
    fun approve(id: String): Observable<APIResult<GameScore>>

    /**
     * Reject a game score
     *
     * @param  id Game score id
     *
     * @return  observable that emits the rejected game score
     */
    fun reject(id: String): Observable<APIResult<GameScore>>

    /**
     * Create a new game score
     *
     * @param  gameId Game id
     *
     * @return  observable that emits the created game score
     */
    fun create(gameId: String): Observable<APIResult<GameScore>>

}
