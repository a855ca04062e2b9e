/*
 * Routes badge requests to BadgeAPIService, choosing the authentication for each call from the
 * token that AuthTokenManager currently holds. Each method builds a fresh service through
 * baseApiManager and returns its Observable. Only get can go out with basic auth, using the app id
 * and secret. The three read-marking calls always use OAuth and are wrapped by
 * OAuthMiddlewareObservable. The companion hands out one shared instance.
 */
package pt.talvenor.bravon.core.kit.domain.manager.badge

import android.content.Context

import io.reactivex.Observable

import pt.talvenor.bravon.core.kit.BravonCoreKit
import pt.talvenor.bravon.core.kit.domain.entity.BadgeAPI
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class BadgeManager(authTokenManager: AuthTokenManager, private val baseApiManager: BaseApiManager<BadgeAPIService>) : OAuthMiddleware(authTokenManager), BadgeManagerProtocol {

  // No user token yet: requests go out with the app's basic auth
  private val isPublic: Boolean
    get() = authTokenManager.token?.token.isNullOrEmpty()

  override fun get(deviceId: String?): Observable<APIResult<BadgeAPI>> {
    // isPublic is read when get is called, so a token set or cleared later changes the branch for
    // the next call, not for an Observable already returned.
    return if (isPublic) {
      // The basic-auth result is returned unwrapped, unlike every other path in this class.
      baseApiManager.basicAuth(BadgeAPIService::class.java,
          BravonCoreKit.instance.APP_ID,
          BravonCoreKit.instance.APP_SECRET).get(deviceId)
    } else {
      OAuthMiddlewareObservable(baseApiManager.oAuth(BadgeAPIService::class.java).get())
    }
  }

  override fun setWallRead(): Observable<APIResult<BadgeAPI>> {
    return OAuthMiddlewareObservable(baseApiManager.oAuth(BadgeAPIService::class.java).setWallRead())
  }

  override fun setGamesReadByType(gameTypeId: String): Observable<APIResult<BadgeAPI>> {
    return OAuthMiddlewareObservable(baseApiManager.oAuth(BadgeAPIService::class.java).setGamesReadByType(gameTypeId))
  }

  override fun setGamesRead(): Observable<APIResult<BadgeAPI>> {
    return OAuthMiddlewareObservable(baseApiManager.oAuth(BadgeAPIService::class.java).setGamesRead())
  }

  companion object {

    private var INSTANCE: BadgeManager? = null

    /**
     * The first call creates the instance, and the context and authTokenManager passed to later
     * calls are ignored.
     */
    fun getInstance(context: Context, authTokenManager: AuthTokenManager): BadgeManager {
      if (INSTANCE == null) {
        INSTANCE = BadgeManager(authTokenManager, BaseApiManager(context))
      }
      return INSTANCE as BadgeManager
    }
  }

}
