/*
 * Sets the Authorization header on every request to the given string exactly as passed, with no
 * scheme prefix added, then logs the call and proceeds.
 */
package pt.talvenor.bravon.core.kit.domain.service.httpService.interceptors

import android.util.Log

import okhttp3.Interceptor
import okhttp3.Response

class AuthenticationInterceptor(private val authToken: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val newRequest = chain.request().newBuilder()
            .header("Authorization", authToken).build()

        Log.e("TEST", "intercept() called")

        val response: Response = chain.proceed(newRequest)

        return response
    }

}
