package pt.talvenor.bravon.core.kit.domain.entity

/**
 * An organization the user belongs to, as listed with ERROR_MULTIPLE_ORGANIZATIONS_DETECTED:
 * the same entity as OrganizationIdentifier, which that error's data holds.
 */
typealias Organization = OrganizationIdentifier
