package pt.talvenor.bravon.core.kit.domain.manager.gameEvent

import io.reactivex.Completable
import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.GameEvent
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

/**
 * GameEventManagerProtocol class responsible to GameEventManager usecase interface
 */
interface GameEventManagerProtocol {

    /**
     * Gets the games timeline
     *
     * @param  gameId The game id
     * @param  index Number of the page want to start
     * @param  offset Max number of the items to query
     * @param  sort Attributes and order to sort the result
     *
     * @return  observable that emits the events of the game timeline
     */
    fun list(gameId: String, index: Int, offset: Int, sort: String):
            Observable<APIResult<ArrayList<GameEvent>>>

    /**
     * Add your like in event
     *
     * @param  id The event id
     *
     * @return  observable that emits the liked event
     */
    fun addLike(id: String): Observable<APIResult<GameEvent>>

    /**
     * Remove your like in event
     *
     * @param  id The event id
     *
     * @return  observable that emits the event without your like
     */
    fun removeLike(id: String): Observable<APIResult<GameEvent>>

    /**
     * Create new event in current game
     *
     * @param  gameId The game id
     * @param  event the new event data
     *
     * @return  completable that completes when the event is created
     */
    fun create(gameId: String?, event: GameEvent): Completable

}
