/*
 * Retrofit description of the lesson endpoints: listing lesson modules, listing the lessons of a
 * module by index and offset, and marking one lesson done. Each call returns an RxJava Observable
 * of APIResult and sends the same version and API headers.
 */
package pt.talvenor.bravon.core.kit.domain.manager.lessonModule

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Lesson
import pt.talvenor.bravon.core.kit.domain.entity.LessonModule
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface LessonModuleAPIService {

    @GET("/lesson-module/list")
    @Headers(
        "Accept-Version: 1.0.0",
        "X-Gamification-API: Games"
    )
    /**
     * Retrofit omits any null query argument from the URL. Each populate value becomes its own
     * repeated populate parameter.
     */
    fun list(
        @Query("game") game: String?,
        @Query("course") course: String?,
        @Query("level") level: Int?,
        @Query("owner") owner: String?,
        @Query("sort") sort: String?,
        vararg @Query("populate") populate: String?
    ): Observable<APIResult<ArrayList<LessonModule>>>

    @GET("/lesson/list")
    @Headers(
        "Accept-Version: 1.0.0",
        "X-Gamification-API: Games"
    )
    fun listLessons(
        @Query("game") game: String?,
        @Query("module") module: String?,
        @Query("index") index: Int,
        @Query("offset") offset: Int,
        @Query("sort") sort: String?,
        vararg @Query("populate") populate: String?
    ): Observable<APIResult<ArrayList<Lesson>>>

    /**
     * The id is placed into the path. The request has no body; game travels only as a query
     * parameter.
     */
    @PUT("/lesson/{id}/done")
    @Headers(
        "Accept-Version: 1.0.0",
        "X-Gamification-API: Games"
    )
    fun setStatus(
        @Path("id") id: String,
        @Query("game") game: String?
    ): Observable<APIResult<Lesson>>
}
