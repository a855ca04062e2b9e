/*
 * Defines the contract for the currency manager: one call with no parameters that returns the
 * whole currency list as an Observable of APIResult.
 */
package pt.talvenor.bravon.core.kit.domain.manager.currency

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.CurrencyInfo
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

interface CurrencyManagerProtocol {
    fun getList(): Observable<APIResult<ArrayList<CurrencyInfo>>>
}
