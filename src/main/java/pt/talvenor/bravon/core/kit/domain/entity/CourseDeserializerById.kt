/*
 * Builds a placeholder Course from a JSON id string and leaves every other field null. Because
 * equality uses only _id, it equals the fully loaded course with that id.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

internal object CourseDeserializerById : JsonDeserializer<Course> {
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): Course {
        val course = Course()
        course._id = json.asString
        return course
    }
}
