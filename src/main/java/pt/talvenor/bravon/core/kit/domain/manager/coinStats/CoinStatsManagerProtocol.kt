/*
 * Declares the coin history, charity coin history and tipping calls that CoinStatsManager
 * implements. tipUser returns a Completable with no result value.
 */
package pt.talvenor.bravon.core.kit.domain.manager.coinStats

import io.reactivex.Completable
import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.CoinStats
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

interface CoinStatsManagerProtocol {
    fun get(): Observable<APIResult<CoinStats>>
    fun getCharity(): Observable<APIResult<CoinStats>>
    fun tipUser(userId: String, coins: Int): Completable
}
