package pt.talvenor.bravon.core.kit.domain.manager.chatGroup

import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

/**
 * This protocol provides the interface to manage the user chat groups.
 * All responsible stuff for user chat group management must implement this protocol
 */
interface ChatGroupManagerProtocol {
    /**
     * Get the group from the server
     * with the informed id
     *
     * @param id group identifier
     * @return Observable with a ChatGroup instance
     */
    fun get(id: String): Observable<APIResult<ChatGroup>>

    /**
     * Get a paged list of groups.
     *
     * @param type group type
     * @param search term
     * @param index index
     * @param offset offset
     * @param sort sort term
     * @return Observable with a paged chat group list
     */
    fun list(
            type: String,
            search: String?,
            index: Int,
            offset: Int,
            sort: String
    ): Observable<APIResult<ArrayList<ChatGroup>>>

    /**
     * Creates remotely a group
     *
     * @param group to be created
     * @return Observable with the created chat group instance
     */
    fun create(group: ChatGroup.CreateBody): Observable<APIResult<ChatGroup>>

    /**
     * This method updates a chatgroup
     *
     * @param id of the chatgroup to update
     * @param group the chatgroup to update
     * @return Observable with the updated chat group
     */
    fun update(id: String, group: ChatGroup): Observable<APIResult<ChatGroup>>

    /**
     * remove a given chatgroup
     *
     * @param id of chat group to delete
     * @return Observable with the removed chat group
     */
    fun remove(id: String): Observable<APIResult<ChatGroup>>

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
    fun getChatGroupUsers(groupId: String, search: String?, index: Int, offset: Int, sort: String): Observable<APIResult<ArrayList<User>>>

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
    fun searchNewChatGroupUsers(groupId: String?, search: String?, index: Int, offset: Int, sort: String): Observable<APIResult<ArrayList<User>>>

    /**
     * Add a member to an existing chat group
     *
     * @param groupId group identifier
     * @param userId user identifier
     * @return Observable with the update chat group instance
     */
    fun addChatGroupMember(groupId: String, userId: String): Observable<APIResult<ChatGroup>>

    /**
     * remove a member from an existing chat group
     *
     * @param groupId group identifier
     * @param userId user identifier
     * @return Observable with the update chat group instance
     */
    fun removeChatGroupMember(groupId: String, userId: String): Observable<APIResult<ChatGroup>>
}
