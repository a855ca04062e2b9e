package pt.talvenor.bravon.core.kit.domain.entity

/**
 * Token pair the auth routes answer, with the user, tenant and organization it was issued for.
 * Stored as JSON by AuthTokenManager.saveToken.
 */
class AuthToken {
    var token: String? = null
    var refreshToken: String? = null
    var user: String? = null
    var role: String? = null
    var tenant: String? = null
    var organization: String? = null
}
