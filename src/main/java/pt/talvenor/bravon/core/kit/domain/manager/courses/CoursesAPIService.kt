/*
 * Declares the two Retrofit endpoints CoursesManager uses: the hard-skill courses list under
 * /user/me and a single course by id. Each returns an RxJava Observable of APIResult.
 */
package pt.talvenor.bravon.core.kit.domain.manager.courses

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

interface CoursesAPIService {

    @GET("/user/me/hard-skill/courses")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun skillsCoursesList(
        @Query("sort") sort: String,
        @Query("populate") vararg populate: String
    ): Observable<APIResult<ArrayList<Course>>>

    /**
     * Retrofit URL-encodes courseId before putting it into the path. populate is a vararg, so a
     * caller that passes no values sends no populate parameter.
     */
    @GET("/course/{courseId}")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun get(
        @Path("courseId") courseId: String,
        @Query("populate") vararg populate: String
    ): Observable<APIResult<Course>>
}
