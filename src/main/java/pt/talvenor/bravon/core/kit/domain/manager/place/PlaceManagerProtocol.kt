/*
 * Contract that PlaceManager implements: autocomplete returns candidate places for a query, and
 * getPlace returns one place by id.
 */
package pt.talvenor.bravon.core.kit.domain.manager.place

import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.Place
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

interface PlaceManagerProtocol {
    fun getAddressForAutocomplete(query: String): Observable<APIResult<ArrayList<Place>>>
    fun getPlace(id: String): Observable<APIResult<Place>>
}
