/*
 * Keeps shared state in a singleton object that screens read and assign directly. Each list is
 * paired with a *_TOTAL counter that starts at -1. SERVICE_STATUS backs two lookups that report
 * whether an organization service is enabled. clearCache resets most fields to their start values,
 * but not all of them.
 */
package pt.talvenor.bravon.kit.ui

import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.core.kit.domain.entity.Country
import pt.talvenor.bravon.core.kit.domain.entity.CurrencyInfo
import pt.talvenor.bravon.core.kit.domain.entity.GameType
import pt.talvenor.bravon.core.kit.domain.entity.HardSkills
import pt.talvenor.bravon.core.kit.domain.entity.Language
import pt.talvenor.bravon.core.kit.domain.entity.OrganizationServiceStatus
import pt.talvenor.bravon.core.kit.domain.entity.TopicMessageGroup
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.entity.UserProgressByBlock
import pt.talvenor.bravon.core.kit.domain.entity.WallCard
import pt.talvenor.bravon.kit.BravonKit

/**
 * This object is used only for cache the information from screen to another.
 * It does not have permanent persistence
 */
object UiCacheMemory {
    var USER_ME: User? = null
    /**
     * Takes BravonKit.defaultMenuItem when the object is first accessed, and clearCache restores
     * it.
     */
    var MAIN_VIEW_SELECTED: Int = BravonKit.defaultMenuItem
    var TOPICS_WALL: TopicMessageGroup? = null
    var TOPICS_ACADEMY: TopicMessageGroup? = null
    var TOPICS_PERFORM: TopicMessageGroup? = null
    var TOPICS_WHOSWHO: TopicMessageGroup? = null
    /**
     * The list reference is val, so it cannot be reassigned, and clearCache leaves it unchanged.
     */
    val PROFILE_BLOCKS = arrayListOf(
        UserProgressByBlock.BLOCK.INFO,
        UserProgressByBlock.BLOCK.CONTACTS,
        UserProgressByBlock.BLOCK.COMPANY,
        UserProgressByBlock.BLOCK.CAREER,
        UserProgressByBlock.BLOCK.LANGUAGES,
        UserProgressByBlock.BLOCK.EXPERIENCE,
        UserProgressByBlock.BLOCK.SOFT_SKILLS,
        UserProgressByBlock.BLOCK.HARD_SKILLS,
        UserProgressByBlock.BLOCK.HOBBIES,
        UserProgressByBlock.BLOCK.SOCIAL_MEDIA,
        UserProgressByBlock.BLOCK.LEGAL_FINANCES
    )

    var LIST_WALL: ArrayList<WallCard> = arrayListOf()
    /**
     * -1 is both the start value and the value after clearCache, so it differs from a real total
     * of zero.
     */
    var LIST_WALL_TOTAL: Int = -1

    var LIST_GAME_TYPES: ArrayList<GameType> = arrayListOf()
    var LIST_GAME_TYPES_TOTAL: Int = -1

    var LIST_CHAT_GROUPS: ArrayList<ChatGroup> = arrayListOf()
    var LIST_CHAT_GROUPS_TOTAL: Int = -1

    var LANGUAGES: ArrayList<Language> = arrayListOf()
    var COUNTRIES: ArrayList<Country> = arrayListOf()
    var USER_LANGUAGES: ArrayList<Language> = arrayListOf()
    var USER_CURRENCY: ArrayList<CurrencyInfo> = arrayListOf()

    var EXPERIENCE_DOMAINS: ArrayList<String> = arrayListOf()
    var HARDSKILLS: ArrayList<HardSkills> = arrayListOf()

    var SERVICE_STATUS: ArrayList<OrganizationServiceStatus> = arrayListOf()

    /**
     * Returns false for an empty list, for no matching service, or for a match whose enabled is
     * null.
     */
    fun checkStatusService(serviceType: OrganizationServiceStatus.SERVICES): Boolean {
        if (SERVICE_STATUS.isEmpty()) {
            return false
        }
        val temp = SERVICE_STATUS.firstOrNull { it.service == serviceType.service }
        return temp?.enabled ?: false
    }

    /**
     * A missing entry returns defaultValue, so an empty SERVICE_STATUS with defaultValue true
     * gives true. A found entry with null enabled still gives false.
     */
    fun checkServiceIsEnabled(
        serviceType: OrganizationServiceStatus.SERVICES,
        defaultValue: Boolean
    ): Boolean {
        val temp = SERVICE_STATUS.firstOrNull { it.service == serviceType.service }
        return if (temp != null) {
            temp.enabled ?: false
        } else {
            defaultValue
        }
    }

    /**
     * Assigns new empty lists rather than clearing the old ones, so callers holding the old
     * references keep the old contents. TOPICS_*, USER_LANGUAGES, USER_CURRENCY and SERVICE_STATUS
     * are not reset.
     */
    fun clearCache() {
        MAIN_VIEW_SELECTED = BravonKit.defaultMenuItem
        LIST_WALL = arrayListOf()
        LIST_WALL_TOTAL = -1
        LIST_GAME_TYPES = arrayListOf()
        LIST_GAME_TYPES_TOTAL = -1
        LANGUAGES = arrayListOf()
        COUNTRIES = arrayListOf()
        EXPERIENCE_DOMAINS = arrayListOf()
        HARDSKILLS = arrayListOf()
        LIST_CHAT_GROUPS = arrayListOf()
        LIST_CHAT_GROUPS_TOTAL = -1
        USER_ME = null
    }
}
