/*
 * Declares the single chat message list call that ChatMessageManager implements, taking an id,
 * page position and sort.
 */
package pt.talvenor.bravon.core.kit.domain.manager.chatMessage

import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.ChatMessage
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

interface ChatMessageManagerProtocol {
    fun list(id: String, index: Int, offset: Int, sort: String): Observable<APIResult<ArrayList<ChatMessage>>>
}
