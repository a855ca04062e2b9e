/*
 * Reads the current token from AuthTokenManager on every request, so a token saved later is used
 * without rebuilding the client.
 */
package pt.talvenor.bravon.core.kit.domain.service.httpService.interceptors

import android.content.Context

import okhttp3.Interceptor
import okhttp3.Response

import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.dataManager.PreferencesHelper

class BearerAuthenticationInterceptor(context: Context) : Interceptor {

    internal var authTokenManager: AuthTokenManager

    init {
        this.authTokenManager = AuthTokenManager.getInstance(context, PreferencesHelper.getInstance(context))
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val authToken = authTokenManager.token

        // When no token is stored, the request is forwarded unchanged. Otherwise Authorization
        // becomes "Bearer " plus the token, replacing any earlier value.
        return if (authToken?.token != null) {

            val newRequest = request.newBuilder()
                    .header("Authorization", "Bearer " + authToken.token)
                    .build()
            chain.proceed(newRequest)

        } else {

            chain.proceed(request)
        }
    }


}
