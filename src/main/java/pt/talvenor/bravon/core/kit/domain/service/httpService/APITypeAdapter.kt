package pt.talvenor.bravon.core.kit.domain.service.httpService

import java.lang.reflect.Type

/**
 * TypeAdapter used to handle deserialization
 */
class APITypeAdapter
/**
 * Creates a TypeAdapter
 * @param type type
 * @param typeAdapter typeAdapter to be set
 */
internal constructor(val type: Type, val typeAdapter: Any)
