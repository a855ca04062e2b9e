/*
 * Wraps CertificateAPIService behind CertificateManagerProtocol. list fetches the service from
 * BaseApiManager.oAuth and returns its call passed through OAuthMiddlewareObservable. The
 * companion keeps one shared instance, created on first request.
 */
package pt.talvenor.bravon.core.kit.domain.manager.certificate

import android.content.Context

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.CourseCertificate
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class CertificateManager(
    authTokenManager: AuthTokenManager,
    private val baseApiManager: BaseApiManager<CertificateAPIService>
) : OAuthMiddleware(
    authTokenManager
), CertificateManagerProtocol {

    override fun list(ownerId: String?): Observable<APIResult<ArrayList<CourseCertificate>>> {
        val apiService = this.baseApiManager.oAuth(CertificateAPIService::class.java, false)
        // Always sends populate=course, whatever owner the caller gives.
        return this.OAuthMiddlewareObservable(apiService.list(ownerId, "course"))
    }

    companion object {
        /**
         * Volatile so that a thread reading INSTANCE in getInstance sees an instance published by
         * createInstance on another thread.
         */
        @Volatile
        private var INSTANCE: CertificateManager? = null

        /**
         * Synchronized and checking INSTANCE again, so two threads that both saw null in
         * getInstance still build only one manager; the second caller's arguments are ignored.
         */
        @Synchronized
        private fun createInstance(context: Context, authTokenManager: AuthTokenManager) {
            if (INSTANCE == null) {
                INSTANCE = CertificateManager(authTokenManager, BaseApiManager(context))
            }
        }

        fun getInstance(context: Context, authTokenManager: AuthTokenManager): CertificateManager {
            if (INSTANCE == null) {
                createInstance(context, authTokenManager)
            }
            return INSTANCE as CertificateManager
        }
    }
}
