/*
 * Sends reports through the inherited OAuth middleware. It asks BaseApiManager for a
 * ReportAPIService and passes the Completable to OAuthMiddlewareCompletable. The companion object
 * holds one shared instance, created on first demand.
 */
package pt.talvenor.bravon.core.kit.domain.manager.report

import android.content.Context

import io.reactivex.Completable

import pt.talvenor.bravon.core.kit.domain.entity.Report
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class ReportManager(authTokenManager: AuthTokenManager,
                                        private val baseApiManager: BaseApiManager<ReportAPIService>): OAuthMiddleware(authTokenManager),
        ReportManagerProtocol {

    // region REQUESTS

    override fun create(report: Report): Completable {
        // Unlike the quiz and rating calls, no type adapter is passed here.
        val qApi: ReportAPIService = baseApiManager.oAuth(ReportAPIService::class.java, false)

        return OAuthMiddlewareCompletable(qApi.create(report))
    }
    // endregion

    companion object {
        @Volatile private var instance:ReportManager? = null

        @Synchronized
        private fun createInstance(context: Context, authTokenManager: AuthTokenManager) {
            if (instance == null) {
                instance = ReportManager(authTokenManager, BaseApiManager(context))
            }
        }

        /**
         * The unlocked read is followed by a synchronized recheck in createInstance. Later
         * arguments are ignored once the instance exists.
         */
        fun getInstance(context: Context, authTokenManager: AuthTokenManager) = instance ?: let {
            createInstance(context, authTokenManager)
            instance as ReportManager
        }
    }
}
