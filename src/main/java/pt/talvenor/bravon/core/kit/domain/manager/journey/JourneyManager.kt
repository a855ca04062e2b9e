/*
 * Implements JourneyManagerProtocol by asking BaseApiManager.oAuth for a JourneyAPIService on
 * every call and passing the resulting request through the OAuthMiddleware wrappers inherited from
 * the superclass. Each method registers the type adapters its response needs. The journey reads
 * register populated Game and SurveyContext adapters, while the task-validation calls register
 * by-id adapters. The companion object hands out one lazily created shared instance. The token
 * manager given to the constructor goes to the OAuthMiddleware superclass.
 */
package pt.talvenor.bravon.core.kit.domain.manager.journey

import android.content.Context
import io.reactivex.Completable
import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.Journey
import pt.talvenor.bravon.core.kit.domain.entity.JourneyPurchase
import pt.talvenor.bravon.core.kit.domain.entity.JourneyStep
import pt.talvenor.bravon.core.kit.domain.entity.JourneyTaskValidation
import pt.talvenor.bravon.core.kit.domain.entity.Survey
import pt.talvenor.bravon.core.kit.domain.entity.SurveyContext
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.APITypeAdapter
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class JourneyManager: OAuthMiddleware, JourneyManagerProtocol {
    /**
     * Takes the BaseApiManager as a parameter, so a prepared one can be supplied instead of the
     * one getInstance builds from a Context.
     */
    constructor(authTokenManager: AuthTokenManager, baseApiManager: BaseApiManager<JourneyAPIService>): super(authTokenManager) {
        this.baseApiManager = baseApiManager
    }

    private val baseApiManager: BaseApiManager<JourneyAPIService>

    companion object {
        private var instance: JourneyManager? = null

        // Builds the instance only on the first call. Later calls return that instance and ignore
        // the context and authTokenManager they pass, so a different token manager given later has
        // no effect.
        fun getInstance(context: Context, authTokenManager: AuthTokenManager): JourneyManager {
            if (instance == null) {
                instance = JourneyManager(authTokenManager, BaseApiManager<JourneyAPIService>(context))
            }

            return instance as JourneyManager
        }
    }


    override fun getMe(): Observable<APIResult<Journey>> {
        // The populate list asks for game, game.gameType, survey, course, trophyCustom and
        // surveyContext, but adapters are registered only for Game and SurveyContext, both in
        // their populated form. getOne and getList repeat this exact setup, so a change to one
        // should be mirrored in the others.
        val api = baseApiManager
            .oAuth(JourneyAPIService::class.java,
                false,
                APITypeAdapter(Game::class.java, Game.CREATOR.deserializationPopulated),
                APITypeAdapter(SurveyContext::class.java, SurveyContext.CREATOR.deserializationPopulated)
            )
        return OAuthMiddlewareObservable<APIResult<Journey>>(
            api.getMe("game", "game.gameType", "survey", "course", "trophyCustom", "surveyContext")
        )
    }

    override fun getOne(journeyId: String): Observable<APIResult<Journey>> {
        val api = baseApiManager
            .oAuth(JourneyAPIService::class.java,
                false,
                APITypeAdapter(Game::class.java, Game.CREATOR.deserializationPopulated),
                APITypeAdapter(SurveyContext::class.java, SurveyContext.CREATOR.deserializationPopulated)
            )
        return OAuthMiddlewareObservable<APIResult<Journey>>(
            api.getOne(journeyId, "game", "game.gameType", "survey", "course", "trophyCustom", "surveyContext")
        )
    }

    override fun getList(index: Int?, offset: Int?, sort: String): Observable<APIResult<ArrayList<Journey>>> {
        val api = baseApiManager
            .oAuth(JourneyAPIService::class.java,
                false,
                APITypeAdapter(Game::class.java, Game.CREATOR.deserializationPopulated),
                APITypeAdapter(SurveyContext::class.java, SurveyContext.CREATOR.deserializationPopulated)
            )
        return OAuthMiddlewareObservable<APIResult<ArrayList<Journey>>>(
            api.getList(index, offset, sort, "game", "game.gameType", "survey", "course", "trophyCustom", "surveyContext")
        )
    }

    override fun markAsDone(stepId: String): Completable {
        val api = baseApiManager
            .oAuth(JourneyAPIService::class.java)
        return OAuthMiddlewareCompletable(
            api.markAsDone(stepId)
        )
    }

    override fun getTaskValidationList(
        index: Int?,
        offset: Int?,
        sort: String
    ): Observable<APIResult<ArrayList<JourneyTaskValidation>>> {
        // Registers by-id adapters for Game, Survey and Course, while the populate list requests
        // journey, journeyStep, owner and journeyStep.trophyCustom.
        val api = baseApiManager
            .oAuth(JourneyAPIService::class.java,
                false,
                APITypeAdapter(Game::class.java, Game.CREATOR.deserializationById),
                APITypeAdapter(Survey::class.java, Survey.CREATOR.deserializationById),
                APITypeAdapter(Course::class.java, Course.CREATOR.deserializationById))
        return OAuthMiddlewareObservable<APIResult<ArrayList<JourneyTaskValidation>>>(
            api.getTaskValidationList(index, offset, sort, "journey", "journeyStep", "owner", "journeyStep.trophyCustom")
        )
    }

    override fun setTaskValidation(taskId: String, status: String): Observable<APIResult<JourneyTaskValidation>> {
        // Registers by-id adapters for six entity types: the Journey, JourneyStep and User
        // references as well as Game, Survey and Course. This call sends no populate parameters.
        val api = baseApiManager
            .oAuth(JourneyAPIService::class.java,
                false,
                APITypeAdapter(Journey::class.java, Journey.CREATOR.deserializationById),
                APITypeAdapter(JourneyStep::class.java, JourneyStep.CREATOR.deserializationById),
                APITypeAdapter(User::class.java, User.CREATOR.deserializationById),
                APITypeAdapter(Game::class.java, Game.CREATOR.deserializationById),
                APITypeAdapter(Survey::class.java, Survey.CREATOR.deserializationById),
                APITypeAdapter(Course::class.java, Course.CREATOR.deserializationById)
            )

        return OAuthMiddlewareObservable<APIResult<JourneyTaskValidation>>(
            api.setTaskValidation(taskId, status)
        )
    }

    override fun setJourneyPaid(journeyPurchase: JourneyPurchase): Observable<APIResult<JourneyPurchase>> {
        // Passes false and registers no extra type adapters, so the JourneyPurchase is sent and
        // the reply is decoded without custom adapters.
        val api = baseApiManager
            .oAuth(JourneyAPIService::class.java,
                false
            )

        // The request object is passed as the @Body of the POST.
        return OAuthMiddlewareObservable<APIResult<JourneyPurchase>>(
            api.setJourneyPaid(journeyPurchase)
        )
    }
}
