package pt.talvenor.bravon.core.kit.domain.manager.game

import android.content.Context

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Coupon
import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.GameType
import pt.talvenor.bravon.core.kit.domain.entity.Voucher
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.APITypeAdapter
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

/**
 * GameManager class
 *
 * Implements the [GameManagerProtocol]
 * Extends the [OAuthMiddleware]
 * Manages all the operations having to do with the CRUD for the games list
 */
class GameManager(authTokenManager: AuthTokenManager,
                  private val baseApiManager: BaseApiManager<GameAPIService>):
    OAuthMiddleware(authTokenManager), GameManagerProtocol {

    /**
     * Every call below reads the stored token's user with !!, so it throws a NullPointerException
     * if no token or no user is stored. list registers a Course adapter from deserializationById
     * and requests no populate. getListWithCourses requests "courses" and registers no Course
     * adapter. Keep each adapter set matched to what its request populates.
     */
    companion object {

        private var INSTANCE: GameManager? = null

        /**
         * Behaves like the device manager: the first call's authTokenManager and context are kept,
         * and later arguments are ignored.
         */
        fun getInstance(context: Context, authTokenManager: AuthTokenManager): GameManager
            = if (INSTANCE != null) INSTANCE!! else GameManager(authTokenManager, BaseApiManager(context)).also { INSTANCE = it }

    }

    /**
     * Gets all the types of game available in the app
     */
    override fun getGameTypeList(): Observable<APIResult<ArrayList<GameType>>> =
        OAuthMiddlewareObservable(
            this.baseApiManager.oAuth(GameAPIService::class.java)
                .getGameTypeList(this.authTokenManager.getToken()!!.user!!))

    /**
     * Gets all the games with the given statuses, for all the game types or the given one
     */
    override fun list(status1: String,
                      status2: String,
                      gameType: String?,
                      index: Int?,
                      offset: Int?,
                      sort: String): Observable<APIResult<ArrayList<Game>>> =
        OAuthMiddlewareObservable(

            this.baseApiManager.oAuth(GameAPIService::class.java, false,

                APITypeAdapter(Coupon::class.java, Coupon.CREATOR.deserializationItem),
                APITypeAdapter(Voucher::class.java, Voucher.CREATOR.deserializationItem),
                APITypeAdapter(Course::class.java, Course.CREATOR.deserializationById))

                .list(status1, status2, gameType, this.authTokenManager.getToken()!!.user!!,
                    index, offset, sort))

    /**
     * Gets all the games with the given statuses, for all the game types or the given one, with courses
     */
    override fun getListWithCourses(status1: String,
                                    status2: String,
                                    gameType: String?,
                                    index: Int?,
                                    offset: Int?,
                                    sort: String): Observable<APIResult<ArrayList<Game>>> =
        OAuthMiddlewareObservable(
            this.baseApiManager.oAuth(GameAPIService::class.java, false,

                APITypeAdapter(Coupon::class.java, Coupon.CREATOR.deserializationItem),
                APITypeAdapter(Voucher::class.java, Voucher.CREATOR.deserializationItem))

                .list(status1, status2, gameType, this.authTokenManager.getToken()!!.user!!,
                    index, offset, sort, "courses"))

    /**
     * Gets a game by its id, with its courses
     */
    override fun getGame(gameId: String): Observable<APIResult<Game>> =
        OAuthMiddlewareObservable(
            this.baseApiManager.oAuth(GameAPIService::class.java)
                .getGame(gameId, this.authTokenManager.getToken()!!.user!!, "courses"))

}
