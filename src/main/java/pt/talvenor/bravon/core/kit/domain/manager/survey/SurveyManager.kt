/*
 * Implements SurveyManagerProtocol by getting a SurveyAPIService from BaseApiManager through oAuth
 * on every call and wrapping the resulting stream in the OAuthMiddleware wrappers inherited from
 * the base class. The companion object keeps one lazily created instance, so the AuthTokenManager
 * and Context passed on the first getInstance call fix that instance for all later callers.
 */
package pt.talvenor.bravon.core.kit.domain.manager.survey

import android.content.Context

import io.reactivex.Completable
import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Survey
import pt.talvenor.bravon.core.kit.domain.entity.SurveyAnswer
import pt.talvenor.bravon.core.kit.domain.entity.SurveyQuestion
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.APITypeAdapter
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class SurveyManager(
    authTokenManager: AuthTokenManager,
    private val baseApiManager: BaseApiManager<SurveyAPIService>
) : OAuthMiddleware(authTokenManager), SurveyManagerProtocol {

    /**
     * Always asks the server to populate owner and team; surveyContextId is non-null here even
     * though the endpoint accepts null.
     */
    override fun getSurvey(
        surveyId: String, surveyContextId: String
    ): Observable<APIResult<Survey>> {

        return OAuthMiddlewareObservable(
            baseApiManager.oAuth(SurveyAPIService::class.java, false).getSurvey(
                surveyId, surveyContextId, "owner", "team"
            )
        )

    }

    /**
     * Builds the service with an APITypeAdapter for SurveyQuestion taken from
     * CREATOR.deserialization, unlike the plain services used by the other calls.
     */
    override fun getQuestions(surveyId: String): Observable<APIResult<ArrayList<SurveyQuestion>>> {

        return OAuthMiddlewareObservable(
                this.baseApiManager.oAuth(SurveyAPIService::class.java, false, APITypeAdapter(SurveyQuestion::class.java, SurveyQuestion.CREATOR.deserialization))
                        .getQuestions(surveyId)
        )

    }

    override fun answerQuestion(questionId: String, answer: SurveyAnswer, surveyContextId: String): Completable {

        return OAuthMiddlewareCompletable(baseApiManager.oAuth(SurveyAPIService::class.java, false).answerQuestion(questionId, answer, surveyContextId))

    }

    override fun submitSurvey(surveyId: String, answers: SurveyAnswer.ListSubmit, surveyContextId: String): Completable {

        return OAuthMiddlewareCompletable(baseApiManager.oAuth(SurveyAPIService::class.java, false).submitSurvey(surveyId, answers, surveyContextId))

    }

    override fun create(survey: Survey): Observable<APIResult<Survey>> {

        return OAuthMiddlewareObservable(this.baseApiManager.oAuth(SurveyAPIService::class.java, false, APITypeAdapter(SurveyQuestion::class.java, SurveyQuestion.CREATOR.serializationJson)).create(survey))

    }

    companion object {

        /**
         * Volatile so that the unsynchronized null check in getInstance sees an instance written
         * by another thread.
         */
        @Volatile
        private var INSTANCE: SurveyManager? = null

        @Synchronized
        private fun createInstance(context: Context, authTokenManager: AuthTokenManager) {
            // Checked again inside the synchronized method so that two threads which both saw null
            // in getInstance create only one manager.
            if (INSTANCE == null) {
                INSTANCE = SurveyManager(authTokenManager, BaseApiManager(context))
            }
        }

        fun getInstance(context: Context, authTokenManager: AuthTokenManager): SurveyManager {
            if (INSTANCE == null) {
                createInstance(context, authTokenManager)
            }
            // Non-null here because either createInstance has just run or another thread already
            // set the instance; the arguments of later calls are ignored.
            return INSTANCE as SurveyManager
        }

    }

}
