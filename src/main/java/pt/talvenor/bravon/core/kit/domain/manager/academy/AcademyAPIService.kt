/*
 * Declares the Retrofit endpoints for courses, course categories, the current user's skill courses
 * and course purchase, each returning an Observable of APIResult. Every method sends the same
 * Accept-Version and X-Gamification-API headers and takes its optional populate values as a
 * vararg. One POST sends a CoursePurchase as the request body. The single-course lookup is
 * declared as operator get, so callers can write service[courseId].
 */
package pt.talvenor.bravon.core.kit.domain.manager.academy

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.CourseCategory
import pt.talvenor.bravon.core.kit.domain.entity.CoursePurchase
import pt.talvenor.bravon.core.kit.domain.entity.CoursesByCategory
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface AcademyAPIService {

    /**
     * Retrofit sends each populate value as its own repeated query parameter, as in
     * populate=a&populate=b, and leaves the parameter out entirely when none are passed.
     */
    @GET("/academy/course/list")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun getList(
            @Query("sort") sort: String,
            @Query("populate") vararg populate: String
    ): Observable<APIResult<ArrayList<Course>>>

    @GET("/academy/course/highlights")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun getHighlightsList(
            @Query("sort") sort: String,
            @Query("populate") vararg populate: String
    ): Observable<APIResult<ArrayList<Course>>>

    /**
     * Retrofit URL-encodes courseId before placing it in the path, so a slash inside it becomes
     * %2F rather than a new path segment.
     */
    @GET("/academy/course/{courseId}/related")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun getRelatedList(
            @Path("courseId") courseId: String,
            @Query("sort") sort: String,
            @Query("populate") vararg populate: String
    ): Observable<APIResult<ArrayList<Course>>>

    /**
     * This path sits under /course rather than /academy. The leading slash makes Retrofit resolve
     * it against the base URL's host, which drops any path the base URL has.
     */
    @GET("/course/category/list")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun getCategoryList(
            @Query("sort") sort: String,
            @Query("populate") vararg populate: String
    ): Observable<APIResult<ArrayList<CourseCategory>>>

    @GET("/academy/course/list/category")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun getCategoryWithCourses(
            @Query("sort") sort: String,
            @Query("populate") vararg populate: String
    ): Observable<APIResult<ArrayList<CoursesByCategory>>>


    @GET("/user/me/hard-skill/courses")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun skillsCoursesList(
            @Query("sort") sort: String,
            @Query("populate") vararg populate: String
    ): Observable<APIResult<ArrayList<Course>>>

    /***
     * POST
     **/
    @POST("/academy/course/purchase")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun setCoursePaid(
            @Body coursePurchase: CoursePurchase
    ): Observable<APIResult<CoursePurchase>>


    /***
     * GET
     **/
    @GET("/academy/course/{courseId}")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    operator fun get(
            @Path("courseId") courseId: String,
            @Query("populate") vararg populate: String
    ): Observable<APIResult<Course>>

}
