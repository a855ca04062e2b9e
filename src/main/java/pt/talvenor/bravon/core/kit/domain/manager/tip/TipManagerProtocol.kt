/*
 * Defines the tip operations available to callers: a list filtered by optional user and paging
 * values, and the tip history statistics.
 */
package pt.talvenor.bravon.core.kit.domain.manager.tip

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Tip
import pt.talvenor.bravon.core.kit.domain.entity.TipStats
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

interface TipManagerProtocol {

    fun list(user: String?, index: Int?, offset: Int?): Observable<APIResult<ArrayList<Tip>>>

    fun history(): Observable<APIResult<TipStats>>

}
