/*
 * Declares the wall event operations that WallEventManager implements: paged listing of WallEvents
 * and of WallCards, reading one by id, removing, creating and marking one as read.
 */
package pt.talvenor.bravon.core.kit.domain.manager.wallEvent

import io.reactivex.Completable
import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.WallCard
import pt.talvenor.bravon.core.kit.domain.entity.WallEvent
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

interface WallEventManagerProtocol {

    /**
     * The implementation hands index and offset straight to the service, and nothing here checks
     * their range.
     */
    fun list(index: Int, offset: Int, sort: String, types: Array<out String>?): Observable<APIResult<ArrayList<WallEvent>>>

    fun read(id: String): Observable<APIResult<WallEvent>>

    fun remove(id: String): Completable

    fun create(event: WallEvent): Completable

    fun setRead(id: String): Completable

    /**
     * The types, unread and search filters are all nullable.
     */
    fun getCardList(index: Int, offset: Int, sort: String, types: Array<out String>?, unread: Boolean?, search: String?): Observable<APIResult<ArrayList<WallCard>>>
}
