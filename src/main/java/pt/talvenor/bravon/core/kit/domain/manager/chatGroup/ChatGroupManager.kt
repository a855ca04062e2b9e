package pt.talvenor.bravon.core.kit.domain.manager.chatGroup

import android.content.Context
import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.core.kit.domain.entity.Country
import pt.talvenor.bravon.core.kit.domain.entity.Language
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.APITypeAdapter
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

/**
 * This class is responsible for all interactions regarding the ChatGroups
 *
 *  Through the methods of this class, you can add ChatGroup to the remote database,
 *  delete it from there OR download them from there
 *
 *  A single shared instance is obtained through the getInstance method
 */
class ChatGroupManager : OAuthMiddleware, ChatGroupManagerProtocol {
    companion object {
        /**
         * Volatile modifier is necessary for double-checked locking
         */
        @Volatile
        private var INSTANCE: ChatGroupManager? = null

        // Functions to obtain a chatGroup manager
        @Synchronized
        private fun createInstance(context: Context, authTokenManager: AuthTokenManager) {
            // The second null check under the lock is needed because two threads can both pass the
            // unlocked check in getInstance, and only the first one to get the lock may create the
            // instance. Once an instance exists, the context and token manager passed by later
            // callers are ignored.
            if (INSTANCE == null) { INSTANCE = ChatGroupManager(authTokenManager, BaseApiManager(context)) }
        }

        /**
         * The fast path reads the volatile field without locking; the lock is taken only while no
         * instance exists yet.
         */
        fun getInstance(context: Context, authTokenManager: AuthTokenManager): ChatGroupManager {
            if (INSTANCE == null) { createInstance(context, authTokenManager) }
            // INSTANCE is non-null here because createInstance always leaves it set and nothing in
            // this class resets it.
            return INSTANCE as ChatGroupManager
        }
    }

    /**
     * API Endpoint Interface
     */
    private val baseApiManager: BaseApiManager<ChatGroupAPIService>

    /**
     * The public constructor takes any BaseApiManager, so instances built here are separate from
     * the shared one held by getInstance.
     */
    constructor(
        authTokenManager: AuthTokenManager,
        baseApiManager: BaseApiManager<ChatGroupAPIService>
    ) : super(authTokenManager) {
        this.baseApiManager = baseApiManager
    }

    /**
     * Get the group from the server
     * with the informed id
     *
     * @param id group identifier
     * @return Observable with a ChatGroup instance
     */
    override fun get(id: String): Observable<APIResult<ChatGroup>> {
        val service = this.baseApiManager.oAuth(ChatGroupAPIService::class.java)
        // owner, users and target are populated, matching list and create.
        return OAuthMiddlewareObservable(service.get(id, "owner", "users", "target"))
    }

    /**
     *
     * @return Observable with a paged chat group list
     */
    override fun list(
        type: String,
        search: String?,
        index: Int,
        offset: Int,
        sort: String
    ): Observable<APIResult<ArrayList<ChatGroup>>> {
        // Language and Country values in the response are read through their deserializationById
        // adapters.
        val service = this.baseApiManager.oAuth(ChatGroupAPIService::class.java, false,
            APITypeAdapter(Language::class.java, Language.CREATOR.deserializationById),
            APITypeAdapter(Country::class.java, Country.CREATOR.deserializationById)
        )
        return OAuthMiddlewareObservable(
            service.list(type, search, index, offset, sort, "owner", "users", "target"))
    }

    /**
     * Creates remotely a group
     *
     * @param group to be created
     * @return Observable with the created chat group instance
     */
    override fun create(group: ChatGroup.CreateBody): Observable<APIResult<ChatGroup>> {
        val service = this.baseApiManager.oAuth(
            ChatGroupAPIService::class.java,
            false, APITypeAdapter(ChatGroup::class.java, ChatGroup.CreateBody.serializationJson)
        )
        return OAuthMiddlewareObservable(service.create(group, "owner", "users", "target"))
    }

    /**
     * This method updates a chatgroup
     *
     * @param id of the chatgroup to update
     * @param group the chatgroup to update
     * @return Observable with the updated chat group
     */
    override fun update(id: String, group: ChatGroup): Observable<APIResult<ChatGroup>> {
        val service = this.baseApiManager.oAuth(
            ChatGroupAPIService::class.java,
            false,
            APITypeAdapter(ChatGroup::class.java, ChatGroup.serializationJson)
        )
        // Only owner and users are requested for population; target is not, unlike get, list and
        // create.
        return OAuthMiddlewareObservable(service.update(id, group,"owner", "users"))
    }

    /**
     * remove a given chatgroup
     *
     * @param id of chat group to delete
     * @return Observable with the removed chat group
     */
    override fun remove(id: String): Observable<APIResult<ChatGroup>> {
        // Build up the endpoint and execute
        val service = this.baseApiManager.oAuth(
            ChatGroupAPIService::class.java,
            false,
            APITypeAdapter(User::class.java, User.CREATOR.deserializationById)
        )
        return OAuthMiddlewareObservable(service.remove(id))
    }

    /**
     * Get the list of a chat group memnbers
     *
     * @param groupId group identifier
     * @param search search term
     * @param index index number
     * @param offset offset number
     * @param sort sort term
     * @return Observable with a list of users
     */
    override fun getChatGroupUsers(groupId: String, search: String?, index: Int, offset: Int, sort: String): Observable<APIResult<ArrayList<User>>> {
        // No populate values are passed, so the request carries no populate parameter, and no
        // extra type adapters are registered.
        val service = this.baseApiManager.oAuth(ChatGroupAPIService::class.java)
        // obtain the call result
        return OAuthMiddlewareObservable(service.getChatGroupUsers(groupId, search, index, offset, sort))
    }

    /**
     * Search users that can be added to a chat group
     *
     * @param groupId group identifier
     * @param search search term
     * @param index index number
     * @param offset offset number
     * @param sort sort term
     * @return Observable with a list of users
     */
    override fun searchNewChatGroupUsers(
        groupId: String?,
        search: String?,
        index: Int,
        offset: Int,
        sort: String
    ): Observable<APIResult<ArrayList<User>>> {
        // As in getChatGroupUsers, no populate parameter is sent; a null groupId is also left out
        // of the query.
        val service = this.baseApiManager.oAuth(ChatGroupAPIService::class.java)
        // obtain the call result
        return OAuthMiddlewareObservable(service.searchNewChatGroupUsers(groupId, search, index, offset, sort))
    }

    /**
     * Add a member to an existing chat group
     *
     * @param groupId group identifier
     * @param userId user identifier
     * @return Observable with the update chat group instance
     */
    override fun addChatGroupMember(groupId: String, userId: String): Observable<APIResult<ChatGroup>> {
        val service = this.baseApiManager.oAuth(
            ChatGroupAPIService::class.java, false,
            APITypeAdapter(User::class.java, User.CREATOR.deserializationById)
        )
        // build up the arguments collection
        val local = HashMap<String, String>()
        // The body carries the member under the "user" key, the same shape removeChatGroupMember
        // sends.
        local["user"] = userId
        // Send up and listen for response
        return OAuthMiddlewareObservable(service.addChatGroupMember(groupId, local))
    }

    /**
     * remove a member from an existing chat group
     *
     * @param groupId group identifier
     * @param userId user identifier
     * @return Observable with the update chat group instance
     */
    override fun removeChatGroupMember(groupId: String, userId: String): Observable<APIResult<ChatGroup>> {
        val service = this.baseApiManager.oAuth(
            ChatGroupAPIService::class.java, false,
            APITypeAdapter(User::class.java, User.CREATOR.deserializationById)
        )
        // build up the arguments collection
        val local = HashMap<String, String>()
        local["user"] = userId
        // The member map travels as a DELETE body through the @HTTP mapping of
        // removeChatGroupMember.
        return OAuthMiddlewareObservable(service.removeChatGroupMember(groupId, local))
    }
}
