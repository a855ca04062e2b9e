/*
 * Groups application credentials with an optional organization identifier.
 */
package pt.talvenor.bravon.core.kit.domain.entity

class TenantKey(
    var appId: String,
    var appSecret: String,
    var organizationIdentifier: String? = null
)
