/*
 * Declares the comment operations that CommentManager implements. These are listing an event's
 * comments by page and sort, creating a comment, updating one by id, and removing one by id. Every
 * operation returns an Observable of APIResult.
 */
package pt.talvenor.bravon.core.kit.domain.manager.comment

import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.Comment
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

interface CommentManagerProtocol {
    fun list(eventId: String, index: Int, offset: Int, sort: String): Observable<APIResult<ArrayList<Comment>>>
    fun create(comment: Comment): Observable<APIResult<Comment>>
    fun update(id: String, comment: Comment): Observable<APIResult<Comment>>
    fun remove(id: String): Observable<APIResult<Comment>>
}
