/*
 * Compile-time list offsets and the client name, shared as constants.
 */
package pt.talvenor.bravon.kit

object ConfigApp {
    const val LIST_OFFSET: Int = 20
    const val LIST_OFFSET_NEXT: Int = 21
    const val LIST_OFFSET_BIGGEST: Int = 30
    const val LIST_USERS_OFFSET: Int = 50

    const val CLIENT: String = "BRAVON"
}
