package pt.talvenor.bravon.core.kit.domain.entity

/**
 * A lesson module and the grid cell it sits in.
 */
class ElearningGridItem {
    var module: LessonModule? = null
    var position: Int? = null
}
