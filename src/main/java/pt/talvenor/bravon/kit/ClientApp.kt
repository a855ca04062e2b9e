/*
 * Two client identifier strings, kept as plain runtime properties rather than constants.
 */
package pt.talvenor.bravon.kit

object ClientApp {
    final val BRAVON = "BRAVON"
    final val ITONE = "ITONE"
}
