/*
 * Retrofit description of two quiz endpoints, each returning an RxJava Observable of an APIResult.
 * Both send the same version and API headers, and both take the game as an optional query value.
 */
package pt.talvenor.bravon.core.kit.domain.manager.quiz

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.QuizQuestion
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface QuizAPIService {

    /**
     * The populate vararg becomes one populate query value per element. Retrofit leaves out a
     * query value that is null, so a null game or sort is simply not sent.
     */
    @GET("/lesson/quiz/list")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun list(@Query("game") game: String?,
             @Query("lesson") lesson: String,
             @Query("index") index: Int,
             @Query("offset") offset: Int,
             @Query("sort") sort: String?,
             @Query("populate") vararg populate: String?): Observable<APIResult<ArrayList<QuizQuestion>>>


    /**
     * Both ids go into the path; only game goes in the query string.
     */
    @PUT("/lesson/quiz/{quizId}/answer/{answerId}")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun setAnswer(@Path("quizId") quizId: String,
                      @Path("answerId") answerId: String,
                      @Query("game") game: String?): Observable<APIResult<QuizQuestion>>
}
