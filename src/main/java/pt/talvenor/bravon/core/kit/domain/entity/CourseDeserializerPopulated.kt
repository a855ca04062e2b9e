/*
 * Builds a Course from a JSON object one key at a time. Each key is copied only when it is present
 * and not JSON null, so a missing key leaves the property null instead of throwing. Scalar values
 * are read directly, while image and imageSquare go back through the Gson context to be
 * deserialized as ImageServer.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

internal object CourseDeserializerPopulated : JsonDeserializer<Course> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext): Course {
        val course = Course()
        // A null or JSON-null input returns a Course with every field null. asJsonObject throws
        // for a non-object element such as a bare string, so only objects get past these checks.
        if (json == null) {
            return course
        } else if (json.isJsonNull) {
            return course
        } else if (json.asJsonObject == null) {
            return course
        } else if (json.asJsonObject.isJsonNull) {
            return course
        }
        val jsonObject = json.asJsonObject
        // _id is read without a presence check, so the object must carry a non-null "_id".
        course._id = jsonObject["_id"].asString
        // has() alone is not enough, because a key can be present with a JSON null value, and
        // asString on that value throws.
        if (jsonObject.has("gameId") && !jsonObject["gameId"].isJsonNull) {
            course.gameId = jsonObject["gameId"].asString
        }
        if (jsonObject.has("category") && !jsonObject["category"].isJsonNull) {
            course.category = jsonObject["category"].asString
        }
        if (jsonObject.has("summary") && !jsonObject["summary"].isJsonNull) {
            course.summary = jsonObject["summary"].asString
        }
        if (jsonObject.has("description") && !jsonObject["description"].isJsonNull) {
            course.description = jsonObject["description"].asString
        }
        if (jsonObject.has("image") && !jsonObject["image"].isJsonNull) {
            // Delegates to the context so that any adapter registered for ImageServer applies. The
            // value must be an object, because asJsonObject throws otherwise.
            course.image = context.deserialize(jsonObject["image"].asJsonObject, ImageServer::class.java)
        }
        if (jsonObject.has("imageSquare") && !jsonObject["imageSquare"].isJsonNull) {
            course.imageSquare = context.deserialize(jsonObject["imageSquare"].asJsonObject, ImageServer::class.java)
        }
        if (jsonObject.has("highlight") && !jsonObject["highlight"].isJsonNull) {
            course.highlight = jsonObject["highlight"].asBoolean
        }
        if (jsonObject.has("viewCount") && !jsonObject["viewCount"].isJsonNull) {
            course.viewCount = jsonObject["viewCount"].asInt
        }
        if (jsonObject.has("level") && !jsonObject["level"].isJsonNull) {
            course.level = jsonObject["level"].asInt
        }
        if (jsonObject.has("duration") && !jsonObject["duration"].isJsonNull) {
            course.duration = jsonObject["duration"].asString
        }
        if (jsonObject.has("progress") && !jsonObject["progress"].isJsonNull) {
            // asFloat accepts a number or a numeric string: "42.5" gives 42.5f.
            course.progress = jsonObject["progress"].asFloat
        }
        if (jsonObject.has("modules") && !jsonObject["modules"].isJsonNull) {
            course.modules = jsonObject["modules"].asInt
        }
        if (jsonObject.has("status") && !jsonObject["status"].isJsonNull) {
            course.status = jsonObject["status"].asString
        }
        if (jsonObject.has("gameId") && !jsonObject["gameId"].isJsonNull) {
            course.gameId = jsonObject["gameId"].asString
        }
        return course
    }
}
