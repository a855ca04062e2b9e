/*
 * Callbacks that SocketChatBroadcast invokes for each received chat text message and each
 * video-ready notification.
 */
package pt.talvenor.bravon.core.kit.domain.service.sockets.chat

import pt.talvenor.bravon.core.kit.domain.entity.ChatMessage

interface OnSocketChatListener {
    fun onReceiveChatMessage(item: ChatMessage, isSent: Boolean)
    fun onVideoMessageReady(item: ChatMessage)
}
