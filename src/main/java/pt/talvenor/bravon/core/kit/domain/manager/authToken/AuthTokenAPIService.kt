/*
 * Declares the Retrofit endpoints of the authorization server. Every method sends its HashMap as
 * the request body and carries the same Accept-Version and X-Gamification-API headers. Most calls
 * return an Observable, while refreshToken returns a Call and logout returns a Completable that
 * reports only success or failure.
 */
package pt.talvenor.bravon.core.kit.domain.manager.authToken

import io.reactivex.Completable
import io.reactivex.Observable

import java.util.HashMap

import pt.talvenor.bravon.core.kit.domain.entity.AuthToken
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.HTTP
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Responsible to communicate with authorization server services
 *
 */

interface AuthTokenAPIService {

    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Auth")
    @POST("/auth/token")
    fun basicLogin(@Body arguments: HashMap<String, String>): Observable<APIResult<AuthToken>>

    /**
     * Returning a plain Call rather than an Observable lets AuthTokenManager run the refresh
     * synchronously with execute().
     */
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Auth")
    @POST("/auth/refresh/token")
    fun refreshToken(@Body arguments: HashMap<String, String>): Call<APIResult<AuthToken?>>

    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Auth")
    @POST("/auth/token/check")
    fun checkToken(@Body arguments: HashMap<String, String>): Observable<APIResult<AuthToken?>>

    @HTTP(method = "DELETE", path = "/auth/token/logout", hasBody = true)
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Auth")
    fun logout(@Body arguments: HashMap<String, String>): Completable

    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Auth")
    @POST("/auth/phone/token")
    fun getPhoneToken(@Body arguments: HashMap<String, String>): Observable<APIResult<AuthToken?>>

    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Auth")
    @POST("/auth/phone/validate/pin")
    fun validateUserPin(@Body arguments: HashMap<String, String>): Observable<APIResult<AuthToken?>>

    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Auth")
    @POST("/auth/phone/attach")
    fun attachPhoneAuthentication(@Body arguments: HashMap<String, String>): Observable<APIResult<AuthToken?>>

}
