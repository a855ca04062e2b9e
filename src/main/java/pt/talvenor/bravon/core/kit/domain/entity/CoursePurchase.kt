package pt.talvenor.bravon.core.kit.domain.entity

/**
 * Body and answer of the course purchase route; course is the course id.
 */
class CoursePurchase {
    var course: String? = null
    var price: Int? = null
    var currency: String? = null
}
