/*
 * Declares the support-center REST endpoints as a Retrofit interface. These are paged category and
 * question lists, plus PUT calls that mark a category, a question, a question link or a question
 * author as read, or reset the category badge. Every method sends the same version and API
 * headers. Each method also takes a nullable deviceId query parameter, which SupportManager fills
 * only for unauthenticated requests.
 */
package pt.talvenor.bravon.core.kit.domain.manager.support

import io.reactivex.Completable
import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.SupportCategory
import pt.talvenor.bravon.core.kit.domain.entity.SupportQuestion
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface SupportAPIService {

    /**
     * index, offset and sort are sent verbatim as query parameters. A null deviceId is left out of
     * the URL by Retrofit rather than sent as an empty value.
     */
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @GET("/support/category/list")
    fun getCategoryList(@Query(value = "deviceId") deviceId: String?, @Query(value = "index") index: Int, @Query(value = "offset") offset: Int, @Query(value = "sort") sort: String): Observable<APIResult<ArrayList<SupportCategory>>>

    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @PUT("/support/category/{categoryId}/read")
    fun markCategoryRead(@Path(value = "categoryId") categoryId: String, @Query(value = "deviceId") deviceId: String?): Completable

    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @PUT("/support/category/badge/reset")
    fun resetCategoryBadge(@Query(value = "deviceId") deviceId: String?): Completable

    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @GET("/support/question/list")
    fun getQuestionList(@Query(value = "category") categoryId: String, @Query(value = "deviceId") deviceId: String?, @Query(value = "index") index: Int, @Query(value = "offset") offset: Int, @Query(value = "sort") sort: String): Observable<APIResult<ArrayList<SupportQuestion>>>

    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @PUT("/support/question/{questionId}/read")
    fun markQuestionRead(@Path(value = "questionId") questionId: String, @Query(value = "deviceId") deviceId: String?): Completable

    /**
     * The map is sent as the request body through whatever converter BaseApiManager configures.
     * SupportManager puts a single link entry in it here and a single author entry in the next
     * call.
     */
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @PUT("/support/question/{questionId}/link/read")
    fun markQuestionLinkRead(@Path(value = "questionId") questionId: String, @Body arguments: HashMap<String, String>, @Query(value = "deviceId") deviceId: String?): Completable

    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @PUT("/support/question/{questionId}/author/read")
    fun markQuestionAuthorRead(@Path(value = "questionId") questionId: String, @Body arguments: HashMap<String, String>, @Query(value = "deviceId") deviceId: String?): Completable

}
