package pt.talvenor.bravon.core.kit.domain.service.sockets.chat_group

import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup

/**
 * Interface definition for a callback to be invoked when a chat group
 * is received through socket.io.
 */
interface OnSocketChatGroupListener {
    /**
     * After receive socket event.
     * @param chatGroup The received ChatGroup.
     */
    fun onReceiveChatGroup(chatGroup: ChatGroup)
}
