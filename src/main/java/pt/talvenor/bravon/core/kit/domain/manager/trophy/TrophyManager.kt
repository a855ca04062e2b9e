/*
 * Creates trophies and fetches the custom trophy types, each through a lazily created singleton.
 * create flattens a Trophy into a string map, asks BaseApiManager.oAuth for a TrophyAPIService
 * with extra APITypeAdapters, and requests that trophyCustom be populated in the reply. Both
 * methods hand the Retrofit stream to the inherited OAuthMiddlewareObservable. Only the first
 * getInstance call's context and token manager are used.
 */
package pt.talvenor.bravon.core.kit.domain.manager.trophy

import android.content.Context
import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.Trophy
import pt.talvenor.bravon.core.kit.domain.entity.TrophyCustom
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.APITypeAdapter
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class TrophyManager(
    authTokenManager: AuthTokenManager,
    private val baseApiManager: BaseApiManager<TrophyAPIService>
) : OAuthMiddleware(authTokenManager), TrophyManagerProtocol {
    override fun trophyTypesList(): Observable<APIResult<ArrayList<TrophyCustom>>> {
        return OAuthMiddlewareObservable(
            baseApiManager
                .oAuth(
                    TrophyAPIService::class.java,
                    false
                )
                .trophyTypesList()
        )
    }

    override fun create(trophy: Trophy): Observable<APIResult<Trophy>> {
        // Only these keys are sent; any other Trophy fields stay out of the request. The map
        // allows null values for type, message and owner.
        val map = HashMap<String, String?>()
        map["type"] = trophy.type
        map["message"] = trophy.message
        map["owner"] = trophy.owner
        // trophyCustom is sent as its _id alone. The key is left out entirely when either the
        // object or its _id is null. For example, a custom type with _id "abc" adds
        // trophyCustom=abc.
        if (trophy.trophyCustom != null) {
            trophy.trophyCustom?._id?.let { map["trophyCustom"] = it }
        }

        // The three adapters choose how each entity is read from the reply. User and Game use
        // their CREATOR's deserializationById, and Trophy uses deserializationPopulated.
        // trophyTypesList registers no adapters.
        return OAuthMiddlewareObservable(
            baseApiManager
                .oAuth(
                    TrophyAPIService::class.java,
                    false,
                    APITypeAdapter(
                        User::class.java,
                        User.CREATOR.deserializationById
                    ),
                    APITypeAdapter(
                        Game::class.java,
                        Game.CREATOR.deserializationById
                    ),
                    APITypeAdapter(
                        Trophy::class.java,
                        Trophy.CREATOR.deserializationPopulated
                    )
                )
                .create(map, "trophyCustom")
        )
    }

    companion object {
        @Volatile
        private var INSTANCE: TrophyManager? = null
        /**
         * Checks INSTANCE again under the lock, so concurrent first calls still create only one
         * manager.
         */
        @Synchronized
        private fun createInstance(context: Context, authTokenManager: AuthTokenManager) {
            if (INSTANCE == null) {
                INSTANCE =
                    TrophyManager(
                        authTokenManager,
                        BaseApiManager(
                            context
                        )
                    )
            }
        }

        fun getInstance(context: Context, authTokenManager: AuthTokenManager): TrophyManager {
            if (INSTANCE == null) {
                createInstance(context, authTokenManager)
            }
            return INSTANCE!!
        }
    }
}
