package pt.talvenor.bravon.core.kit.domain.entity

/**
 * One category with its courses; a null category groups the courses that have none.
 */
class CoursesByCategory {
    var category: CourseCategory? = null
    var courses: ArrayList<Course>? = null
    var total: Int? = null
}
