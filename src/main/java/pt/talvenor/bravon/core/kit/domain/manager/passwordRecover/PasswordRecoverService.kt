/*
 * Retrofit description of the two recovery POST endpoints. Each takes a prepared string map as its
 * whole request body and sends the organization API headers.
 */
package pt.talvenor.bravon.core.kit.domain.manager.passwordRecover

import io.reactivex.Observable

import java.util.HashMap

import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface PasswordRecoverService {

    @POST("/user/password/recover")
    @Headers(
        "Accept-Version: 1.0.0",
        "X-Gamification-API: Organization"
    )
    fun recoverPassword(
        @Body arguments: HashMap<String, String>
    ): Observable<APIResult<String>>

    /**
     * Used for phone recovery. The body must already hold the pin code and validation id that
     * PasswordRecoverManager inserts.
     */
    @POST("/user-login/recover/phone/pin/code")
    @Headers(
        "Accept-Version: 1.0.0",
        "X-Gamification-API: Organization"
    )
    fun recoverPassCode(
        @Body arguments: HashMap<String, String>
    ): Observable<APIResult<String>>
}
