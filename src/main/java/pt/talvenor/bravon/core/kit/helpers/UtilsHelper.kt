/*
 * Produces a fresh random version 4 UUID string to use as an id.
 */
package pt.talvenor.bravon.core.kit.helpers

import java.util.UUID

object UtilsHelper {
    fun generateRandomId(): String = UUID.randomUUID().toString()
}
