/*
 * Contract for lesson module operations that LessonModuleManager implements. It mirrors the
 * service calls but leaves out sort and populate, which the implementation fills in itself.
 */
package pt.talvenor.bravon.core.kit.domain.manager.lessonModule

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Lesson
import pt.talvenor.bravon.core.kit.domain.entity.LessonModule
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

interface LessonModuleManagerProtocol {

    fun list(
        game: String?,
        course: String?,
        level: Int?,
        owner: String?
    ): Observable<APIResult<ArrayList<LessonModule>>>

    /**
     * index and offset are non-null, so unlike the other filters they are always sent.
     */
    fun listLessons(
        game: String?,
        module: String?,
        index: Int,
        offset: Int
    ): Observable<APIResult<ArrayList<Lesson>>>

    fun setStatus(
        id: String,
        game: String?
    ): Observable<APIResult<Lesson>>
}
