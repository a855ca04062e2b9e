/*
 * Wraps the lesson Retrofit service in an authenticated manager. Each method gets a proxy from
 * BaseApiManager.oAuth and issues the call with the sort fixed to "pos" and no populate values. It
 * hands the resulting Observable to OAuthMiddlewareObservable, inherited from OAuthMiddleware. A
 * single shared instance is built lazily by getInstance.
 */
package pt.talvenor.bravon.core.kit.domain.manager.lessonModule

import android.content.Context

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.Lesson
import pt.talvenor.bravon.core.kit.domain.entity.LessonModule
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.APITypeAdapter
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

/**
 * authTokenManager goes only to the OAuthMiddleware superclass. baseApiManager supplies the typed
 * service proxies.
 */
class LessonModuleManager(
    authTokenManager: AuthTokenManager,
    private val baseApiManager: BaseApiManager<LessonModuleAPIService>
) : OAuthMiddleware(authTokenManager), LessonModuleManagerProtocol {

    override fun list(
        game: String?,
        course: String?,
        level: Int?,
        owner: String?
    ): Observable<APIResult<ArrayList<LessonModule>>> {
        // Only this call uses the oAuth overload with a false flag and an APITypeAdapter for
        // Course built from Course.deserializationById. The two other methods use the plain
        // overload.
        return OAuthMiddlewareObservable(
            baseApiManager.oAuth(LessonModuleAPIService::class.java, false,
                APITypeAdapter(Course::class.java, Course.deserializationById))
                .list(game, course, level, owner, "pos")
        )
    }

    override fun listLessons(
        game: String?,
        module: String?,
        index: Int,
        offset: Int
    ): Observable<APIResult<ArrayList<Lesson>>> {
        return OAuthMiddlewareObservable(
            baseApiManager.oAuth(LessonModuleAPIService::class.java)
                .listLessons(game, module, index, offset, "pos")
        )
    }

    override fun setStatus(
        id: String,
        game: String?
    ): Observable<APIResult<Lesson>> {
        return OAuthMiddlewareObservable(
            baseApiManager.oAuth(LessonModuleAPIService::class.java)
                .setStatus(id, game)
        )
    }

    companion object {
        /**
         * Volatile makes a write from createInstance visible to threads reading instance outside
         * the lock.
         */
        @Volatile
        private var instance: LessonModuleManager? = null

        @Synchronized
        private fun createInstance(context: Context, authTokenManager: AuthTokenManager) {
            // This check repeats inside the synchronized method. Two threads that both saw null in
            // getInstance then build only one manager.
            if (instance == null) {
                instance =
                    LessonModuleManager(authTokenManager, BaseApiManager(context))
            }
        }

        fun getInstance(
            context: Context,
            authTokenManager: AuthTokenManager
        ): LessonModuleManager {
            // This is an unlocked fast path. Once instance is set, the context and
            // authTokenManager of later calls are ignored.
            if (instance == null) {
                createInstance(context, authTokenManager)
            }
            // createInstance always leaves instance non-null, so this cast does not see null.
            return instance as LessonModuleManager
        }
    }
}
