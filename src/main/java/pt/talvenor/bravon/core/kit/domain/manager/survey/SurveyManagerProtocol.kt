/*
 * Defines the survey operations that callers use, implemented by SurveyManager over the survey
 * HTTP endpoints.
 */
package pt.talvenor.bravon.core.kit.domain.manager.survey

import io.reactivex.Completable
import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Survey
import pt.talvenor.bravon.core.kit.domain.entity.SurveyAnswer
import pt.talvenor.bravon.core.kit.domain.entity.SurveyQuestion
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

interface SurveyManagerProtocol {

    /**
     * Context ids are non-null in this contract, although the endpoints behind SurveyManager
     * accept a null context.
     */
    fun getSurvey(surveyId: String, surveyContextId: String): Observable<APIResult<Survey>>

    fun getQuestions(surveyId: String): Observable<APIResult<ArrayList<SurveyQuestion>>>

    fun answerQuestion(questionId: String, answer: SurveyAnswer, surveyContextId: String): Completable

    /**
     * Submission sends the whole answer list in one SurveyAnswer.ListSubmit, while answerQuestion
     * sends one answer per call.
     */
    fun submitSurvey(surveyId: String, answers: SurveyAnswer.ListSubmit, surveyContextId: String): Completable

    fun create(survey: Survey): Observable<APIResult<Survey>>

}
