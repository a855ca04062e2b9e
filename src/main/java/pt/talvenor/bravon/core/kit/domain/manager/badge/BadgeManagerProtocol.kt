/*
 * Declares the badge operations that BadgeManager implements, each returning an Observable of
 * APIResult wrapping BadgeAPI, so callers can depend on this interface instead of the concrete
 * manager.
 */
package pt.talvenor.bravon.core.kit.domain.manager.badge

import io.reactivex.Observable

import pt.talvenor.bravon.core.kit.domain.entity.BadgeAPI
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

interface BadgeManagerProtocol {
  fun get(deviceId: String? = null): Observable<APIResult<BadgeAPI>>
  fun setWallRead(): Observable<APIResult<BadgeAPI>>
  fun setGamesReadByType(gameTypeId: String): Observable<APIResult<BadgeAPI>>
  fun setGamesRead(): Observable<APIResult<BadgeAPI>>
}
