/*
 * Contract for fetching a game's statistics by id, which GameStatsManager implements.
 */
package pt.talvenor.bravon.core.kit.domain.manager.gameStats

import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.GameStats
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

interface GameStatsManagerProtocol {
    fun get(gameId: String): Observable<APIResult<GameStats>>
}
