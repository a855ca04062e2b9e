/*
 * Contract for loading user stats for the signed-in user or for a given user id, each as an
 * Observable of API results.
 */
package pt.talvenor.bravon.core.kit.domain.manager.userStats

import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.UserStats
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

interface UserStatsManagerProtocol {
    fun getMe(): Observable<APIResult<UserStats>>
    fun get(userId: String): Observable<APIResult<UserStats>>
}
