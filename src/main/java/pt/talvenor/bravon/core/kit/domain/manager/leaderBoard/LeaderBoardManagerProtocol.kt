/*
 * Exposes the leaderboard read without the populate choice, which the implementation fixes.
 */
package pt.talvenor.bravon.core.kit.domain.manager.leaderBoard

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.LeaderBoardUser
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

interface LeaderBoardManagerProtocol {
    /**
     * index and offset page the entries of the game.
     */
    fun list(gameId: String, index: Int?, offset: Int?): Observable<APIResult<ArrayList<LeaderBoardUser>>>
}
