/*
 * Contract for the two password recovery requests that PasswordRecoverManager implements. Callers
 * pass plain fields and receive an Observable of APIResult carrying a String.
 */
package pt.talvenor.bravon.core.kit.domain.manager.passwordRecover

import io.reactivex.Observable

import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

interface PasswordRecoverProtocol {

    fun recoverPassword(
        email: String,
        organizationIdentifier: String?
    ): Observable<APIResult<String>>

    fun recoverPassCode(
        phone: String,
        pinCode: String,
        phoneValidationId: String,
        organizationIdentifier: String?
    ): Observable<APIResult<String>>
}
