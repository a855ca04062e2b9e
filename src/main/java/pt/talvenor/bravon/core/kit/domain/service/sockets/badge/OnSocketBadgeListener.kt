/*
 * Callback contract that SocketBadgeBroadcast invokes with each badge item it receives.
 */
package pt.talvenor.bravon.core.kit.domain.service.sockets.badge

import pt.talvenor.bravon.core.kit.domain.entity.BadgeAPI

interface OnSocketBadgeListener {
    fun onReceiveBadge(item: BadgeAPI)
}
