/*
 * Declares the payment card operations PaymentCardManager implements: create takes a card token,
 * delete and setDefault take a card id, and delete reports only completion through a Completable.
 */
package pt.talvenor.bravon.core.kit.domain.manager.cards

import io.reactivex.Completable
import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.CreditCard
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

interface PaymentCardManagerProtocol {

    fun list(): Observable<APIResult<ArrayList<CreditCard>>>
    fun create(cardToken: String): Observable<APIResult<CreditCard>>
    fun delete(cardId: String): Completable
    fun setDefault(cardId: String): Observable<APIResult<CreditCard>>
}
