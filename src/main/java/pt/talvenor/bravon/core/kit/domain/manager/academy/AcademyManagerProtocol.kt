/*
 * Declares the course operations that AcademyManager implements: list queries that take a sort
 * string, a single-course lookup and a purchase call, each returned as an Observable of APIResult.
 */
package pt.talvenor.bravon.core.kit.domain.manager.academy

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.CourseCategory
import pt.talvenor.bravon.core.kit.domain.entity.CoursePurchase
import pt.talvenor.bravon.core.kit.domain.entity.CoursesByCategory
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

interface AcademyManagerProtocol {

    fun getList(sort: String): Observable<APIResult<ArrayList<Course>>>

    /**
     * Returns the CoursePurchase from the response, wrapped in APIResult, rather than a plain
     * success flag.
     */
    fun setCoursePaid(coursePurchase: CoursePurchase): Observable<APIResult<CoursePurchase>>

    fun getHighlightsList(sort: String): Observable<APIResult<ArrayList<Course>>>

    fun getRelatedList(courseId: String, sort: String): Observable<APIResult<ArrayList<Course>>>

    fun getCategoryList(sort: String): Observable<APIResult<ArrayList<CourseCategory>>>

    fun getCategoryWithCourses(sort: String): Observable<APIResult<ArrayList<CoursesByCategory>>>

    fun skillsCoursesList(sort: String): Observable<APIResult<ArrayList<Course>>>

    /**
     * Declared as operator, so an implementation can be called as manager[courseId].
     */
    operator fun get(courseId: String): Observable<APIResult<Course>>

}
