/*
 * Declares the certificate lookup CertificateManager implements; ownerId may be null, and then no
 * owner filter is sent.
 */
package pt.talvenor.bravon.core.kit.domain.manager.certificate

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.CourseCertificate
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

interface CertificateManagerProtocol {
    fun list(ownerId: String?): Observable<APIResult<ArrayList<CourseCertificate>>>
}
