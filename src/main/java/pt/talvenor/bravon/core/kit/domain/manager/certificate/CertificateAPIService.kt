/*
 * Declares the Retrofit endpoint that lists course certificates, filtered by owner, sending Games
 * in X-Gamification-API.
 */
package pt.talvenor.bravon.core.kit.domain.manager.certificate

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.CourseCertificate
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface CertificateAPIService {

    @GET(value = "/certificate/list")
    @Headers(
        "Accept-Version: 1.0.0",
        "X-Gamification-API: Games")
    /**
     * Retrofit adds one populate query parameter for each vararg element, and a null ownerId is
     * left out of the URL.
     */
    fun list(
        @Query(value = "owner") ownerId: String?,
        @Query(value = "populate") vararg populate: String?
    ): Observable<APIResult<ArrayList<CourseCertificate>>>
}
