/*
 * Provides one courses client for the whole process. Each request goes through an OAuth-configured
 * CoursesAPIService from BaseApiManager, and the result is wrapped in OAuthMiddlewareObservable.
 * getInstance creates the instance only once, and the Context and AuthTokenManager passed on later
 * calls are ignored.
 */
package pt.talvenor.bravon.core.kit.domain.manager.courses

import android.content.Context

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class CoursesManager(authTokenManager: AuthTokenManager, private val baseApiManager: BaseApiManager<CoursesAPIService>) :
    OAuthMiddleware(authTokenManager), CoursesManagerProtocol {

    companion object {
        @Volatile
        private var INSTANCE: CoursesManager? = null

        @Synchronized
        private fun createInstance(context: Context, authTokenManager: AuthTokenManager) {
            if (INSTANCE == null) INSTANCE = CoursesManager(authTokenManager, BaseApiManager(context))
        }

        fun getInstance(context: Context, authTokenManager: AuthTokenManager): CoursesManager {
            // This check skips the lock once the instance exists. createInstance checks again
            // while holding the lock, so only the first caller's arguments are used.
            if (INSTANCE == null) createInstance(context, authTokenManager)
            return INSTANCE as CoursesManager
        }
    }

    /**
     * Neither method passes populate values, so no populate query is sent. Unlike the coupons and
     * currency managers, this one calls oAuth with only the service class.
     */
    override fun skillsCoursesList(sort: String): Observable<APIResult<ArrayList<Course>>> {
        return OAuthMiddlewareObservable(this.baseApiManager.oAuth(CoursesAPIService::class.java).skillsCoursesList(sort))
    }

    override fun get(courseId: String): Observable<APIResult<Course>> {
        return OAuthMiddlewareObservable(this.baseApiManager.oAuth(CoursesAPIService::class.java).get(courseId))
    }
}
