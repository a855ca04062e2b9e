/*
 * Retrofit declarations for the topic-message endpoints: a GET that fetches the highlighted
 * messages for a chapter and a POST that records whether a topic was useful. Both send the same
 * version header and the Organization API header.
 */
package pt.talvenor.bravon.core.kit.domain.manager.topicMessage

import io.reactivex.Completable
import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.TopicMessageGroup
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface TopicMessageAPIService {

    @GET("/topic-message/highlights")
    @Headers(
        "Accept-Version: 1.0.0",
        "X-Gamification-API: Organization"
    )
    /**
     * The chapter goes out as a query parameter. For example, chapter "3" requests
     * /topic-message/highlights?chapter=3.
     */
    fun getMessages(@Query("chapter") chapter: String): Observable<APIResult<TopicMessageGroup>>

    @POST("/topic-message/{topicId}/analytics")
    @Headers(
        "Accept-Version: 1.0.0",
        "X-Gamification-API: Organization"
    )
    fun setMessageUseful(
        @Path("topicId") topicId: String,
        @Body body: HashMap<String, Boolean>
    ): Completable
}
