/*
 * Holds a nullable list of the AddressComponent parts that make up one address result.
 */
package pt.talvenor.bravon.core.kit.domain.entity.google

import java.util.ArrayList

class AddressObject {
    val address_components: ArrayList<AddressComponent>? = null
}
