/*
 * Turns a JSON element holding an id string into a CourseCategory with only _id set. An object
 * element makes asString throw, so the element must be a primitive.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

internal object CourseCategoryDeserializerById : JsonDeserializer<CourseCategory> {
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): CourseCategory {
        val courseCategory = CourseCategory()
        courseCategory._id = json.asString
        return courseCategory
    }
}
