/*
 * Contract for the topic-message manager: fetch a chapter's highlighted messages as an APIResult
 * stream, and mark a topic as useful or not, returned as a Completable.
 */
package pt.talvenor.bravon.core.kit.domain.manager.topicMessage

import io.reactivex.Completable
import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.TopicMessageGroup
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

interface TopicMessageManagerProtocol {
    fun getMessages(chapter: String): Observable<APIResult<TopicMessageGroup>>
    fun setMessageUseful(topicId: String, isUseful: Boolean): Completable
}
