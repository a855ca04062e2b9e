/*
 * Contract for the quiz requests that QuizManager fulfils, so callers can depend on it rather than
 * on the concrete class.
 */
package pt.talvenor.bravon.core.kit.domain.manager.quiz

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.QuizQuestion
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

interface QuizManagerProtocol {
    /**
     * Unlike the service call, this exposes no sort or populate values.
     */
    fun list(game: String?, lesson: String, index: Int, offset: Int): Observable<APIResult<ArrayList<QuizQuestion>>>

    fun setAnswer(quizId: String, answerId: String, game: String?): Observable<APIResult<QuizQuestion>>
}
