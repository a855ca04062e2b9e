/*
 * Declares the survey HTTP endpoints as a Retrofit interface, from which an implementation is
 * generated at runtime. Every method sends the same Accept-Version and X-Gamification-API headers.
 * Reads and create return an Observable of APIResult, while answering and submitting return a
 * Completable, which reports only success or failure.
 */
package pt.talvenor.bravon.core.kit.domain.manager.survey

import io.reactivex.Completable
import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Survey
import pt.talvenor.bravon.core.kit.domain.entity.SurveyAnswer
import pt.talvenor.bravon.core.kit.domain.entity.SurveyQuestion
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface SurveyAPIService {

    /**
     * Each populate value becomes its own repeated populate query parameter, and a null
     * surveyContextId drops the surveyContext parameter from the URL.
     */
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @GET("/survey/{surveyId}")
    fun getSurvey(@Path("surveyId") surveyId: String, @Query("surveyContext") surveyContextId: String?, @Query("populate") vararg populate: String): Observable<APIResult<Survey>>

    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @GET("/survey/{surveyId}/questions")
    fun getQuestions(@Path("surveyId") surveyId: String): Observable<APIResult<ArrayList<SurveyQuestion>>>

    /**
     * The answer object is serialized as the request body, and no response body is exposed to the
     * caller.
     */
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @POST("/survey/question/{questionId}/answer")
    fun answerQuestion(@Path("questionId") questionId: String, @Body answer: SurveyAnswer, @Query("surveyContext") surveyContextId: String?): Completable

    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @POST("/survey/{surveyId}/submit")
    fun submitSurvey(@Path("surveyId") surveyId: String, @Body answers: SurveyAnswer.ListSubmit, @Query("surveyContext") surveyContextId: String?): Completable

    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @POST("/survey")
    fun create(@Body survey: Survey): Observable<APIResult<Survey>>

}
