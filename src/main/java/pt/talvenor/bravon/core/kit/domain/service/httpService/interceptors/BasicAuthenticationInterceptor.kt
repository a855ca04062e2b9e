/*
 * Sets the Authorization header on each request to the supplied credentials string verbatim,
 * replacing any value already present, and proceeds.
 */
package pt.talvenor.bravon.core.kit.domain.service.httpService.interceptors

import okhttp3.Interceptor
import okhttp3.Response

class BasicAuthenticationInterceptor(private val credentialsBasic: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val newRequest = chain.request().newBuilder().header(
                "Authorization",
                credentialsBasic).build()
        return chain.proceed(newRequest)
    }
}
