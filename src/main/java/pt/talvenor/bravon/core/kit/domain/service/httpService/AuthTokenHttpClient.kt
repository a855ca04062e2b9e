/*
 * Holds one lazily built, shared OkHttpClient that follows redirects, retries on connection
 * failure, uses no cache, and applies BaseApiManager.CONNECTION_TIMEOUT in milliseconds to
 * connect, write and read. The instance getter checks the volatile field, then calls the
 * synchronized createInstance, which checks again before building, so concurrent first calls build
 * the client once.
 */
package pt.talvenor.bravon.core.kit.domain.service.httpService

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

class AuthTokenHttpClient : OkHttpClient() {

    companion object {

        @Volatile
        private var INSTANCE: OkHttpClient? = null

        @Synchronized
        private fun createInstance() {

            // This second check runs inside the lock, so a thread that waited here finds the
            // client another thread already built.
            if (INSTANCE == null) {
                INSTANCE = OkHttpClient.Builder()
                        .followRedirects(true)
                        .followSslRedirects(true)
                        .retryOnConnectionFailure(true)
                        .cache(null)
                        .connectTimeout(BaseApiManager.CONNECTION_TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
                        .writeTimeout(BaseApiManager.CONNECTION_TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
                        .readTimeout(BaseApiManager.CONNECTION_TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
                        .build()
            }
        }

        val instance: OkHttpClient
            get() {
                if (INSTANCE == null) {
                    AuthTokenHttpClient.createInstance()
                }
                return INSTANCE as OkHttpClient
            }
    }
}
