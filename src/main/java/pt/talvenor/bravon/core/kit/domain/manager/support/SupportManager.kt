/*
 * Implements SupportManagerProtocol by choosing, on every call, between two ways of reaching
 * SupportAPIService. Without a usable user token, the request goes through
 * BaseApiManager.basicAuth with the app id and secret from BravonCoreKit and carries the caller's
 * deviceId. With a token, it goes through BaseApiManager.oAuth, sends null for deviceId so
 * Retrofit omits it, and is wrapped by the OAuthMiddleware helpers. The manager itself is a lazily
 * created singleton shared by all callers.
 */
package pt.talvenor.bravon.core.kit.domain.manager.support

import android.content.Context
import io.reactivex.Completable
import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.BravonCoreKit
import pt.talvenor.bravon.core.kit.domain.entity.SupportCategory
import pt.talvenor.bravon.core.kit.domain.entity.SupportQuestion
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class SupportManager(
    authTokenManager: AuthTokenManager, private val baseApiManager: BaseApiManager<SupportAPIService>): OAuthMiddleware(authTokenManager), SupportManagerProtocol {
    /**
     * Recomputed on each access, so a token stored or cleared later moves subsequent calls to the
     * other branch without rebuilding the manager. For example, no stored token, or a token whose
     * token string is null or empty, gives true; a non-empty string gives false.
     */
    private val isPublic: Boolean
        get() {
            val token = this.authTokenManager.token
            return if (token != null) {
                token.token.isNullOrEmpty()
            } else {
                true
            }
        }

    override fun getCategoryList(deviceId: String?, index: Int, offset: Int, sort: String): Observable<APIResult<java.util.ArrayList<SupportCategory>>> {
        // Only the authenticated result is wrapped in OAuthMiddlewareObservable; the basic-auth
        // observable is returned exactly as Retrofit built it. Every method below repeats this
        // split.
        return if(this.isPublic) baseApiManager.basicAuth(SupportAPIService::class.java, BravonCoreKit.getInstance().APP_ID, BravonCoreKit.getInstance().APP_SECRET).getCategoryList(deviceId, index, offset, sort)
        else OAuthMiddlewareObservable(baseApiManager.oAuth(SupportAPIService::class.java).getCategoryList(null, index, offset, sort))
    }

    override fun markCategoryRead(categoryId: String, deviceId: String?): Completable {
        return if(this.isPublic) baseApiManager.basicAuth(SupportAPIService::class.java, BravonCoreKit.getInstance().APP_ID, BravonCoreKit.getInstance().APP_SECRET).markCategoryRead(categoryId, deviceId)
        else OAuthMiddlewareCompletable(baseApiManager.oAuth(SupportAPIService::class.java).markCategoryRead(categoryId, null))
    }

    override fun resetCategoryBadge(deviceId: String?): Completable {
        return if(this.isPublic) baseApiManager.basicAuth(SupportAPIService::class.java, BravonCoreKit.getInstance().APP_ID, BravonCoreKit.getInstance().APP_SECRET).resetCategoryBadge(deviceId)
        else OAuthMiddlewareCompletable(baseApiManager.oAuth(SupportAPIService::class.java).resetCategoryBadge(null))
    }

    override fun getQuestionList(categoryId: String, deviceId: String?, index: Int, offset: Int, sort: String): Observable<APIResult<java.util.ArrayList<SupportQuestion>>> {
        return if(this.isPublic) baseApiManager.basicAuth(SupportAPIService::class.java, BravonCoreKit.getInstance().APP_ID, BravonCoreKit.getInstance().APP_SECRET).getQuestionList(categoryId, deviceId, index, offset, sort)
        else OAuthMiddlewareObservable(baseApiManager.oAuth(SupportAPIService::class.java).getQuestionList(categoryId, null, index, offset, sort))
    }

    override fun markQuestionRead(questionId: String, deviceId: String?): Completable {
        return if(this.isPublic) baseApiManager.basicAuth(SupportAPIService::class.java, BravonCoreKit.getInstance().APP_ID, BravonCoreKit.getInstance().APP_SECRET).markQuestionRead(questionId, deviceId)
        else OAuthMiddlewareCompletable(baseApiManager.oAuth(SupportAPIService::class.java).markQuestionRead(questionId, null))
    }

    override fun markQuestionLinkRead(questionId: String, link: String, deviceId: String?): Completable {
        // A fresh one-entry body is built per call, mapping link to the given link, and the same
        // map is used in either branch.
        val body: HashMap<String, String> = HashMap()
        body["link"] = link
        return if(this.isPublic) baseApiManager.basicAuth(SupportAPIService::class.java, BravonCoreKit.getInstance().APP_ID, BravonCoreKit.getInstance().APP_SECRET).markQuestionLinkRead(questionId, body, deviceId)
        else OAuthMiddlewareCompletable(baseApiManager.oAuth(SupportAPIService::class.java).markQuestionLinkRead(questionId, body, null))
    }

    override fun markQuestionAuthorRead(questionId: String, email: String, deviceId: String?): Completable {
        // Same shape as markQuestionLinkRead, except the single entry maps author to the given
        // email.
        val body: HashMap<String, String> = HashMap()
        body["author"] = email
        return if(this.isPublic) baseApiManager.basicAuth(SupportAPIService::class.java, BravonCoreKit.getInstance().APP_ID, BravonCoreKit.getInstance().APP_SECRET).markQuestionAuthorRead(questionId, body, deviceId)
        else OAuthMiddlewareCompletable(baseApiManager.oAuth(SupportAPIService::class.java).markQuestionAuthorRead(questionId, body, null))
    }

    companion object {

        /**
         * Volatile so the unlocked read in getInstance sees a fully constructed SupportManager.
         */
        @Volatile
        private var INSTANCE: SupportManager? = null

        @Synchronized
        private fun createInstance(context: Context, authTokenManager: AuthTokenManager) {
            if (INSTANCE == null) {
                INSTANCE = SupportManager(authTokenManager,
                    BaseApiManager(context))
            }
        }

        fun getInstance(context: Context, authTokenManager: AuthTokenManager): SupportManager {
            // Fast path without the lock; createInstance re-checks while synchronized, so
            // concurrent first calls build one SupportManager. Arguments passed after creation
            // have no effect, because the existing instance keeps its original authTokenManager.
            if (INSTANCE == null) {
                createInstance(context, authTokenManager)
            }
            return INSTANCE as SupportManager
        }
    }

}
