/*
 * Contract that PrintManager implements: getPrice emits the products for a type, and the two print
 * methods send a PrintOrder for a certificate or a user's poster and report only completion.
 */
package pt.talvenor.bravon.core.kit.domain.manager.print

import io.reactivex.Completable
import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.InAppProduct
import pt.talvenor.bravon.core.kit.domain.entity.PrintOrder
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

interface PrintManagerProtocol {
    fun getPrice(type: String): Observable<APIResult<ArrayList<InAppProduct>>>
    fun printCertificate(certificateId: String, printOrder: PrintOrder): Completable
    fun printPoster(userId: String, printOrder: PrintOrder): Completable
}
