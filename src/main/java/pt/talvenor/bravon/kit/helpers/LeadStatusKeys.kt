/*
 * Lead status values with their string keys; InProgress uses a hyphen.
 */
package pt.talvenor.bravon.kit.helpers

enum class LeadStatusKeys(val key: String) {
    NoOwner("no_owner"),
    WaitingOwner("waiting_owner"),
    InProgress("in-progress"),
    Lost("lost"),
    Won("won")
}
