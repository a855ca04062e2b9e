/*
 * Lead conditions, each paired with the snake_case string key it carries.
 */
package pt.talvenor.bravon.kit.helpers

enum class LeadConditionKeys(val key: String) {
    NeedDiscovered("need_discovered"),
    Leads("leads"),
    Proposal("proposal")
}
