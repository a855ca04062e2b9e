/*
 * Contract for trophy operations: create a trophy and list the custom trophy types, each returned
 * as an Observable of APIResult.
 */
package pt.talvenor.bravon.core.kit.domain.manager.trophy

import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.Trophy
import pt.talvenor.bravon.core.kit.domain.entity.TrophyCustom
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

interface TrophyManagerProtocol {
    fun create(trophy: Trophy): Observable<APIResult<Trophy>>
    fun trophyTypesList(): Observable<APIResult<ArrayList<TrophyCustom>>>
}
