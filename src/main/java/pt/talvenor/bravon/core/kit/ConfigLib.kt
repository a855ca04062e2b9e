/*
 * Holds one constant shared across the core kit, the tag LOG_TAG.
 */
package pt.talvenor.bravon.core.kit

object ConfigLib {
    const val LOG_TAG = "BravonCoreKit"
}
