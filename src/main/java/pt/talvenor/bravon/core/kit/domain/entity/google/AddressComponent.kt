/*
 * Holds one address part: a long name, a short name and a list of type strings, each nullable.
 */
package pt.talvenor.bravon.core.kit.domain.entity.google

import java.util.ArrayList

class AddressComponent {
    val long_name: String? = null
    val short_name: String? = null
    val types: ArrayList<String>? = null
}
