package pt.talvenor.bravon.core.kit.domain.manager.authToken

import io.reactivex.Completable
import io.reactivex.Observable

import java.io.IOException

import pt.talvenor.bravon.core.kit.domain.entity.AuthToken
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

import retrofit2.Response

/**
 * Responsible by requests about authorization like login or refresh token
 *
 */

interface AuthTokenManagerProtocol {
    /**
     * Basic authentication login
     *
     * @param email user email
     * @param password user password
     * @param organizationIdentifier  application identifier
     *
     * @return AuthToken object
     */
    fun basicLogin(email: String, password: String, organizationIdentifier: String? = null): Observable<APIResult<AuthToken>>

    /**
     * Check the validity of token
     *
     * @param token user access token
     *
     * @return APIResult
     */
    fun checkToken(token: String): Observable<APIResult<AuthToken?>>

    /**
     * Attempt to refresh a token if it has expired
     *
     * @param token user access token
     * @param refreshToken user refresh token
     *
     * @return APIResult
     */
    @Throws(IOException::class)
    fun refreshToken(token: String, refreshToken: String): Response<APIResult<AuthToken?>>

    /**
     * Disable a valid token
     *
     * @param token user access token
     *
     * @return Completable
     */
    fun logout(token: String): Completable

    /**
     * Save access token to device memory
     *
     * @param authToken user access token
     */
    fun saveToken(authToken: AuthToken)

    /**
     * Returns the stored token
     *
     * @return AuthToken
     */
    fun getToken(): AuthToken?

    /**
     * Remove the token stored
     */
    fun removeToken()

    /**
     * Return APIResult<AuthToken> object from phone token
     *
     * @param phoneNumber
     * @param pinCode
     * @param organizationIdentifier
     * @return  APIResult<AuthToken?>
     */
    fun getPhoneToken(phoneNumber: String, pinCode: String, organizationIdentifier: String? = null): Observable<APIResult<AuthToken?>>

    /**
     * Return APIResult<AuthToken> object from pin code validation
     *
     * @param token
     * @param refreshToken
     * @param pinCode
     * @return APIResult<AuthToken?> Observable
     */
    fun validateUserPin(token: String, refreshToken: String, pinCode: String): Observable<APIResult<AuthToken?>>

    /**
     * Return APIResult<AuthToken?> from phone attach authentication
     *
     * @param token
     * @param phone
     * @param pinCode
     * @param phoneValidationId
     * @return APIResult<AuthToken?> observable
     */
    fun attachPhoneAuthentication(token: String, phone: String, pinCode: String, phoneValidationId: String): Observable<APIResult<AuthToken?>>
}
