package pt.talvenor.bravon.core.kit.domain.manager.gameEvent

import android.content.Context

import io.reactivex.Completable
import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.GameEvent
import pt.talvenor.bravon.core.kit.domain.entity.Lead
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.APITypeAdapter
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

/**
 * GameEventManager class responsible to GameEventAPIService
 */
class GameEventManager(
    authTokenManager: AuthTokenManager,
    private val baseApiManager: BaseApiManager<GameEventAPIService>
) :
    OAuthMiddleware(authTokenManager), GameEventManagerProtocol {
    /**
     * Gets the games timeline
     *
     * @param  gameId The game id
     * @param  index Number of the page want to start
     * @param  offset Max number of the items to query
     * @param  sort Attributes and order to sort the result
     *
     * @return  observable that emits the events of the game timeline
     */
    override fun list(
        gameId: String, index: Int,
        offset: Int, sort: String
    ): Observable<APIResult<ArrayList<GameEvent>>> {
        // Retrofit sends each populate value as its own populate query parameter, so this request
        // carries three of them.
        return OAuthMiddlewareObservable(
            baseApiManager.oAuth(
                GameEventAPIService::class.java,
                false,
                APITypeAdapter(Game::class.java, Game.deserializationById)
            )
                .list(gameId, index, offset, sort, "user1", "user2", "trophy")
        )
    }

    /**
     * Add your like in event
     *
     * @param  id The event id
     *
     * @return  observable that emits the liked event
     */
    override fun addLike(id: String): Observable<APIResult<GameEvent>> {
        // Unlike removeLike, this passes adapters for Lead and Course as well as Game, although
        // both calls request the same populate values.
        return OAuthMiddlewareObservable(
            baseApiManager.oAuth(
                GameEventAPIService::class.java,
                false,
                APITypeAdapter(Lead::class.java, Lead.deserializationById)
                , APITypeAdapter(Game::class.java, Game.deserializationById)
                , APITypeAdapter(Course::class.java, Course.deserializationById)
            )
                .addLike(id, "user1", "user2", "trophy")
        )
    }

    /**
     * Remove your like in event
     *
     * @param  id The event id
     *
     * @return  observable that emits the event without your like
     */
    override fun removeLike(id: String): Observable<APIResult<GameEvent>> {
        return OAuthMiddlewareObservable(
            baseApiManager.oAuth(
                GameEventAPIService::class.java,
                false,
                APITypeAdapter(Game::class.java, Game.deserializationById)
            )
                .removeLike(id, "user1", "user2", "trophy")
        )
    }

    /**
     * Create new event in current game
     *
     * @param  gameId The game id
     * @param  event GameEvent object
     *
     * @return  completable that completes when the event is created
     */
    override fun create(gameId: String?, event: GameEvent): Completable {
        // The Completable only signals success or error; no response body reaches the caller.
        return OAuthMiddlewareCompletable(
            baseApiManager.oAuth(GameEventAPIService::class.java, false).create(gameId, event)
        )
    }

    companion object {

        /**
         * Volatile so an instance written in createInstance is seen by threads that read it in
         * getInstance without taking the lock.
         */
        @Volatile
        private var INSTANCE: GameEventManager? = null

        /**
         * Creates the instance of GameEventManager
         * @param context The application context
         */
        @Synchronized
        private fun createInstance(context: Context, authTokenManager: AuthTokenManager) {
            if (INSTANCE == null)
                // Checked again under the class lock, so two threads that both pass the unlocked
                // check in getInstance still build only one instance.
                INSTANCE =
                    GameEventManager(authTokenManager, BaseApiManager<GameEventAPIService>(context))
        }

        /**
         * get Instance of GameEventManager
         * @param context The application context
         */
        fun getInstance(context: Context, authTokenManager: AuthTokenManager): GameEventManager {
            // Only the first call's context and authTokenManager are used; later calls return the
            // existing instance and ignore their arguments.
            if (INSTANCE == null)
                createInstance(context, authTokenManager)
            return INSTANCE as GameEventManager
        }
    }


}
