/*
 * Contract for listing vouchers by page and sort and for converting vouchers for a game, each
 * returning an Observable of API results.
 */
package pt.talvenor.bravon.core.kit.domain.manager.vouchers

import io.reactivex.Observable
import java.util.ArrayList
import pt.talvenor.bravon.core.kit.domain.entity.Voucher
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

interface VoucherManagerProtocol {
    fun getList(
            index: Int?,
            offset: Int?,
            sort: String?
    ): Observable<APIResult<ArrayList<Voucher>>>

    fun convert(game: String?): Observable<APIResult<Voucher>>
}
