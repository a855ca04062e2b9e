/*
 * Contract that WalletArchivedManager implements: getList takes nullable index, offset and sort
 * and returns the Observable of an APIResult wrapping the archived list.
 */
package pt.talvenor.bravon.core.kit.domain.manager.walletArchived

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.WalletArchived
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

interface WalletArchivedManagerProtocol {
    fun getList(
            index: Int?,
            offset: Int?,
            sort: String?
    ): Observable<APIResult<ArrayList<WalletArchived>>>
}
