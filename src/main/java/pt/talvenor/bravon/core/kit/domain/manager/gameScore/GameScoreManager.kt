package pt.talvenor.bravon.core.kit.domain.manager.gameScore

import android.content.Context

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Coupon
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.GameScore
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.entity.Voucher
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.APITypeAdapter
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

/**
 * GameScoreManager class responsible to GameScoreAPIService
 */
class GameScoreManager(
    authTokenManager: AuthTokenManager,
    private val baseApiManager: BaseApiManager<GameScoreAPIService>
) :
    OAuthMiddleware(authTokenManager), GameScoreManagerProtocol {

    /**
     * Create a new game score
     *
     * @param  gameId Game id
     *
     * @return  observable that emits the created game score
     */
    override fun create(gameId: String): Observable<APIResult<GameScore>> {
        // No populate values are sent here, yet four adapters are registered, with Coupon and
        // Voucher using deserializationItem rather than deserializationById.
        return OAuthMiddlewareObservable(
            baseApiManager.oAuth(GameScoreAPIService::class.java, false,
                APITypeAdapter(User::class.java, User.deserializationById),
                APITypeAdapter(Game::class.java, Game.deserializationById),
                APITypeAdapter(Coupon::class.java, Coupon.deserializationItem),
                APITypeAdapter(Voucher::class.java, Voucher.deserializationItem)
            )
                .create(gameId)
        )
    }

    /**
     * Fetch the list of game score
     *
     * @param  index Number of the page want to start
     * @param  offset Max number of the items to query
     * @param  sort Attributes and order to sort the result
     *
     * @return  observable that emits the list of game scores to validate
     */
    override fun list(
        index: Int,
        offset: Int,
        sort: String
    ): Observable<APIResult<ArrayList<GameScore>>> {
        // Uses oAuth's default arguments with no adapters; "game.gameType" is sent as one populate
        // value alongside owner and game.
        return OAuthMiddlewareObservable(
            baseApiManager.oAuth(GameScoreAPIService::class.java)
                .list(index, offset, sort, "owner", "game", "game.gameType")
        )
    }

    /**
     * Approve a game score
     *
     * @param  id Game score id
     *
     * @return  observable that emits the approved game score
     */
    override fun approve(id: String): Observable<APIResult<GameScore>> {
        // The status travels as a path segment after the id, taken from the APPROVED constant's
        // status string; no populate values are sent.
        return OAuthMiddlewareObservable(
            baseApiManager.oAuth(
                GameScoreAPIService::class.java, false,
                APITypeAdapter(Game::class.java, Game.deserializationById),
                APITypeAdapter(User::class.java, User.deserializationById)
            )
                .setStatus(id, GameScore.STATUS.APPROVED.status)
        )
    }

    /**
     * Reject a game score
     *
     * @param  id Game score id
     *
     * @return  observable that emits the rejected game score
     */
    override fun reject(id: String): Observable<APIResult<GameScore>> {
        // Same request as approve but with the REJECTED status string; both register only the Game
        // and User adapters.
        return OAuthMiddlewareObservable(
            baseApiManager.oAuth(
                GameScoreAPIService::class.java, false,
                APITypeAdapter(Game::class.java, Game.deserializationById),
                APITypeAdapter(User::class.java, User.deserializationById)
            )
                .setStatus(id, GameScore.STATUS.REJECTED.status)
        )
    }

    companion object {

        private var INSTANCE: GameScoreManager? = null

        /**
         * get Instance of GameScoreManager
         * @param context The application context
         */
        fun getInstance(context: Context, authTokenManager: AuthTokenManager): GameScoreManager {
            // The first call builds the instance; later calls return it and ignore their context
            // and authTokenManager.
            if (INSTANCE == null)
                INSTANCE = GameScoreManager(
                    authTokenManager,
                    BaseApiManager<GameScoreAPIService>(context)
                )
            return INSTANCE as GameScoreManager
        }
    }


}
