/*
 * Defines the contract for the courses manager: the skill courses list ordered by a sort key, and
 * a single course looked up by id.
 */
package pt.talvenor.bravon.core.kit.domain.manager.courses

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

interface CoursesManagerProtocol {
    fun skillsCoursesList(sort: String): Observable<APIResult<ArrayList<Course>>>
    fun get(courseId: String): Observable<APIResult<Course>>
}
