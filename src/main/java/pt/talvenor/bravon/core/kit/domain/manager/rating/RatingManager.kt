/*
 * Carries out the rating requests through the inherited OAuth middleware. Create builds two
 * adapters: one reads User values by id, the other writes a Rating as JSON. Both go into the
 * service that BaseApiManager returns. List and averageList use the service set up by the
 * single-argument oAuth call, and name fields to populate. The companion object keeps one lazily
 * created shared instance.
 */
package pt.talvenor.bravon.core.kit.domain.manager.rating

import android.content.Context

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Rating
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.APITypeAdapter
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class RatingManager(authTokenManager: AuthTokenManager, private val baseApiManager: BaseApiManager<RatingAPIService>): OAuthMiddleware(authTokenManager), RatingManagerProtocol {

    // region REQUESTS

    override fun create(rating: Rating): Observable<APIResult<Rating>> {
        // The user adapter reads users from their id, and the rating adapter uses the Rating JSON
        // serializer. Both are handed to the same service.
        val userAdapter: APITypeAdapter = APITypeAdapter(User::class.java, User.CREATOR.deserializationById)
        val ratingAdapter: APITypeAdapter = APITypeAdapter(Rating::class.java, Rating.CREATOR.serializationJson)

        val qApi: RatingAPIService = baseApiManager.oAuth(RatingAPIService::class.java, false, userAdapter, ratingAdapter)

        return OAuthMiddlewareObservable(
                qApi.create(rating)
        )
    }

    override fun list(owner: String?, user: String?, index: Int, offset: Int, sort: String): Observable<APIResult<ArrayList<Rating>>> {
        val qApi: RatingAPIService = baseApiManager.oAuth(RatingAPIService::class.java)

        // Sends populate twice, as owner and as user, along with the caller's sort.
        return OAuthMiddlewareObservable(
                qApi.list(owner, user, index, offset, sort, "owner", "user")
        )
    }

    override fun averageList(owner: String?): Observable<APIResult<ArrayList<Rating>>> {
        val qApi: RatingAPIService = baseApiManager.oAuth(RatingAPIService::class.java)

        // Only user is populated for the averages.
        return OAuthMiddlewareObservable(
                qApi.averageList(owner, "user")
        )
    }
    // endregion

    companion object {
        @Volatile private var instance:RatingManager? = null

        @Synchronized
        private fun createInstance(context: Context, authTokenManager: AuthTokenManager) {
            if (instance == null) {
                instance = RatingManager(authTokenManager, BaseApiManager(context))
            }
        }

        /**
         * The unlocked read is followed by a synchronized recheck, so only one instance is built.
         * Arguments passed on later calls have no effect.
         */
        fun getInstance(context: Context, authTokenManager: AuthTokenManager) = instance ?: let {
            createInstance(context, authTokenManager)
            instance as RatingManager
        }
    }
}
