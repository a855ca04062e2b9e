/*
 * Defines the contract for the coupons manager: fetch a page of coupons chosen by index, offset
 * and sort, returned as an Observable of APIResult.
 */
package pt.talvenor.bravon.core.kit.domain.manager.coupons

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Coupon
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

interface CouponsManagerProtocol {

    fun getList(
        index: Int?,
        offset: Int?,
        sort: String?
    ): Observable<APIResult<ArrayList<Coupon>>>
}
