/*
 * Callback contract for receiving a User delivered through the local user broadcast.
 */
package pt.talvenor.bravon.core.kit.domain.service.sockets.user

import pt.talvenor.bravon.core.kit.domain.entity.User

interface OnSocketUserListener {
    fun onReceiveUser(user: User)
}
