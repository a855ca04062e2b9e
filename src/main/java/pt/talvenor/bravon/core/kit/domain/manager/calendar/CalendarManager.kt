/*
 * Routes calendar requests to CalendarAPIService. It uses OAuth when AuthTokenManager holds a
 * non-empty token and basic auth with the app id and secret otherwise. Both branches pass false as
 * the extra argument to baseApiManager, and both are wrapped by OAuthMiddlewareObservable, so the
 * reads go through the middleware whichever auth is used. The list and single-event reads always
 * ask the server to populate eventType. registerUser never falls back to basic auth. The companion
 * hands out one shared instance created under a lock.
 */
package pt.talvenor.bravon.core.kit.domain.manager.calendar

import android.content.Context

import io.reactivex.Completable
import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.BravonCoreKit
import pt.talvenor.bravon.core.kit.domain.entity.CalendarEvent
import pt.talvenor.bravon.core.kit.domain.entity.CalendarEventType
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class CalendarManager(authTokenManager: AuthTokenManager, private val baseApiManager: BaseApiManager<CalendarAPIService>) : OAuthMiddleware(authTokenManager), CalendarManagerProtocol {

  override fun getEventTypes(sort: String): Observable<APIResult<ArrayList<CalendarEventType>>> {
    // The token is checked at call time, so each call follows the current login state.
    return if (!authTokenManager.token?.token.isNullOrEmpty()) {
      OAuthMiddlewareObservable(baseApiManager.oAuth(CalendarAPIService::class.java, false).getEventTypes(sort))
    } else {
      OAuthMiddlewareObservable(baseApiManager.basicAuth(CalendarAPIService::class.java,
          BravonCoreKit.instance.APP_ID,
          BravonCoreKit.instance.APP_SECRET, false).getEventTypes(sort))
    }
  }

  override fun getList(eventType: ArrayList<String>?, status: ArrayList<String>?, date: Long?, search: String?, index: Int, offset: Int, sort: String): Observable<APIResult<ArrayList<CalendarEvent>>> {
    return if (!authTokenManager.token?.token.isNullOrEmpty()) {
      // The vararg populate receives the single value "eventType", and sort is passed through as
      // given.
      OAuthMiddlewareObservable(baseApiManager.oAuth(CalendarAPIService::class.java, false).getList(eventType, status, date, search, index, offset, sort, "eventType"))
    } else {
      OAuthMiddlewareObservable(baseApiManager.basicAuth(CalendarAPIService::class.java,
          BravonCoreKit.instance.APP_ID,
          BravonCoreKit.instance.APP_SECRET, false).getList(eventType, status, date, search, index, offset, sort, "eventType"))
    }
  }

  override fun getOne(id: String): Observable<APIResult<ArrayList<CalendarEvent>>> {
    return if (!authTokenManager.token?.token.isNullOrEmpty()) {
      OAuthMiddlewareObservable(baseApiManager.oAuth(CalendarAPIService::class.java, false).getOne(id, "eventType"))
    } else {
      OAuthMiddlewareObservable(baseApiManager.basicAuth(CalendarAPIService::class.java,
          BravonCoreKit.instance.APP_ID,
          BravonCoreKit.instance.APP_SECRET, false).getOne(id, "eventType"))
    }
  }

  /**
   * Completable results go through OAuthMiddlewareCompletable instead of the Observable wrapper.
   */
  override fun registerUser(id: String): Completable {
    return OAuthMiddlewareCompletable(baseApiManager.oAuth(CalendarAPIService::class.java, false).registerUser(id))
  }

  companion object {
    /**
     * Volatile makes an instance written inside createInstance visible to threads doing the
     * unlocked check in getInstance.
     */
    @Volatile
    private var INSTANCE: CalendarManager? = null

    @Synchronized
    private fun createInstance(context: Context, authTokenManager: AuthTokenManager) {
      if (INSTANCE == null) {
        INSTANCE = CalendarManager(authTokenManager, BaseApiManager(context))
      }
    }

    /**
     * Once the instance exists the lock is skipped, and the first caller's context and
     * authTokenManager are kept from then on.
     */
    fun getInstance(context: Context, authTokenManager: AuthTokenManager): CalendarManager {
      if (INSTANCE == null) {
        createInstance(context, authTokenManager)
      }
      return INSTANCE as CalendarManager
    }
  }

}
