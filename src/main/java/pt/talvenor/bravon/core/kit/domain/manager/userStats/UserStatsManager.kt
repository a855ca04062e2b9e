/*
 * Fetches user stats through an OAuth-authenticated Retrofit client, either for the signed-in user
 * or for any given user id. Each call builds a client with BaseApiManager.oAuth and registers
 * APITypeAdapter instances for Game and Course using their deserializationPopulated settings. It
 * asks the server to populate manager, game and course, and wraps the resulting Observable in
 * OAuthMiddlewareObservable from the base class. One instance is shared through getInstance, which
 * creates it lazily under a lock.
 */
package pt.talvenor.bravon.core.kit.domain.manager.userStats

import android.content.Context
import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.UserStats
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.APITypeAdapter
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class UserStatsManager constructor(authTokenManager: AuthTokenManager, private val baseApiManager: BaseApiManager<UserStatsAPIService>):
        OAuthMiddleware(authTokenManager), UserStatsManagerProtocol {

    override fun getMe(): Observable<APIResult<UserStats>> {
        // The token is read when getMe is called, not when the Observable is subscribed. With no
        // token, or no user on it, an empty id is sent.
        val token = authTokenManager.token

        return OAuthMiddlewareObservable(
                baseApiManager.oAuth(UserStatsAPIService::class.java,
                        false,
                        APITypeAdapter(Game::class.java, Game.deserializationPopulated),
                        APITypeAdapter(Course::class.java, Course.deserializationPopulated)
                )
                        .get(token?.user ?: "", "manager", "game", "course")
        )
    }

    /**
     * Another user's stats, populated and read as getMe reads the user's own.
     */
    override fun get(userId: String): Observable<APIResult<UserStats>> {
        return OAuthMiddlewareObservable(
                baseApiManager.oAuth(UserStatsAPIService::class.java,
                        false,
                        APITypeAdapter(Game::class.java, Game.deserializationPopulated),
                        APITypeAdapter(Course::class.java, Course.deserializationPopulated)
                )
                        .get(userId, "manager", "game", "course")
        )
    }

    companion object {
        /**
         * Volatile, so a thread that skips the synchronized createInstance still sees an instance
         * that another thread has fully assigned.
         */
        @Volatile private var INSTANCE: UserStatsManager? = null

        /**
         * Synchronized, and INSTANCE is checked again here, so two threads that both saw null in
         * getInstance create only one manager.
         */
        @Synchronized private fun createInstance(context: Context, authTokenManager: AuthTokenManager) {
            if (INSTANCE == null)  {
                INSTANCE =
                        UserStatsManager(
                                authTokenManager,
                                BaseApiManager(context)
                        )
            }
        }

        /**
         * Only the call that creates the instance uses context and authTokenManager; later calls
         * get the existing manager whatever arguments they pass.
         */
        fun getInstance(context: Context, authTokenManager: AuthTokenManager): UserStatsManager {
            if (INSTANCE == null)
                createInstance(context, authTokenManager)
            return INSTANCE as UserStatsManager
        }
    }
}
