/*
 * Declares the Retrofit endpoint for a paged list of chat messages for one id. ChatMessageManager
 * builds this service through BaseApiManager and chooses which populate names to send.
 */
package pt.talvenor.bravon.core.kit.domain.manager.chatMessage

import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.ChatMessage
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

interface ChatMessageAPIService {
    /**
     * Retrofit sends each populate value as its own repeated populate query parameter. An empty
     * vararg sends none.
     */
    @GET("/chat/message/{id}/list")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun list(
        @Path("id") id: String,
        @Query("index") index: Int,
        @Query("offset") offset: Int,
        @Query("sort") sort: String,
        @Query("populate") vararg populate: String
    ): Observable<APIResult<ArrayList<ChatMessage>>>
}
