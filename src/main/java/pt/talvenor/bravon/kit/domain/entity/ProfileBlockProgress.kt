/*
 * Builds a profile block's completion value from the field of UserProgressByBlock that matches the
 * block.
 */
package pt.talvenor.bravon.kit.domain.entity

import pt.talvenor.bravon.core.kit.domain.entity.UserProgressByBlock

class ProfileBlockProgress (block: UserProgressByBlock.BLOCK, progressByBlock: UserProgressByBlock?) {
    var block: UserProgressByBlock.BLOCK? = block

    /**
     * A null progressByBlock, a null field or an unlisted block all give 0f.
     */
    var progress: Float = when(block) {
        UserProgressByBlock.BLOCK.INFO -> progressByBlock?.info
        UserProgressByBlock.BLOCK.COMPANY -> progressByBlock?.company
        UserProgressByBlock.BLOCK.CAREER -> progressByBlock?.career
        UserProgressByBlock.BLOCK.EXPERIENCE -> progressByBlock?.experience
        UserProgressByBlock.BLOCK.HOBBIES -> progressByBlock?.hobbies
        UserProgressByBlock.BLOCK.SOFT_SKILLS -> progressByBlock?.softSkills
        UserProgressByBlock.BLOCK.HARD_SKILLS -> progressByBlock?.hardSkills
        UserProgressByBlock.BLOCK.LANGUAGES -> progressByBlock?.languages
        UserProgressByBlock.BLOCK.CONTACTS -> progressByBlock?.contacts
        UserProgressByBlock.BLOCK.SOCIAL_MEDIA -> progressByBlock?.socialMedia
        UserProgressByBlock.BLOCK.LEGAL_FINANCES -> progressByBlock?.legalFinances
        else -> null
    } ?: 0f

    /**
     * Rounds to a whole percent using the default locale. For example, 42.6 gives "43%".
     */
    val progressAsString: String
        get() = String.format("%.0f%%", progress)
}
