/*
 * Carries out the quiz requests through the OAuth middleware it inherits. Each call builds a type
 * adapter that reads QuizQuestion JSON and asks BaseApiManager for a QuizAPIService set up with
 * that adapter. It then passes the Retrofit Observable to OAuthMiddlewareObservable before
 * returning it. The companion object holds one shared instance, created on first demand.
 */
package pt.talvenor.bravon.core.kit.domain.manager.quiz

import android.content.Context

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.QuizQuestion
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.APITypeAdapter
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class QuizManager(authTokenManager: AuthTokenManager, private val baseApiManager: BaseApiManager<QuizAPIService>): OAuthMiddleware(authTokenManager), QuizManagerProtocol {

    // region REQUESTS

    override fun list(game: String?, lesson: String, index: Int, offset: Int): Observable<APIResult<ArrayList<QuizQuestion>>> {
        // A new adapter is built on every call, so each service is set up with the same
        // QuizQuestion deserializer.
        val adapter: APITypeAdapter = APITypeAdapter(QuizQuestion::class.java, QuizQuestion.CREATOR.deserialization)
        val qApi: QuizAPIService = baseApiManager.oAuth(QuizAPIService::class.java, false, adapter)

        // The null fills the sort slot, and populate is left empty, so neither is sent to the
        // server.
        return OAuthMiddlewareObservable(
                qApi.list(game, lesson, index, offset, null)
        )
    }

    override fun setAnswer(quizId: String, answerId: String, game: String?): Observable<APIResult<QuizQuestion>> {
        val adapter: APITypeAdapter = APITypeAdapter(QuizQuestion::class.java, QuizQuestion.CREATOR.deserialization)
        val qApi: QuizAPIService = baseApiManager.oAuth(QuizAPIService::class.java, false, adapter)

        return OAuthMiddlewareObservable(
                qApi.setAnswer(quizId, answerId, game)
        )
    }
    // endregion

    companion object {
        @Volatile private var instance:QuizManager? = null

        @Synchronized
        private fun createInstance(context: Context, authTokenManager: AuthTokenManager) {
            if (instance == null) {
                instance = QuizManager(authTokenManager, BaseApiManager(context))
            }
        }

        /**
         * Reads the instance without a lock first. Only while it is null does it enter the
         * synchronized createInstance, which checks again so that only one QuizManager is built.
         * Once an instance exists, the context and authTokenManager passed on later calls are
         * ignored.
         */
        fun getInstance(context: Context, authTokenManager: AuthTokenManager) = instance ?: let {
            createInstance(context, authTokenManager)
            instance as QuizManager
        }
    }
}
