/*
 * Declares the Retrofit HTTP endpoints for chat groups: listing, reading, creating, updating and
 * deleting groups, listing or searching users, and adding or removing members. Retrofit builds the
 * implementation from these annotations. Each call sends the same two version and API headers.
 * Each returns an RxJava Observable that wraps an APIResult holding the decoded response body.
 */
package pt.talvenor.bravon.core.kit.domain.manager.chatGroup

import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Collection of APIService methods for ChatGroup API.
 */
interface ChatGroupAPIService {
    /**
     * Retrofit leaves out a query parameter whose value is null, so a null search sends no search
     * filter. Each populate value becomes its own parameter, so ("owner", "users") sends
     * populate=owner&populate=users.
     */
    @GET("/chat/group/list")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun list(
        @Query("type") type: String,
        @Query("search") search: String?,
        @Query("index") index: Int,
        @Query("offset") offset: Int,
        @Query("sort") sort: String,
        @Query("populate") vararg populate: String
    ): Observable<APIResult<ArrayList<ChatGroup>>>

    /**
     * The group is written to the request body by whatever converter the Retrofit instance was
     * built with.
     */
    @POST("/chat/group")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun create(
        @Body group: ChatGroup.CreateBody,
        @Query("populate") vararg populate: String
    ): Observable<APIResult<ChatGroup>>

    /**
     * The id in the path picks the group to change, and the whole ChatGroup is sent as the body.
     */
    @PUT("/chat/group/{id}")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun update(
        @Path("id") id: String,
        @Body group: ChatGroup,
        @Query("populate") vararg populate: String
    ) : Observable<APIResult<ChatGroup>>

    @DELETE("/chat/group/{id}")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun remove(@Path("id") id: String): Observable<APIResult<ChatGroup>>

    @GET("/chat/group/{id}")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun get(
        @Path("id") id: String,
        @Query("populate") vararg populate: String
    ): Observable<APIResult<ChatGroup>>

    /**
     * Here groupId fills the path segment and is required. In searchNewChatGroupUsers it is a
     * query parameter and is dropped when null.
     */
    @GET("/chat/group/{groupId}/users")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun getChatGroupUsers(
        @Path("groupId") groupId: String,
        @Query("search") search: String?,
        @Query("index") index: Int,
        @Query("offset") offset: Int,
        @Query("sort") sort: String,
        @Query("populate") vararg populate: String
    ) : Observable<APIResult<ArrayList<User>>>

    @GET("/chat/group/users/search")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun searchNewChatGroupUsers(
        @Query("groupId") groupId: String?,
        @Query("search") search: String?,
        @Query("index") index: Int,
        @Query("offset") offset: Int,
        @Query("sort") sort: String,
        @Query("populate") vararg populate: String
    ) : Observable<APIResult<ArrayList<User>>>

    /**
     * The body is a plain string map, sent as an object of its entries.
     */
    @PUT("/chat/group/{groupId}/member")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun addChatGroupMember(
        @Path("groupId") groupId: String,
        @Body arguments: HashMap<String, String>
    ) : Observable<APIResult<ChatGroup>>


    @HTTP(method = "DELETE", path = "/chat/group/{groupId}/member", hasBody = true)
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun removeChatGroupMember(
        @Path("groupId") groupId: String,
        @Body arguments: HashMap<String, String>
    ) : Observable<APIResult<ChatGroup>>
}
