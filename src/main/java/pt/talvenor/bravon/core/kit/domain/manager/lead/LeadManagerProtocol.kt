/*
 * Defines the lead operations that callers use, hiding the transport. None of these methods takes
 * populate values, because the implementation fixes them.
 */
package pt.talvenor.bravon.core.kit.domain.manager.lead

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Country
import pt.talvenor.bravon.core.kit.domain.entity.GameEvent
import pt.talvenor.bravon.core.kit.domain.entity.Lead
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

/**
 * Every parameter is nullable; a null query argument is simply left out of the request, whereas a
 * null id causes the path to be rejected.
 */
interface LeadManagerProtocol {
    /**
     * index and offset page the results and sort orders them; all three go straight into the
     * query.
     */
    fun list(game: String?, user: String?, owner: String?, country: ArrayList<String>?, index: Int?, offset: Int?, sort: String? ): Observable<APIResult<ArrayList<Lead>>>
    fun filterList(game: String?, user: String?, owner: String?, country: ArrayList<String>?, index: Int?, offset: Int?, sort: String?): Observable<APIResult<ArrayList<Country>>>
    fun setStatus(id:String?, status:String?): Observable<APIResult<Lead>>
    fun timeline(leadId: String?, index: Int?, offset: Int?, sort: String?): Observable<APIResult<ArrayList<GameEvent>>>
    fun create(lead: Lead?): Observable<APIResult<Lead>>
    fun update(id: String?, lead: Lead?): Observable<APIResult<Lead>>
    fun attachOwner(id: String?): Observable<APIResult<Lead>>
    /**
     * Returns the updated lead after the owner confirmation.
     */
    fun confirmLeadOwner(id: String?, confirmation:String?): Observable<APIResult<Lead>>
}
