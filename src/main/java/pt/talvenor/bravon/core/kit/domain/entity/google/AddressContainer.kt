/*
 * Holds a nullable list of AddressObject results together with a nullable status string.
 */
package pt.talvenor.bravon.core.kit.domain.entity.google

import java.util.ArrayList

class AddressContainer {
    val results: ArrayList<AddressObject>? = null
    val status: String? = null
}
