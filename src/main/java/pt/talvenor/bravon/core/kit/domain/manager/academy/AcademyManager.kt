/*
 * Serves course data by forwarding each AcademyManagerProtocol call to an AcademyAPIService
 * obtained from baseApiManager.oAuth. The resulting Observable is wrapped with the inherited
 * OAuthMiddlewareObservable, so failures come back as AppErrorException and token or licence
 * errors log the user out. Instances come from a lazily created singleton held in the companion
 * object.
 */
package pt.talvenor.bravon.core.kit.domain.manager.academy

import android.content.Context

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.CourseCategory
import pt.talvenor.bravon.core.kit.domain.entity.CoursePurchase
import pt.talvenor.bravon.core.kit.domain.entity.CoursesByCategory
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class AcademyManager(
        authTokenManager: AuthTokenManager,
        private val baseApiManager: BaseApiManager<AcademyAPIService>
) : OAuthMiddleware(
        authTokenManager
),
        AcademyManagerProtocol {

    companion object {

        /**
         * Volatile so that a manager written inside createInstance is visible to the unlocked null
         * check in getInstance.
         */
        @Volatile
        private var INSTANCE: AcademyManager? = null

        /**
         * Checks INSTANCE again under the lock, so two threads that both saw null in getInstance
         * still build only one manager.
         */
        @Synchronized
        private fun createInstance(context: Context, authTokenManager: AuthTokenManager) {
            if (INSTANCE == null) INSTANCE = AcademyManager(
                    authTokenManager = authTokenManager,
                    baseApiManager = BaseApiManager(context)
            )
        }

        /**
         * The arguments only matter on the first call; later calls return the existing instance
         * and ignore any different context or authTokenManager.
         */
        fun getInstance(context: Context, authTokenManager: AuthTokenManager): AcademyManager {
            if (INSTANCE == null) createInstance(context, authTokenManager)
            return INSTANCE as AcademyManager
        }
    }

    /**
     * None of these wrappers pass populate values, so each request carries only sort. For example,
     * getList("x") requests /academy/course/list?sort=x.
     */
    override fun getList(sort: String): Observable<APIResult<ArrayList<Course>>> {
        return OAuthMiddlewareObservable(
                baseApiManager.oAuth(
                        AcademyAPIService::class.java
                ).getList(sort)
        )
    }

    /**
     * Uses the same wrapping as the reads: a failed purchase is not retried and reaches the caller
     * as an AppErrorException.
     */
    override fun setCoursePaid(coursePurchase: CoursePurchase): Observable<APIResult<CoursePurchase>> {
        return OAuthMiddlewareObservable(
                baseApiManager.oAuth(
                        AcademyAPIService::class.java
                ).setCoursePaid(coursePurchase)
        )
    }

    override fun getHighlightsList(sort: String): Observable<APIResult<ArrayList<Course>>> {
        return OAuthMiddlewareObservable(
                baseApiManager.oAuth(
                        AcademyAPIService::class.java
                ).getHighlightsList(sort)
        )
    }

    override fun getRelatedList(courseId: String, sort: String): Observable<APIResult<ArrayList<Course>>> {
        return OAuthMiddlewareObservable(
                baseApiManager.oAuth(
                        AcademyAPIService::class.java
                ).getRelatedList(courseId, sort)
        )
    }

    override fun getCategoryList(sort: String): Observable<APIResult<ArrayList<CourseCategory>>> {
        return OAuthMiddlewareObservable(
                baseApiManager.oAuth(
                        AcademyAPIService::class.java
                ).getCategoryList(sort)
        )
    }

    override fun getCategoryWithCourses(sort: String): Observable<APIResult<ArrayList<CoursesByCategory>>> {
        return OAuthMiddlewareObservable(
                baseApiManager.oAuth(
                        AcademyAPIService::class.java
                ).getCategoryWithCourses(sort)
        )
    }

    override fun skillsCoursesList(sort: String): Observable<APIResult<ArrayList<Course>>> {
        return OAuthMiddlewareObservable(
                baseApiManager.oAuth(
                        AcademyAPIService::class.java
                ).skillsCoursesList(sort)
        )
    }

    /**
     * Calls the service's operator get by name. The request goes to /academy/course/{courseId}
     * with no populate parameters.
     */
    override fun get(courseId: String): Observable<APIResult<Course>> {
        return OAuthMiddlewareObservable(
                baseApiManager.oAuth(
                        AcademyAPIService::class.java
                ).get(courseId)
        )
    }

}
