/*
 * Maps the CommentManagerProtocol calls for list, create, update and remove onto
 * CommentAPIService. Each method gets the service from baseApiManager.oAuth and adds the populate
 * value "owner" where the endpoint accepts one. It then wraps the Observable with
 * OAuthMiddlewareObservable from the OAuthMiddleware base, which holds the AuthTokenManager. The
 * manager is a shared instance, created lazily in the companion object.
 */
package pt.talvenor.bravon.core.kit.domain.manager.comment

import android.content.Context
import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.Comment
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.APITypeAdapter
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class CommentManager(
    authTokenManager: AuthTokenManager,
    private val baseApiManager: BaseApiManager<CommentAPIService>
) : OAuthMiddleware(authTokenManager), CommentManagerProtocol {

    // -------------------------------------------------------------------------------------------
    // API Calls
    // -------------------------------------------------------------------------------------------

    override fun list(
        eventId: String,
        index: Int,
        offset: Int,
        sort: String
    ): Observable<APIResult<ArrayList<Comment>>> {
        // Example: list("e1", 0, 20, sort) sends event=e1, index=0, offset=20, the sort string and
        // populate=owner.
        return OAuthMiddlewareObservable(
            baseApiManager.oAuth(CommentAPIService::class.java).list(
                eventId, index, offset, sort, "owner"
            )
        )
    }

    /**
     * create asks for the same "owner" populate value as list and update.
     */
    override fun create(comment: Comment): Observable<APIResult<Comment>> {
        return OAuthMiddlewareObservable(
            baseApiManager.oAuth(CommentAPIService::class.java).create(
                comment, "owner"
            )
        )
    }

    override fun update(id: String, comment: Comment): Observable<APIResult<Comment>> {
        return OAuthMiddlewareObservable(
            baseApiManager.oAuth(CommentAPIService::class.java).update(
                id, comment, "owner"
            )
        )
    }

    /**
     * Only remove builds the service with false and an APITypeAdapter pairing User with
     * User.deserializationById. The other three calls pass just the service class.
     */
    override fun remove(id: String): Observable<APIResult<Comment>> {
        return OAuthMiddlewareObservable(
            baseApiManager.oAuth(
                CommentAPIService::class.java,
                false,
                APITypeAdapter(User::class.java, User.deserializationById)
            ).remove(id)
        )
    }

    // -------------------------------------------------------------------------------------------
    // Instance
    // -------------------------------------------------------------------------------------------

    companion object {
        @Volatile
        private var instance: CommentManager? = null

        @Synchronized
        private fun createInstance(context: Context, authTokenManager: AuthTokenManager) {
            // Checked again under the lock, so threads racing past the first null check still
            // create one manager.
            if (instance == null) {
                instance = CommentManager(
                    authTokenManager = authTokenManager,
                    baseApiManager = BaseApiManager(context)
                )
            }
        }

        /**
         * Only the first call's context and authTokenManager are used; later calls return the
         * existing manager.
         */
        fun getInstance(context: Context, authTokenManager: AuthTokenManager): CommentManager {
            if (instance == null) createInstance(context, authTokenManager)
            return instance as CommentManager
        }
    }
}
