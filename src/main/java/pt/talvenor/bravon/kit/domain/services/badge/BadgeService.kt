package pt.talvenor.bravon.kit.domain.services.badge

import android.content.Context

import me.leolin.shortcutbadger.ShortcutBadger

/**
 * BadgeService
 *
 * Add Badge Icon to app
 */
object BadgeService {
    /**
     * Sets the badge of a launcher icon, or removes it when the number is not positive.
     */
    fun setBadge(context: Context, badgeNumber:Int) {
        if (badgeNumber > 0)
            ShortcutBadger.applyCount(context, badgeNumber)
        else
            ShortcutBadger.removeCount(context)
    }
}
