/*
 * Contract for the rating requests that RatingManager fulfils.
 */
package pt.talvenor.bravon.core.kit.domain.manager.rating

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Rating
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

interface RatingManagerProtocol {
    fun create(rating: Rating): Observable<APIResult<Rating>>
    /**
     * Sort is non-null here, even though the service accepts a null sort.
     */
    fun list(owner: String?, user: String?, index: Int, offset: Int, sort: String): Observable<APIResult<ArrayList<Rating>>>
    fun averageList(owner: String?): Observable<APIResult<ArrayList<Rating>>>
}
