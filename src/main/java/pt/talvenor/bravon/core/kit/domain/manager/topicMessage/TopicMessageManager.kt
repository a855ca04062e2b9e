/*
 * Exposes the topic-message endpoints through a lazily created singleton. Each call asks
 * BaseApiManager.oAuth for a TopicMessageAPIService, invokes the endpoint, and hands the resulting
 * stream to the inherited OAuthMiddleware wrapper before returning it. Callers obtain the manager
 * through getInstance. Only the first call's context and token manager are ever used; later
 * arguments are ignored once INSTANCE is set.
 */
package pt.talvenor.bravon.core.kit.domain.manager.topicMessage

import android.content.Context
import io.reactivex.Completable
import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.TopicMessageGroup
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class TopicMessageManager(
    authTokenManager: AuthTokenManager,
    private val baseApiManager: BaseApiManager<TopicMessageAPIService>
) : OAuthMiddleware(authTokenManager), TopicMessageManagerProtocol {
    companion object {
        @Volatile
        private var INSTANCE: TopicMessageManager? = null
        /**
         * Checks INSTANCE again while holding the lock, so two threads that both pass the outer
         * check in getInstance still build only one manager.
         */
        @Synchronized
        private fun createInstance(context: Context, authTokenManager: AuthTokenManager) {
            if (INSTANCE == null) {
                INSTANCE =
                    TopicMessageManager(
                        authTokenManager,
                        BaseApiManager(
                            context
                        )
                    )
            }
        }

        fun getInstance(context: Context, authTokenManager: AuthTokenManager): TopicMessageManager {
            if (INSTANCE == null) {
                createInstance(context, authTokenManager)
            }
            return INSTANCE!!
        }
    }

    /**
     * The stream from the API service is returned wrapped by OAuthMiddlewareObservable. No extra
     * type adapters are registered here, unlike TrophyManager.create.
     */
    override fun getMessages(chapter: String): Observable<APIResult<TopicMessageGroup>> {
        return OAuthMiddlewareObservable(
            baseApiManager
                .oAuth(
                    TopicMessageAPIService::class.java,
                    false
                )
                .getMessages(chapter)
        )
    }

    override fun setMessageUseful(topicId: String, isUseful: Boolean): Completable {
        // The body is a single-entry map keyed "isUseful". For example, isUseful=false with
        // topicId "t1" posts {isUseful: false} to /topic-message/t1/analytics.
        val usefulHash = HashMap<String, Boolean>()
        usefulHash["isUseful"] = isUseful

        return OAuthMiddlewareCompletable(
            baseApiManager
                .oAuth(
                    TopicMessageAPIService::class.java,
                    false
                )
                .setMessageUseful(topicId, usefulHash)
        )
    }
}
