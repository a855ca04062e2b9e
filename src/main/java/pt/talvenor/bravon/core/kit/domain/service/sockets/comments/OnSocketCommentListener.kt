package pt.talvenor.bravon.core.kit.domain.service.sockets.comments

import pt.talvenor.bravon.core.kit.domain.entity.Comment

/**
 * Interface definition for a callback to be invoked when a comment
 * is received through socket.io.
 */
interface OnSocketCommentListener {
    /**
     * After receive socket event.
     * @param comment The received Comment.
     */
    fun onCommentReceived(comment: Comment)
}
